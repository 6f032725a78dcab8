// Stand-in for Google Mobile Ads' AdView (the SDK is not served and an ad service is not rebuilt):
// a plain View where the banner stands; loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
