package com.sysatix.sidebarlauncher.ads;

public interface AdLoadListener {

    /**
     * Receives the results of one completed config load.
     */
    public void onAdConfigLoaded(AdConfigRequest adRequest, BoatConfigRequest boatRequest,
            ConfigParams params);

    // called when the ad config could not be loaded
    public void onLoadFailed();
}
