/*
 * Shows the banner and sets up the exit ad in onCreate, and releases both in onDestroy. On Android
 * 6.0 and later, when overlay drawing is not allowed, it opens the system setting and does not
 * start the service. The service then starts only when this activity is created again.
 */
package com.sysatix.sidebarlauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import com.sysatix.sidebarlauncher.ads.BannerAds;
import com.sysatix.sidebarlauncher.ads.InterstitialAdManager;

/**
 * The launcher screen: starts SidebarService, or first opens the setting to draw over other apps,
 * which the sidebar window needs. It shows the banner; Back shows the exit ad and finishes.
 */
public class MainActivity extends Activity {
	ViewGroup adContainer;
	InterstitialAdManager adManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Before API 23, overlay drawing is granted at install, so the service starts right away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
		} else {
			startService(new Intent(this, SidebarService.class));
		}
		adContainer = (ViewGroup) findViewById(R.id.ad_container);
		BannerAds.initAdView(this);
		BannerAds.setup(this, adContainer, null);
		adManager = new InterstitialAdManager(this);
	}

	@Override
	public void onBackPressed() {
		adManager.showAd();
		// finish runs as soon as showAd returns; nothing waits for the ad.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Ads are released before super.onDestroy.
		BannerAds.destroy(adContainer);
		adManager.cleanUp();
		super.onDestroy();
	}
}
