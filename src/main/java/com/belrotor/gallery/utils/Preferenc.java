package com.belrotor.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's saved settings, all in one SharedPreferences file. A list is stored as one string
 * joined with a separator that cannot occur in a path.
 */
public class Preferenc {
    private static final String PREFS_NAME = "gallery_prefs";
    private static final String LIST_SEPARATOR = "‚‗‚";
    private SharedPreferences preferences;

    public Preferenc(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** The list saved under key; empty when none is saved. */
    public ArrayList<String> getListString(String key) {
        return new ArrayList<String>(Arrays.asList(TextUtils.split(getString(key), LIST_SEPARATOR)));
    }

    public void putListString(String key, ArrayList<String> list) {
        putString(key, TextUtils.join(LIST_SEPARATOR, list));
    }
}
