package com.welvario.android.swyftapi.network;

/**
 * Result of an app-side network call: the downloaded value (a String for specs, the saved file
 * path for fonts) or the Exception that ended it.
 */
public interface CallBack {
    void onSuccess(Object response);

    void onError(Exception exception);
}
