/*
 * Handler on the looper of the thread that builds BoatInterstitial; it turns
 * MSG_REQUEST_BOAT_INTERSTITIAL messages, from load and from download retries, into
 * requestCreatives calls.
 */
package com.sysatix.sidebarlauncher.ads;

import android.os.Handler;
import android.os.Message;

import com.sysatix.sidebarlauncher.util.Logger;

class BoatHandler extends Handler {
    final BoatInterstitial target;
    BoatHandler(BoatInterstitial target) {
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case BoatInterstitial.MSG_REQUEST_BOAT_INTERSTITIAL:
                Logger.debug(BoatInterstitial.TAG, "resp MSG_REQUEST_BOAT_INTERSTITIAL");
                target.requestCreatives();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
