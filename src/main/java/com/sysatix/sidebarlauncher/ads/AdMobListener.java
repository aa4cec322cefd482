/*
 * Receives the AdMob interstitial callbacks for one AdMobInterstitial. A load, or a click that
 * leaves the app, logs an inter_ad event, and a load failure schedules a retry.
 */
package com.sysatix.sidebarlauncher.ads;

import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.util.Logger;
import com.google.android.gms.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

class AdMobListener extends AdListener {
    final AdMobInterstitial target;

    AdMobListener(AdMobInterstitial target) {
        this.target = target;
    }

    @Override
    public void onAdLoaded() {
        Logger.debug(AdMobInterstitial.TAG, "onAdLoaded");

        final Map<String, String> map = new HashMap<String, String>();
        map.put("show", "admob");
        EventTracker.logEventWithParams(target.activity, "inter_ad", map);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.debug(AdMobInterstitial.TAG, "onFailedToReceiveAd, error code=" + errorCode);

        // A finishing activity ends the retry chain here, as load also does.
        if (target.activity.isFinishing()) {
            Logger.warn(AdMobInterstitial.TAG, "activity is finishing, skip load admob ads");
            return;
        }

        // The retry runs later on the target handler's thread; load itself enforces the request
        // cap.
        target.handler.sendEmptyMessageDelayed(AdMobInterstitial.MSG_LOAD_ADMOB, AdMobInterstitial.DELAY_TIME);
    }

    @Override
    public void onAdClosed() {
        Logger.debug(AdMobInterstitial.TAG, "onDismissScreen");
    }

    @Override
    public void onAdLeftApplication() {
        Logger.debug(AdMobInterstitial.TAG, "onLeaveApplication");

        final Map<String, String> map = new HashMap<String, String>();
        map.put("click", "admob");
        EventTracker.logEventWithParams(target.activity, "inter_ad", map);
    }
}
