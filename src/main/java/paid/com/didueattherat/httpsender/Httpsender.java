package paid.com.didueattherat.httpsender;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * http 프로토콜로 데이터를 보내는 기능수행
 */
public class Httpsender {
	private List params = null;
	private String response = "";
	private String postUrl="";
	
	/**
	 *  constructor
	 * @param params - data 세팅된 list
	 * @param postUrl - 송신보낼 url
	 */
	public Httpsender(List params, String postUrl){
		this.postUrl=postUrl;
		this.params=params;
	}
	/**
	 * send data
	 * @return 수신 데이터
	 */
	public String send() {
		try {
			
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(postUrl);
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			post.setEntity(ent);
			HttpResponse responsePost = client.execute(post);
			HttpEntity resEntity = responsePost.getEntity();
			// With no entity, response is not updated, so this returns "" on a first call or the
			// previous body on a later one.
			if (resEntity != null) {
				response = EntityUtils.toString(resEntity);
			}

		} catch (Exception e) {
			return e.toString();
		}
		return response;
	}


}
