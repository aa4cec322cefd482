/*
 * Intercepts every navigation in the web view: floating:update opens the market page,
 * floating:feedback sends feedback, and returning true stops any URL from loading.
 */
package com.sysatix.sidebarlauncher;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysatix.sidebarlauncher.util.IntentUtils;

class FloatingWebViewClient extends WebViewClient {
	final WebViewActivity activity;
	
	FloatingWebViewClient(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.equals("floating:update")) {
        	EventTracker.openMarket(activity);
        } else if (url.equals("floating:feedback")) {
        	IntentUtils.sendFeedback(activity);
        }
        return true;
    }
}
