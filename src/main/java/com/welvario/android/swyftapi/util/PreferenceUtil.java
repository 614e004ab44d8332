package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed settings in the default shared preferences, the same store as Prefrences. get returns the
 * key itself when nothing is stored under it.
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void set(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).commit();
    }

    public static String get(Context ctx, String key) {
        return prefs(ctx).getString(key, key);
    }

    /**
     * Stores a pack's active flag (1 or 0) under the pack id.
     */
    public static void setInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).commit();
    }

    /**
     * A pack's active flag: 1 (active) until a 0 is stored under its id.
     */
    public static int getInt(Context ctx, String key) {
        return prefs(ctx).getInt(key, 1);
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, false);
    }
}
