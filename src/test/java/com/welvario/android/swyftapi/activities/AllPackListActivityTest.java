/*
 * Checks how switching packs on and off in AllPackListActivity reaches HomeScreen's pages, the
 * list in ActivePackListActivity and the database on a later launch. switchPack opens the full
 * list, clicks the row with that title, presses back and expects ActivePackListActivity to start.
 * pagePacks collects the pack_id argument of every pager page, and activeList collects the names
 * of a freshly built active list. HomeScreen rebuilds its pages only on an intent carrying
 * isCloseButtonPressed, so the tests send one before reading pages.
 */
package com.welvario.android.swyftapi.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.ListView;

import com.welvario.android.swyftapi.AppLaunch;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Prefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static org.junit.Assert.*;

/** Packs switched on and off in AllPackListActivity; the server holds p1..p4. */
@RunWith(RobolectricTestRunner.class)
public class AllPackListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A click toggles the pack, so calling this twice with one name restores it. Rows are matched
     * on their displayed title, which here is upper case while Pack.getName gives "Text Bubbles".
     */
    private void switchPack(String name) throws Exception {
        AllPackListActivity all = Robolectric.buildActivity(AllPackListActivity.class).setup().get();
        AppLaunch.clickRow(all, name);
        all.onBackPressed();
        // nextStarted returns null if no activity starts within 30 seconds, and getComponent then
        // fails the test.
        assertEquals(ActivePackListActivity.class.getName(), AppLaunch.nextStarted(all).getComponent().getClassName());
    }

    private static Set<String> pagePacks(ActivityController<HomeScreen> home) {
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) home.get().getmPager().getAdapter();
        Set<String> packs = new HashSet<>();
        // Calls getItem for each position from 0 to getCount()-1. The Set ignores order and
        // repeats, since several pages (one per group) share a pack.
        for (int i = 0; i < pages.getCount(); i++) packs.add(pages.getItem(i).getArguments().getString("pack_id"));
        return packs;
    }

    private Set<String> activeList() {
        ListView list = Robolectric.buildActivity(ActivePackListActivity.class).setup().get().findViewById(R.id.list);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((Pack) list.getItemAtPosition(i)).getName());
        return names;
    }

    @Test
    public void aSwitchedOffPackLeavesHomeScreenAndTheActiveListAndComesBack() throws Exception {
        Intent launched = AppLaunch.launch();
        // the trailer icon's first-run pulse never ends; a user who tapped it once sees a still ring
        Prefrences.set(context, "KEY_VIDEOICONCLICKED_FIRSTTIME", "false");
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class, launched).setup();
        assertEquals(Set.of("p1", "p2", "p3", "p4"), pagePacks(home));

        switchPack("TEXT BUBBLES");
        // A switch is expected to leave this flag set to "true".
        assertEquals("true", Prefrences.get(context, "KEY_DATASET_CHANGED"));
        assertFalse(activeList().contains("Text Bubbles"));
        // as the pack list's close button returns: pages are rebuilt only on the flag
        home.newIntent(new Intent().putExtra("isCloseButtonPressed", true));
        assertEquals(Set.of("p1", "p3", "p4"), pagePacks(home));

        switchPack("TEXT BUBBLES");
        assertTrue(activeList().contains("Text Bubbles"));
        home.newIntent(new Intent().putExtra("isCloseButtonPressed", true));
        assertEquals(Set.of("p1", "p2", "p3", "p4"), pagePacks(home));
    }

    @Test
    public void switchingOffTheShownPackOpensTheFirstPage() throws Exception {
        Intent launched = AppLaunch.launch();
        Prefrences.set(context, "KEY_VIDEOICONCLICKED_FIRSTTIME", "false");
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class, launched).setup();
        // getCount() - 1 selects the last page. After TEXT GIFS is switched off and the close
        // intent arrives, the pager must be back at page 0.
        home.get().getmPager().setCurrentItem(home.get().getmPager().getAdapter().getCount() - 1);
        switchPack("TEXT GIFS");
        home.newIntent(new Intent().putExtra("isCloseButtonPressed", true));
        assertEquals(0, home.get().getmPager().getCurrentItem());
    }

    @Test
    public void theLastActivePackStaysOnAndTheNextLaunchKeepsTheOthersOff() throws Exception {
        AppLaunch.launch();
        switchPack("TEXT BUBBLES");
        switchPack("TEXT SCENES");
        switchPack("TEXT GIFS");
        switchPack("CLASSIC STICKERS");
        // Three switches leave only CLASSIC STICKERS on. The fourth is refused with this toast and
        // the pack stays active.
        assertEquals("At least one pack must stay active.", ShadowToast.getTextOfLatestToast());

        AppLaunch.launch();
        // Read from the database after a second launch through Splash, which must not turn p2 to
        // p4 back on; p1 is the Classic Stickers pack.
        ArrayList<Pack> active = DbUtil.getObjectListFromTable(SwyftDBManager.getInstance(context).getActivePacks(), new Pack());
        assertEquals(1, active.size());
        assertEquals("p1", active.get(0).getId());
    }
}
