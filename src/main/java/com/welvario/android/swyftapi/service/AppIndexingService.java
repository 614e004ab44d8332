/*
 * An IntentService that runs Util.indexPacksAndAssets on the service's worker thread for each
 * intent it receives, ignoring the intent's contents.
 */
package com.welvario.android.swyftapi.service;

import android.app.IntentService;
import android.content.Intent;

import com.welvario.android.swyftapi.util.Util;

/**
 *
 * Service executing the App Indexing task
 */

public class AppIndexingService extends IntentService {

    public AppIndexingService() {
        // The name passed to super names IntentService's worker thread.
        super("AppIndexingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Util.indexPacksAndAssets();
    }
}
