// Stand-in for AdMob (an ad service, not rebuilt here): it shows no ad.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /**
         * Builds an empty request; AdMob's builder also takes targeting options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
