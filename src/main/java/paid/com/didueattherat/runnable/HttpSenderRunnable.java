/*
 * Wraps one Httpsender request so it can run on another thread: run builds a sender from the
 * stored URL and parameters and sends it.
 */
package paid.com.didueattherat.runnable;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.httpsender.Httpsender;

public class HttpSenderRunnable implements Runnable{
	private List<BasicNameValuePair> params;
	private String url = "";
	
	public HttpSenderRunnable(String url, List<BasicNameValuePair> params) {
		this.url = url;
		this.params = params;
	}
	
	@Override
	public void run() {
		new Httpsender(params, url).send();
	}

}
