/*
 * Wraps a Google Mobile Ads InterstitialAd behind InterstitialController and attaches an
 * AdMobListener that reports events and schedules retries. After a failed load the listener posts
 * MSG_LOAD_ADMOB through the shared handler after DELAY_TIME, and AdMobHandler calls load again.
 * Requests therefore repeat until one succeeds or requestCount reaches MAX_REQUEST_COUNT. clear
 * cancels any pending retry and resets the count and the ad, so the next load starts a fresh
 * cycle.
 */
package com.sysatix.sidebarlauncher.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.util.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class AdMobInterstitial implements InterstitialController {

    public AdMobInterstitial(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void load() {
        Logger.debug(TAG, "request admob interstitial ads");

        if (activity.isFinishing()) {
            Logger.warn(TAG, "activity is finishing, skip request admob interstitial ads");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.warn(TAG, "play service does't support request insterstitial ads on android 2.1/2.2");
            return;
        }

        // Created once and reused for every retry; clear drops it, so the next load builds a new
        // one with a new listener.
        if (interstitial == null) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(AD_UNIT_ID);
            interstitial.setAdListener(new AdMobListener(this));
        }

        // Only the first request of a cycle is tracked, because requestCount is zero only after
        // construction or clear.
        if (requestCount == 0) {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("request", "admob");
            EventTracker.logEventWithParams(activity, "inter_ad", map);
        }

        // Caps a cycle at ten loadAd calls: counts 0 through 9 make a request, and any retry
        // arriving after that stops here.
        if (requestCount < MAX_REQUEST_COUNT) {
            Logger.debug(TAG, "request admob interstitial ads, count=" + requestCount);
            requestCount++;
            final AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        } else {
            Logger.debug(TAG, "retry 10 times for admob interstitial, skip load");
        }
    }

    @Override
    public void clear() {
        Logger.debug(TAG, "clear admob interstitial ads");

        // Removing the queued retry first keeps it from calling load and recreating the ad right
        // after it is dropped.
        handler.removeMessages(MSG_LOAD_ADMOB);
        requestCount = 0;
        interstitial = null;
    }

    @Override
    public boolean show() {
        Logger.debug(TAG, "show admob interstitial ads");

        boolean res = false;

        if (activity.isFinishing()) {
            Logger.warn(TAG, "show admob interstitial ads, activity is finishing, skip");
            return false;
        }

        if (isReady()) {
            Logger.debug(TAG, "admob interstitial ads is ready, show it");
            interstitial.show();
            res = true;
        } else {
            Logger.debug(TAG, "admob interstitial ads NOT ready, skip to show");
        }

        return res;
    }

    @Override
    public boolean isReady() {
        return interstitial != null && interstitial.isLoaded();
    }

    private final static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private final static int MAX_REQUEST_COUNT = 10;
    /**
     * In milliseconds, as passed to sendEmptyMessageDelayed, so a failed load is retried 45
     * seconds later.
     */
    final static int DELAY_TIME = 45 * 1000;
    final static int MSG_LOAD_ADMOB = 1020;

    final static String TAG = "admob";

    Activity activity;
    Handler handler = new AdMobHandler(this);

    private InterstitialAd interstitial;
    private int requestCount = 0;
}
