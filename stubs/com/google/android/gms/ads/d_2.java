// Plain stand-in for the ad service's ad size under the shrunk name the app's code uses; the ad service is not rebuilt, so this only holds a banner size in dp.
package com.google.android.gms.ads;

public class d_2 {

    // Banner for large screens.
    public static final d_2 g = new d_2(728, 90);
    // Banner for other screens.
    public static final d_2 h = new d_2(320, 50);

    final int widthDp;
    final int heightDp;

    private d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
