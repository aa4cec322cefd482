package com.google.android.gms.ads;

/**
 * Stands in for AdMob's (Google Mobile Ads) AdRequest, which is not served here: an empty request.
 */
public class AdRequest {

    /** The error code the stand-in ads report: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
