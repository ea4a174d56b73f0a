// Stand-in for AdMob (an ad service, not rebuilt here): it shows no ad.
// It keeps the last request handed to loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest lastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only records the request; AdMob's loadAd fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
