package com.belrotor.gallery.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a network. isConnected() takes no argument, so it reads the
 * application context kept in {@link #context}, which AdsClass's constructor sets (MainActivity
 * creates AdsClass in onCreate) and onReceive refreshes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    static Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityReceiver.context = context.getApplicationContext();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
