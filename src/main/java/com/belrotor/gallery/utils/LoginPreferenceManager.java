package com.belrotor.gallery.utils;

import android.content.Context;

/**
 * Static access to single saved strings (the sort choice), kept in the same file as Preferenc.
 */
public class LoginPreferenceManager {

    public static String GetStringData(Context context, String key) {
        return new Preferenc(context).getString(key);
    }

    public static void SaveStringData(Context context, String key, String value) {
        new Preferenc(context).putString(key, value);
    }
}
