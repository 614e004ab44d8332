package com.welvario.android.swyftapi.network;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * API performance tuning
 */

public final class ApiExecutors {

    /**
     * Number of threads for network operations
     */
    private static final int NORMPRIO_THREAD_COUNT = 6;

    /**
     * Creates normal priority threads for network operations.
     */
    private static final ThreadFactory normPrioThreadFactory = new ThreadFactory() {
        // Every pool thread gets the same name, so log entries from different network tasks cannot
        // be told apart by thread name.
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r, "ThreadFontSdk-NormPrio");
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    };

    /**
     * Executor which runs on a normal priority thread pool.
     */
    private static final ExecutorService sNormPriorityExecutor = Executors.newFixedThreadPool(
            NORMPRIO_THREAD_COUNT,
            normPrioThreadFactory);

    /**
     * Static holder only; it cannot be instantiated.
     */
    private ApiExecutors() {

    }

    /**
     *
     * @return ExecutorService Thread-Pool for Network operations
     */
    public static ExecutorService normPrio() {
        // One pool of six threads is shared by every caller for the life of the process and is
        // never shut down. Tasks beyond six wait in the fixed pool's unbounded queue.
        return sNormPriorityExecutor;
    }
}
