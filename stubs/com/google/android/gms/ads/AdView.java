package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stands in for AdMob's (Google Mobile Ads) banner AdView, which is not served here: an empty view
 * that shows no ad; loadAd reports "no fill" to the listener set at that time.
 */
public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Ends the banner: later loads report to no listener. */
    public void destroy() {
        listener = null;
    }

    /**
     * Nothing is checked here, unlike AdMob, which requires ad size and unit ID set first.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
