/* Stand-in for the Google Mobile Ads SDK's AdView: no ad network here, so loadAd only logs. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.e(TAG, "loadAd: stand-in, no ad is shown");
    }
}
