/*
 * Activity without a title bar that loads the URL in its starting intent's data into the layout's
 * WebView. The back and close buttons go to listener classes, and page navigation goes to
 * FloatingWebViewClient. An intent without data leaves the WebView empty.
 */
package com.sysatix.sidebarlauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows the page named by the intent's data. Its floating: links are handled by
 * FloatingWebViewClient; back and close both finish.
 */
public class WebViewActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		findViewById(R.id.web_back).setOnClickListener(new WebViewBackListener(this));
		findViewById(R.id.web_close).setOnClickListener(new WebViewCloseListener(this));
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new FloatingWebViewClient(this));
		if (getIntent().getData() != null) {
			webView.loadUrl(getIntent().getDataString());
		}
	}
}
