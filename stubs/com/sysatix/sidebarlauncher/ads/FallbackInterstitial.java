package com.sysatix.sidebarlauncher.ads;

import android.app.Activity;

import com.sysatix.sidebarlauncher.util.Logger;

/**
 * Stands in for the interstitial of ad platform 1's SDK (ad_platform=1), which cannot be had: it
 * never has an ad; load only logs the request, isReady and show answer false.
 */
public class FallbackInterstitial implements InterstitialController {

    Activity activity;

    public FallbackInterstitial(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void load() {
        Logger.debug(TAG, "request platform 1 interstitial ads, no such platform, skip");
    }

    @Override
    public void clear() {
        Logger.debug(TAG, "clear platform 1 interstitial ads");
    }

    @Override
    public boolean show() {
        Logger.debug(TAG, "platform 1 interstitial ads NOT ready, skip to show");
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    final static String TAG = "fallback";
}
