/*
 * The constructor requests ads at once, using the exit-ad params and request held on SidebarApp,
 * and showAd later picks which loaded ad to display. ad_type 0 uses only a platform ad, 1 only the
 * boat ad, 2 both with the platform ad tried first, and 3 the boat ad first with a platform ad as
 * fallback. ad_platform picks AdMob (0) or the fallback interstitial (1). showAd returns 0 when
 * nothing was shown, 1 for the boat ad and 2 for a platform ad. Once the removeads purchase
 * exists, nothing is loaded or shown.
 */
package com.sysatix.sidebarlauncher.ads;

import android.app.Activity;

import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.util.Logger;

/**
 * Loads and shows the exit interstitial, using either a platform ad (currentAd) or a
 * BoatInterstitial (boatAd), as chosen by the config's ad_type.
 */
public class InterstitialAdManager {

    private Activity activity;

    private InterstitialController currentAd;

    private BoatInterstitial boatAd;

    private int showResult;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;

        requestAds(SidebarApp.exitAdParams, SidebarApp.exitAdRequest);
    }

    private void requestAds(ConfigParams params, BoatConfigRequest request) {
        Logger.debug("intermgr", "request exit interstitial ads");

        if (SidebarApp.hasPurchased(activity, "sidebarlauncher_removeads")) {
            Logger.info("intermgr", "skip to request interstitial ads, user have paid");
            return;
        }

        // Null params or a missing or unparsable ad_type means type 0; a type outside 0 to 3 loads
        // nothing.
        int adType = 0;
        if (params != null) {
            adType = params.getInt("ad_type", 0);
        }
        switch (adType) {
            case 0:
                int platform = 0;
                if (params != null) {
                    platform = params.getInt("ad_platform", 0);
                }
                currentAd = createAd(platform);
                if (currentAd != null) {
                    currentAd.load();
                }

                // Setting the other ad to null leaves showAd only one candidate for this type.
                boatAd = null;
                break;
            case 1:
                // Without a boat request the boat ad is not created, so type 1 then has nothing to
                // show.
                if (request != null) {
                    boatAd = new BoatInterstitial(activity);
                    boatAd.load();
                }

                currentAd = null;
                break;
            case 2:
                int platform1 = 0;
                if (params != null) {
                    platform1 = params.getInt("ad_platform", 0);
                }
                currentAd = createAd(platform1);
                if (currentAd != null) {
                    currentAd.load();
                }

                if (request != null) {
                    boatAd = new BoatInterstitial(activity);
                    boatAd.load();
                }
                break;
            case 3:
                // Only this type registers the manager as the boat ad's listener. Here the
                // platform ad is loaded only when there is no boat request; otherwise it is loaded
                // only through onBoatAdFailed.
                if (request != null) {
                    boatAd = new BoatInterstitial(activity);
                    boatAd.load();
                    boatAd.setListener(this);
                } else {
                    int platform3 = 0;
                    if (params != null) {
                        platform3 = params.getInt("ad_platform", 0);
                    }
                    currentAd = createAd(platform3);
                    if (currentAd != null) {
                        currentAd.load();
                    }
                }
                break;
        }
    }

    /**
     * Returns null for any platform other than 0 or 1, and callers then skip loading.
     */
    private InterstitialController createAd(int platform) {
        InterstitialController ad = null;
        switch (platform) {
            case 0:
                ad = new AdMobInterstitial(activity);
                break;
            case 1:
                ad = new FallbackInterstitial(activity);
                break;
            default:
                break;
        }

        return ad;
    }
    
    /**
     * Replaces any existing platform ad with a new one for the configured ad_platform and starts
     * loading it; params come from BoatConfigFetcher, and platform defaults to 0.
     */
    public void onBoatAdFailed() {
        int platform = 0;
        ConfigParams params = BoatConfigFetcher.getInstance().getParams();
        if (params != null) {
            platform = params.getInt("ad_platform", 0);
        }
        Logger.debug("intermgr", "get boat interstitial failed, try ad platform=" + platform);
        currentAd = createAd(platform);
        if (currentAd != null) {
            currentAd.load();
        }
    }

    /**
     * Only the platform ad counts here; a ready boatAd is not reported.
     */
    public boolean isReady() {
        return currentAd != null && currentAd.isReady();
    }

    public int showAd() {
        Logger.debug("intermgr", "show exit interstitial ads");
        showResult = 0;

        if (SidebarApp.hasPurchased(activity, "sidebarlauncher_removeads")) {
            Logger.info("intermgr", "skip to show interstitial ads, user have paid");
            return showResult;
        }

        // ad_type here is read from BoatConfigFetcher's current params and defaults to 0.
        int adType = 0;
        ConfigParams params = BoatConfigFetcher.getInstance().getParams();
        if (params != null) {
            adType = params.getInt("ad_type", 0);
        }
        switch (adType) {
            case 0:
                if (currentAd != null && currentAd.isReady()) {
                    showResult = currentAd.show() ? 2 : 0;
                }
                break;
            case 1:
                if (boatAd != null && boatAd.isReady()) {
                    showResult = boatAd.show() ? 1 : 0;
                }
                break;
            // Example: type 2 with the platform ad not ready and the boat ad ready gives 1 if the
            // boat ad shows. If a chosen ad's show returns false, the result stays 0 and the other
            // ad is not tried.
            case 2:
                if (currentAd != null && currentAd.isReady()) {
                    showResult = currentAd.show() ? 2 : 0;
                } else if (boatAd != null && boatAd.isReady()) {
                    showResult = boatAd.show() ? 1 : 0;
                }
                break;
            case 3:
                if (boatAd != null && boatAd.isReady()) {
                    showResult = boatAd.show() ? 1 : 0;
                } else if (currentAd != null && currentAd.isReady()) {
                    showResult = currentAd.show() ? 2 : 0;
                }
                break;
        }
        return showResult;
    }

    public void cleanUp() {
        Logger.debug("intermgr", "ads manager clean up");

        if (boatAd != null) {
            boatAd.clear();
        }

        // clear current ad
        if (currentAd != null) {
            currentAd.clear();
        }
    }
}
