/*
 * Click listener that finishes the owning WebViewActivity rather than stepping back through web
 * history.
 */
package com.sysatix.sidebarlauncher;

import android.view.View;

class WebViewBackListener implements View.OnClickListener {
	final WebViewActivity activity;
	
	WebViewBackListener(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
