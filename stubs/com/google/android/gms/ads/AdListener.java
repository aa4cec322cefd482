package com.google.android.gms.ads;

/**
 * Stands in for AdMob's (Google Mobile Ads) AdListener, which is not served here: the callbacks an
 * ad view or interstitial reports to. The stand-in ads only ever call onAdFailedToLoad.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
