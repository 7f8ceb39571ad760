package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import paid.com.didueattherat.properties.ReadPropertyFile;

@SuppressLint("HandlerLeak")
public class CartoonImgActivity extends Activity{

	private WebView mWebView;
	private String html = "";
	/**
	 * Computed when the object is built, using this activity as the context; save writes here and
	 * the handler loads the same file.
	 */
	private String path = ReadPropertyFile.getInstance(this).getPropertyDIR() + "cartoon_temp.html";
    private ProgressDialog loagindDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoonview);
		setLayout();
		this.html = CartoonCastList.cartoon_html;
        this.createThreadAndDialog();
	}

    /**
     * Runs on the UI thread after the file is written, because WebView calls must happen there.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
    	    mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl("file://" + path);
            mWebView.setWebViewClient(new WebViewClientClass());
            mWebView.getSettings().setUseWideViewPort(true);
 	       	mWebView.setInitialScale(1);
 	       	mWebView.setFocusable(false);
 	       	mWebView.getSettings().setSupportZoom(true);
 	       	mWebView.getSettings().setBuiltInZoomControls(true);
            loagindDialog.dismiss();
        }
    };
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean blRet = false;
		// Back moves back through pages opened inside the WebView, and closes the activity only
		// when there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& mWebView.canGoBack()) {
		    mWebView.goBack();
		    blRet = true;
		} else {
			blRet = super.onKeyDown(keyCode, event);
		}
		return blRet;
	}
	private class WebViewClientClass extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Links load inside this WebView instead of opening another app.
	        view.loadUrl(url);
	        return true;
	    }
	}
	
	private void setLayout(){
		mWebView = (WebView) findViewById(R.id.webview1);
	}
	
    private void save(String value) {
        InputStream in;
        FileOutputStream fos;
        BufferedInputStream bis;
        BufferedOutputStream bos;
        // Copies the UTF-8 bytes to the file in chunks of up to 1024 bytes. Any exception is only
        // printed, so the handler still loads whatever is on disk.
        try {
            in = new ByteArrayInputStream(value.getBytes("UTF-8"));
            fos = new FileOutputStream(path);
            bis = new BufferedInputStream(in);
            bos = new BufferedOutputStream(fos);
            byte[] buf = new byte[1024];
            while (true) {
                int len = bis.read(buf, 0, 1024);
                if (len == -1) {
                    break;
                }
                bos.write(buf, 0, len);
            }
            bos.close();
            bis.close();
            fos.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	 /**	
	  * THREADの生成
	  * 
	  * 
	  *  */
	void createThreadAndDialog() {
					//ダイアログ表示
		         	loagindDialog = ProgressDialog.show(this,
		         			getString(R.string.connecting),
		         			getString(R.string.connecting_desc),true,true);
					 Thread thread = new Thread(new Runnable(){
						    @Override
						    public void run() {
						    	CartoonImgActivity.this.save(CartoonImgActivity.this.html);
						    	// Sent after save returns whether or not it succeeded, so the page
						    	// load and dialog dismissal always follow.
						    	CartoonImgActivity.this.handler.sendEmptyMessage(0);
						    }
					 });
					thread.start();
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loagindDialog != null){
			loagindDialog.dismiss();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.rightout,R.anim.rightin);
	}
}
