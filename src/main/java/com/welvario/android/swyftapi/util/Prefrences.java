package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String settings of the app, in the default shared preferences (the store PreferenceUtil uses
 * too). get returns the key itself when nothing is stored under it.
 */
public class Prefrences {
    public static final String KEY_clickedPackId = "KEY_clickedPackId";

    public static void set(Context ctx, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
    }

    public static String get(Context ctx, String key) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, key);
    }
}
