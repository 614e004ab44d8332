package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN: the Kochava ad-attribution tracker that this class wrapped is not available to this
 * build, so it is replaced by a stand-in that only logs the calls. Nothing is tracked or sent.
 */
public class KochavaUtilities {
    private static final String TAG = "KochavaStandIn";

    public static void KtrackerInitializeAttribution(Context context, String kochavaId) {
        Log.d(TAG, "initialize " + kochavaId);
    }

    public static void SendEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }
}
