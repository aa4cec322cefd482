/*
 * Turns each MSG_LOAD_CONFIG message into a startLoadAd call on the fetcher, on the thread whose
 * Looper was current when the handler was built; other message codes are ignored.
 */
package com.sysatix.sidebarlauncher.ads;

import android.os.Handler;
import android.os.Message;

import com.sysatix.sidebarlauncher.util.Logger;

class FetcherHandler extends Handler {
    final BoatConfigFetcher fetcher;
    
    FetcherHandler(BoatConfigFetcher fetcher) {
        super();
        this.fetcher = fetcher;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case BoatConfigFetcher.MSG_LOAD_CONFIG:
                Logger.debug("boatconfigfetcher", "resp MSG_LOAD_CONFIG");
                fetcher.startLoadAd();
                break;
        }
    }
};
