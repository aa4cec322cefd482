/*
 * Handler on the creating thread's looper that turns the MSG_LOAD_ADMOB messages AdMobListener
 * posts after a failed load into AdMobInterstitial.load calls.
 */
package com.sysatix.sidebarlauncher.ads;

import android.os.Handler;
import android.os.Message;

class AdMobHandler extends Handler {
    final AdMobInterstitial target;
    AdMobHandler(AdMobInterstitial target) {
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AdMobInterstitial.MSG_LOAD_ADMOB:
                target.load();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
