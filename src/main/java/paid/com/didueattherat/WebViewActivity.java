/*
 * Displays a web page whose address comes from the starting intent's "url" extra, inside an
 * embedded WebView with JavaScript and built-in zoom turned on. onCreate wires everything before
 * the first loadUrl. A client keeps link taps inside the same WebView, and a chrome client drives
 * the progress bar. The buttons either close the screen or pass the address to an outside viewer.
 * The back key and finish work together: back steps through the page history first, and every
 * close plays a slide animation.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the article page of an episode, given as the "url" extra. The progress bar follows the
 * page loading; the out-browser button hands the page to a browser.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

	private WebView mWebView;
	private ProgressBar progressBar;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_act);
		// The address is read once here. The out-browser button reuses this field, so it opens the
		// first page, not one reached later by following links.
		url = getIntent().getStringExtra("url");

		progressBar = (ProgressBar) findViewById(R.id.progressBar4);
		// A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
		progressBar.setMax(100);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the new address here and returning true keeps link taps in this view rather
			// than handing them to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				view.loadUrl(newUrl);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar stays visible until loading completes. For example, 60 shows the bar at
				// 60 percent, while 100 hides it.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		// One listener serves both back controls, so each closes the screen through the overridden
		// finish and gets the same exit animation.
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.ll_back).setOnClickListener(back);
		findViewById(R.id.btn_back2).setOnClickListener(back);
		findViewById(R.id.btn_outbrowser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, then leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is set right after super.finish so that this closing uses the right-out
		// and right-in animations.
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}
}
