/*
 * Drives an in-app purchase end to end after a launch against the stub server. The test swipes to
 * the second page and taps Get pack. It then builds the store's PurchaseActivity from the started
 * intent and hands its result back to HomeScreen. The outcome is read from three places: the
 * group's type in group_table, the locked-sticker toast when sharing, and the downloadPack
 * analytics event. TestBilling's static paid flag decides the store's answer and must be set
 * before launch().
 */
package com.welvario.android.swyftapi.iab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.PurchaseActivity;
import com.android.vending.billing.TestBilling;
import com.welvario.android.swyftapi.AppLaunch;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.TestServer;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.analytics.AnalyticsUtil;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.RegAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying the Paid group "Premium" (p1/g2, second page of "Classic Stickers") through Get pack,
 * after a launch through Splash against the stub server. The store stand-in answers
 * unpaid unless the test sets it to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class IABManagerTest {
    private Context context;
    private HomeScreen home;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // The flag is static, so it is reset for each test; launch() then sees an unpaid store
        // during billing setup.
        TestBilling.setPaid(false);
        home = launch();
    }

    /** Splash, billing setup and the home screen, as the app starts. */
    private HomeScreen launch() throws Exception {
        Intent next = AppLaunch.launch();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        ShadowChoreographer.setPaused(true); // the trailer icon pulses forever
        HomeScreen screen = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        // Runs the main looper for 100 ms of virtual time so posted start-up work finishes; with
        // the choreographer paused, endless animation frames do not stall it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** Taps Get pack on the Premium page and lets the store's purchase screen answer. */
    private void buyPremium() {
        // Moves the pager to page 1, where Premium is.
        home.findViewById(R.id.buttonRight).performClick();
        home.findViewById(R.id.btn_getPack).performClick();
        Intent buy = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        // Only create runs; the store's result code and intent are read from its shadow straight
        // after.
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, buy).create().get();
        // Delivers that result to HomeScreen as the answer to its purchase request.
        shadowOf(home).receiveResult(buy, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String premiumType() throws Exception {
        for (Group group : DbUtil.getObjectListFromTable(
                SwyftDBManager.getInstance(context).getGroupByPackId("p1"), new Group())) {
            // Type of group g2 of pack p1, or null when no such row is stored.
            if (group.getGroupId().equals("g2")) return group.getType();
        }
        return null;
    }

    /** Shares the first sticker of the current page; null when it was refused as locked. */
    private Intent shareFirstSticker() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The page fragment is the one whose page_no argument matches the pager's current item;
        // fragments without a view or arguments are skipped.
        View page = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getArguments() != null
                        && f.getArguments().getInt("page_no") == home.getmPager().getCurrentItem())
                .findFirst().get().getView();
        ((RecyclerView) page).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stickerImage).performClick();
        // The sticker tap shows the static share popup; its button starts the share.
        HomeScreen.customShareView.getContentView().findViewById(R.id.shareButton).performClick();
        // Polls for up to 20 s of real time, idling the main looper 50 ms per pass. The locked
        // toast means sharing was refused; a started activity means it was sent.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (context.getString(R.string.sticker_locked).equals(ShadowToast.getTextOfLatestToast())) return null;
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("sharing neither refused nor sent");
    }

    /** Whether the downloadPack event of the Premium group (serials name g2) was queued or reached the stub server. */
    private boolean downloadPackSent() throws Exception {
        // Iterates a copy, so the list itself is not walked while it may change.
        for (RegAnalytics event : new ArrayList<>(AnalyticsUtil.analyticsList)) {
            String json = event.getJSON_COLOUMN();
            // Both the event name and the group id must appear in the same event's JSON.
            if (json.contains("\"downloadPack\"") && json.contains("'pack':'g2'")) return true;
        }
        // If the event is no longer queued it may already have gone out in a batch, so the
        // server's log is searched.
        return TestServer.get("/events").contains("'pack':'g2'");
    }

    @Test
    public void unpaidPurchaseEndsInTheFailureMessageAndTheGroupStaysLocked() throws Exception {
        // Billing setup during launch already loaded the SKU p1.g2 into the inventory.
        assertNotNull(IABManager.getInstance().getInventory().getSkuDetails("p1.g2"));
        buyPremium();

        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failure.isShowing());
        // The store's unpaid answer surfaces as a cancelled purchase.
        assertEquals("Purchase failed: Purchase cancelled.", shadowOf(failure).getMessage().toString());
        assertEquals("Paid", premiumType());
        // The pager stays on the Premium page after the failure.
        assertEquals(1, home.getmPager().getCurrentItem());
        // null means sharing was refused with the locked toast.
        assertNull(shareFirstSticker());
    }

    @Test
    public void paidPurchaseMakesTheGroupFreeUnlocksItsPageAndSendsDownloadPack() throws Exception {
        // Cleared so only this test's events are searched.
        AnalyticsUtil.analyticsList.clear();
        TestBilling.setPaid(true);
        buyPremium();

        assertEquals("Pack Unlocked Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Free", premiumType());
        // Sharing now starts a chooser around a SEND intent instead of showing the locked toast.
        assertEquals(Intent.ACTION_SEND, shareFirstSticker().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // Polled for up to 10 s of real time, since the event may be queued or sent after the
        // purchase has returned.
        for (long end = System.currentTimeMillis() + 10000; !downloadPackSent() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(downloadPackSent());

        // the next launch reloads the group as Paid from the server; the purchase the store holds frees it again
        home = launch();
        assertEquals("Free", premiumType());
    }
}
