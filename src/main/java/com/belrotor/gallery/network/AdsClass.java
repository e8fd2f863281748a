/* Stand-in for the ad network (see README): it loads and shows no ad. */
package com.belrotor.gallery.network;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * A plain stand-in for the ad network: it loads and shows no ad, it only logs each call.
 */
public class AdsClass {
    private static final String TAG = "AdsClass";

    public AdsClass(Activity activity) {
        ConnectivityReceiver.context = activity.getApplicationContext();
    }

    public void loadFacebookFullscreenAds() {
        Log.e(TAG, "loadFacebookFullscreenAds: no ad network, nothing loaded");
    }

    public void showFbInterstitial() {
        Log.e(TAG, "showFbInterstitial: no ad network, nothing shown");
    }

    public void loadFacebookNativeAd(LinearLayout adView) {
        Log.e(TAG, "loadFacebookNativeAd: no ad network, nothing loaded");
    }
}
