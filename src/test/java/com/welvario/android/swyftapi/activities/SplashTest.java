/*
 * Robolectric tests of the launch through Splash against the stub server. On a first launch,
 * Splash shows the overlay permission dialog, stores the served packs, groups and assets in
 * SwyftDBManager along with the app version, and opens the age gate, which leads to the tutorial
 * for an adult. A later launch, marked by the stored version and a passed age gate, goes to
 * HomeScreen. A failed fetch keeps the stored packs; with no network and nothing stored, Splash
 * finishes. follow drives the main looper until Splash acts.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.Gson;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.TestServer;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Groups;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Packs;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.ResponseAllPacks;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch through Splash against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the activity starts another one or finishes. */
    private static Intent follow(Activity activity) throws InterruptedException {
        // Every 50 ms, idles the looper and takes the next started activity, for up to 30 seconds;
        // returns null when the activity finishes without starting one, and throws if neither
        // happens.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || activity.isFinishing()) {
                return next;
            }
        }
        throw new AssertionError("nothing happened");
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Reads the row count and closes the cursor, so a query can be passed straight in.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void firstLaunchPassesOverlayFillsTablesAndOpensAgeGateThenTutorial() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The first launch shows a dialog before anything else, and its OK button opens the system
        // overlay permission screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.textViewOK).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The permission is granted before the result comes back, so Splash finds it on its
        // return.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);

        Intent ageGate = follow(splash);
        assertEquals(AgeGateActivity.class.getName(), target(ageGate));

        // Expected counts come from the same packs.json the stub server serves: one row per pack,
        // per group of each pack and per asset of each group.
        ResponseAllPacks served = new Gson().fromJson(new FileReader("stubs/server/data/packs.json"),
                ResponseAllPacks.class);
        SwyftDBManager db = SwyftDBManager.getInstance(context);
        assertEquals(served.getPacks().length, count(db.getAllPacks()));
        for (Packs pack : served.getPacks()) {
            assertEquals(pack.getGroups().length, count(db.getGroupByPackId(pack.getId())));
            for (Groups group : pack.getGroups()) {
                assertEquals(group.getAssets().getData().length, count(db.getAssetsByGroupId(group.getGroup_id())));
            }
        }
        // The stored APP_VERSION must equal the running version; the later-launch test stores the
        // same value to mark a launch after the first.
        assertEquals(Util.getAppCurrentVersion(context), Prefrences.get(context, "APP_VERSION"));

        AgeGateActivity gate = Robolectric.buildActivity(AgeGateActivity.class, ageGate).setup().get();
        ((EditText) gate.findViewById(R.id.editTextAge)).setText("21");
        gate.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(TutorialScreen.class.getName(), target(shadowOf(gate).getNextStartedActivity()));
        assertEquals("true", PreferenceUtil.get(context, "KEY_AGEGATECROSSED"));
    }

    @Test
    public void ageGateRefusesAnEmptyAnswerAndUnder13() {
        AgeGateActivity gate = Robolectric.buildActivity(AgeGateActivity.class).setup().get();
        // An empty answer only shows the age_gate_empty toast and keeps the gate open.
        gate.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(context.getString(R.string.age_gate_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());
        ((EditText) gate.findViewById(R.id.editTextAge)).setText("12");
        gate.findViewById(R.id.buttonSubmit).performClick();
        // Age 12 closes the gate without starting anything, and the value stored is the key's own
        // name rather than "true".
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertEquals("KEY_AGEGATECROSSED", PreferenceUtil.get(context, "KEY_AGEGATECROSSED"));
    }

    @Test
    public void laterLaunchOpensHomeScreenAndAFailedFetchKeepsTheStoredPacks() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // A stored current version plus a passed gate make this a later launch, which must go to
        // HomeScreen.
        Prefrences.set(context, "APP_VERSION", Util.getAppCurrentVersion(context));
        PreferenceUtil.set(context, "KEY_AGEGATECROSSED", "true");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(HomeScreen.class.getName(), target(follow(splash)));
        // Active packs are counted after the successful fetch; stored must be above zero for the
        // later comparison to mean anything.
        int stored = count(SwyftDBManager.getInstance(context).getActivePacks());
        assertTrue(stored > 0);

        // A wrong client secret in the manifest metadata makes the next fetch fail.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("SwyftClientSecret", "wrong-secret");
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash must finish without starting anything, show the fetch error and leave the active
        // pack count unchanged.
        assertNull(follow(splash));
        assertEquals("Oops! Error while fetching data from server.", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, count(SwyftDBManager.getInstance(context).getActivePacks()));
    }

    @Test
    public void offlineLaunchOpensHomeScreenFromStoredPacksElseFinishes() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceUtil.set(context, "KEY_AGEGATECROSSED", "true");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network puts the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // No pack has been stored yet in this test, so Splash must finish with the no-internet
        // toast.
        assertNull(follow(splash));
        assertTrue(splash.isFinishing());
        assertEquals("No internet connection.Please try again.", ShadowToast.getTextOfLatestToast());

        // With one active pack stored, the offline launch must reach HomeScreen.
        Pack pack = new Pack();
        pack.setId("stored");
        pack.setActive(1);
        SwyftDBManager.getInstance(context).addRowsInTable("pack_table", pack, 5);
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(HomeScreen.class.getName(), target(follow(splash)));
    }
}
