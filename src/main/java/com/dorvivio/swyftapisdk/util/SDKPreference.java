/*
 * Static helpers that read and write string and int values in the app's default shared
 * preferences. Writes use commit, so each value is stored before set returns.
 */
package com.dorvivio.swyftapisdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SDKPreference {
    public final static String ACCESS_TOKEN = "ACCESS_TOKEN";

    SharedPreferences preferences;


    public static void set(Context ctx, String Key,String value)
    {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(Key,value).commit();
    }
    public static void set(Context ctx, String Key,int value)
    {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(Key,value).commit();
    }

    public static String get(Context ctx,String key){
        // When the key is absent, the key itself comes back: get(ctx, "ACCESS_TOKEN") with nothing
        // stored returns "ACCESS_TOKEN", not null.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key,key);
    }
    public static int get(Context ctx,String key,int defVal){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key,defVal);
    }

}
