// Plain stand-in for the ad service's ad request under the shrunk name the app's code uses; the ad service is not rebuilt, so the request carries nothing.
package com.google.android.gms.ads;

public class c_2 {

    private c_2() {
    }

    public static class a {

        public c_2 a() {
            return new c_2();
        }
    }
}
