// Stand-in for the Google Mobile Ads SDK's banner (an ad service, not rebuilt): a loaded ad shows as a plain grey strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Needs no ad size or unit id and loads at once, unlike the SDK.
        setBackgroundColor(Color.LTGRAY);
        Log.i("Ads", "banner loaded");
    }

    public void destroy() {
        setBackgroundColor(Color.TRANSPARENT);
        Log.i("Ads", "banner destroyed");
    }
}
