package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for AdMob's (Google Mobile Ads) InterstitialAd, which is not served here: it never
 * loads an ad; loadAd reports "no fill" to the listener, isLoaded is false and show does nothing.
 */
public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; AdMob's loadAd throws when no unit ID was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
