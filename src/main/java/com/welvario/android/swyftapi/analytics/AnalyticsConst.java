package com.welvario.android.swyftapi.analytics;

/**
 * Operation numbers of AnalyticsThread and the size of the event queue that triggers a send.
 */
public interface AnalyticsConst {
    /** Queue the event and send the queue when it is due. */
    int SEND_BATCH_ANALYTICS = 1;
    /** Queued events that make sendAnalytics post the batch. */
    int THRESHOLD = 10;
}
