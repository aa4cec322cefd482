package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for AdMob's (Google Mobile Ads) AdSize, which is not served here: the 320x50 dp banner.
 */
public class AdSize {

    /**
     * Keeps only the height; AdMob's BANNER also stores its width.
     */
    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
