/*
 * Drives the analytics queue by running AnalyticsThread synchronously on the test thread. It
 * checks when queued events are sent through two things: the stub server's /events log and the
 * static AnalyticsUtil.analyticsList. Each test tags its events with a fresh UUID in the pack
 * field, so counts ignore events that other tests left on the server. Online, events collect until
 * THRESHOLD, and an endSession flushes the rest. Offline, endSession moves the queue into the
 * database, and the app's next onCreate loads it back into the list to be sent.
 */
package com.welvario.android.swyftapi.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvario.android.generic.Minions.App;
import com.welvario.android.swyftapi.TestServer;
import com.welvario.android.swyftapi.db.SwyftDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The analytics queue: batches reach the stub server; offline they wait in the database. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilTest {
    private Context context;
    /**
     * Random for each test; received() counts only events carrying it, because the server's log
     * keeps earlier tests' events.
     */
    private String marker;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        AnalyticsUtil.analyticsList.clear(); // events that earlier tests' threads queued late
        marker = UUID.randomUUID().toString();
    }

    /** An event whose pack is the marker, queued as the app queues events. */
    private void event(String interactionType) {
        // run() rather than start(), so the event is queued or sent before the next assertion
        // runs.
        new AnalyticsThread(context, "downloadPack", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null,
                "APP", null, marker, interactionType).run();
    }

    /** How many events with the marker the stub server has received. */
    private int received() throws Exception {
        // Counts occurrences by splitting: n markers give n+1 pieces, and the limit -1 keeps
        // trailing empty pieces, so "aMbM" split on "M" gives ["a","b",""], length 3, count 2.
        return TestServer.get("/events").split(marker, -1).length - 1;
    }

    @Test
    public void queueIsSentAtThresholdAndAtEndSession() throws Exception {
        for (int i = 1; i < AnalyticsConst.THRESHOLD; i++) {
            event("viewTab");
        }
        assertEquals(0, received());
        // One short of THRESHOLD, so every event is still waiting in the in-memory list.
        assertEquals(AnalyticsConst.THRESHOLD - 1, AnalyticsUtil.analyticsList.size());
        event("viewTab");
        // The THRESHOLD-th event sends the whole batch at once and empties the list.
        assertEquals(AnalyticsConst.THRESHOLD, received());
        assertTrue(AnalyticsUtil.analyticsList.isEmpty());

        event("viewTab");
        event("endSession");
        // The server log is cumulative, so this is the first batch plus these two events.
        assertEquals(AnalyticsConst.THRESHOLD + 2, received());
        assertTrue(AnalyticsUtil.analyticsList.isEmpty());
    }

    @Test
    public void offlineEndSessionStoresQueueAndNextStartSendsIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // From here on the app sees no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        event("viewTab");
        event("endSession");
        assertTrue(AnalyticsUtil.analyticsList.isEmpty());
        // Both events, the endSession included, sit in the database rather than in the list.
        assertEquals(2, SwyftDBManager.getInstance(context).getAllAnalytics().getCount());

        // the next start of the app, online
        shadowOf(cm).setActiveNetworkInfo(online);
        ((App) context).onCreate();
        // Start-up moved the stored rows back into the queue and deleted them from the database.
        assertEquals(0, SwyftDBManager.getInstance(context).getAllAnalytics().getCount());
        assertEquals(2, AnalyticsUtil.analyticsList.size());
        event("endSession");
        // The two restored events and this endSession; nothing reached the server while offline.
        assertEquals(3, received());
    }
}
