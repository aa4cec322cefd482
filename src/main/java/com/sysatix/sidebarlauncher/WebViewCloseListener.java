/*
 * Click listener that finishes the owning WebViewActivity, the same action as the back listener.
 */
package com.sysatix.sidebarlauncher;

import android.view.View;

class WebViewCloseListener implements View.OnClickListener {
	final WebViewActivity activity;
	
	WebViewCloseListener(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
