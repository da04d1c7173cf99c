/*
 * Stand-in for Google Mobile Ads' banner view (an ad service, not part of this build). It shows
 * no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad is served, so the banner takes no room.
     */
    public void loadAd(AdRequest request) {
        setVisibility(GONE);
    }
}
