// Plain stand-in for the ad service's ad size; the ad service is not rebuilt, so this only holds a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {

    // Banner for large screens.
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    // Banner for other screens.
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * AdView reads these fields directly, whereas the library exposes getWidth and getHeight.
     */
    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
