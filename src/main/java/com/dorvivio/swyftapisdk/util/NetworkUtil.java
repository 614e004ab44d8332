package com.dorvivio.swyftapisdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Connectivity, advertising id and the retargeting choice, for the SDK and the app.
 */
public class NetworkUtil {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * No advertising-id service runs here: the id the device keeps in its secure settings, else
     * KEY_NA.
     */
    public static String getAdvertisingId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return TextUtils.isEmpty(id) ? NetworkConst.KEY_NA : id;
    }

    /**
     * Stores the user's answer to the retargeting pop-up in the SDK's preferences.
     */
    public static void setRetargatedSelected(Context context, boolean selected) {
        context.getSharedPreferences(NetworkConst.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(NetworkConst.KEY_IS_RETARGATED_SELECTED, selected).apply();
    }
}
