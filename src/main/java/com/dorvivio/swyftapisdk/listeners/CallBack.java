/*
 * Listener receiving asynchronous SDK results as strings, or failures as exceptions.
 */
package com.dorvivio.swyftapisdk.listeners;

public interface CallBack {
    void onSuccess(String response);

    void onError(Exception error);
}
