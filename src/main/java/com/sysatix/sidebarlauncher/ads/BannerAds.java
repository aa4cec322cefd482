/*
 * Keeps one banner AdView in static fields for the whole process, so the same loaded banner can
 * move between screens. initAdView creates the view once and starts loading it. setup attaches it
 * to a container and sizes that container. clear detaches it and can rebuild a fresh one, while
 * destroy tears it down with no replacement. Android views may only be touched on the main thread,
 * so every call here belongs there.
 */
package com.sysatix.sidebarlauncher.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAds {
	private static AdView adView;
	private static Activity activity;

	public static boolean isCreated() {
		return adView != null;
	}

	/**
	 * Creates and loads the shared banner ad view unless ads were removed.
	 */
	public static void initAdView(Activity currentActivity) {
		if (SidebarApp.hasPurchased(currentActivity, "sidebarlauncher_removeads")) {
			return;
		}

		// While a view exists, further calls do nothing, so the first view and its activity are
		// kept.
		if (currentActivity == null || adView != null) {
			return;
		}
		
		adView = new AdView(currentActivity);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		// Stored so that clear can rebuild the view without being given an activity.
		activity = currentActivity;
		adView.setAdSize(AdSize.BANNER);

		adView.loadAd(adRequest);

		Logger.debug("Ads", "initStaticAdView staticAdView = " + adView);
	}

	public static void setup(Context context, ViewGroup adContainer,
			AdListener adListener) {
		Logger.debug("Ads", "setupBannerAds staticAdView = " + adView);
		Logger.debug("Ads", "setupBannerAds adContainer = " + adContainer);
		// A view that already has a parent is left alone, because adding a child that has a parent
		// throws IllegalStateException.
		if (adView != null && adView.getParent() == null && adContainer != null) {
			adContainer.setVisibility(View.VISIBLE);
			adContainer.addView(adView);
			adView.setAdListener(adListener);
			
			refreshContainerHeight(context, adContainer);
		}
	}

	private static void refreshContainerHeight(Context context,
			ViewGroup adContainer) {
		int height = 0;
		try {
			// Takes the standard banner height in pixels for this display; if that throws, the
			// adsHeight dimension resource is used instead.
			height = AdSize.BANNER.getHeightInPixels(context);
		} catch (Exception e) {
			e.printStackTrace();
			height = context.getResources().getDimensionPixelOffset(R.dimen.adsHeight);
		}
		ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();

		// The container must already have layout params; for a container that was never placed in
		// a parent, getLayoutParams returns null.
		layoutParams.height = height;
		Logger.debug("Ads", "refresh adview container height = " + height);
		adContainer.setLayoutParams(layoutParams);
	}

	public static void clear(ViewGroup adContainer, boolean clearView) {
		Logger.debug("Ads", "clearBannerAds adContainer = " + adContainer + " clearView = "
				+ clearView);
		if (adView != null && adContainer != null) {
			// Removes every child of the container, not only the banner.
			adContainer.removeAllViews();
		}
		
		if (clearView) {
			Logger.debug("Ads", "clearBannerAds clearView ");
			if (adView != null) {
				adView.destroy();
			}
			// With clearView, the old view is destroyed and a new one is created and loaded at
			// once, using the activity kept from the last initAdView.
			adView = null;
			initAdView(activity);
		}
	}

	public static void destroy(ViewGroup adContainer) {
		if (adView != null && adContainer != null) {
			ViewParent parent = adView.getParent();
			Logger.warn("sb", "destroyBannerAds parent:" + parent);
			// Destroys the banner only when it is unattached or sits inside this container, so one
			// screen cannot destroy a banner that another container is showing.
			if (parent == null || parent == adContainer) {
				adContainer.removeAllViews();
				adView.setAdListener(null);
				adView.destroy();
				adView = null;
			}
		}
	}

	public static View getAdParent() {
		return adView != null ? (View) adView.getParent() : null;
	}
}
