package com.welvario.android.swyftapi.network;

import java.util.concurrent.ExecutorService;

/**
 * Base of the app's network managers: requests run on the shared network pool.
 */
public class NetworkManager {

    protected final ExecutorService mExecutorService = ApiExecutors.normPrio();
}
