package com.radiumone.emitter;

import android.app.Activity;
import android.util.Log;

/**
 * STAND-IN for the RadiumOne R1 emitter (an ad-attribution tracker that no registry serves). It
 * keeps the application name and logs the calls; nothing is tracked or sent anywhere.
 */
public class R1Emitter {
    private static final String TAG = "R1EmitterStandIn";
    private static R1Emitter instance;
    private String applicationName;

    public static synchronized R1Emitter getInstance() {
        if (instance == null) {
            instance = new R1Emitter();
        }
        return instance;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "start " + applicationName);
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "stop " + applicationName);
    }

    public void emitEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }
}
