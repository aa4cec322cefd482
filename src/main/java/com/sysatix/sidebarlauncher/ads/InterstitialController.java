/*
 * Contract for AdMobInterstitial and BoatInterstitial: load ads, drop pending work, report
 * readiness, show when ready.
 */
package com.sysatix.sidebarlauncher.ads;

public interface InterstitialController {

    /**
     * Load for different interstitial ads.
     */
    public void load();

    /**
     * Clear pending reloads and the loading state.
     */
    public void clear();

    public boolean show();
    public boolean isReady();
}
