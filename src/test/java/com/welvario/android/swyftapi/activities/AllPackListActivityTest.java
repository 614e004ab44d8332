package com.welvario.android.swyftapi.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.welvario.android.swyftapi.PacksLaunch;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Prefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Switching packs on and off in AllPackListActivity (issue 9); served packs p1..p4. */
@RunWith(RobolectricTestRunner.class)
public class AllPackListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void switchPack(String name) throws Exception {
        AllPackListActivity all = Robolectric.buildActivity(AllPackListActivity.class).setup().get();
        PacksLaunch.clickRow(all, name);
        all.onBackPressed();
        assertEquals(ActivePackListActivity.class.getName(),
                PacksLaunch.nextStarted(all).getComponent().getClassName());
    }

    private static Set<String> pagePacks(HomeScreen home) {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
        Set<String> packs = new LinkedHashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) packs.add(adapter.getItem(i).getArguments().getString("pack_id"));
        return packs;
    }

    private Set<String> activeListNames() {
        ListView list = Robolectric.buildActivity(ActivePackListActivity.class).setup().get().findViewById(R.id.list);
        Set<String> names = new LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.packName)).getText().toString());
        return names;
    }

    @Test
    public void aSwitchedOffPackLeavesHomeScreenAndTheActiveListAndComesBack() throws Exception {
        Intent launched = PacksLaunch.launch();
        System.out.println("DBG launched");
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class, launched).setup();
        System.out.println("DBG home");
        assertTrue(pagePacks(home.get()).contains("p2"));

        switchPack("TEXT BUBBLES");
        System.out.println("DBG switched");
        assertEquals("true", Prefrences.get(context, "KEY_DATASET_CHANGED"));
        assertFalse(activeListNames().contains("TEXT BUBBLES"));
        // the pack list's close button returns with isCloseButtonPressed: pages rebuild on the flag
        home.newIntent(new Intent().putExtra("isCloseButtonPressed", true));
        assertEquals(Set.of("p1", "p3", "p4"), pagePacks(home.get()));

        switchPack("TEXT BUBBLES");
        assertTrue(activeListNames().contains("TEXT BUBBLES"));
        home.newIntent(new Intent().putExtra("isCloseButtonPressed", true));
        assertEquals(Set.of("p1", "p2", "p3", "p4"), pagePacks(home.get()));
    }

    @Test
    public void theLastActivePackStaysOnAndTheNextLaunchKeepsTheSwitchedOffPacksOff() throws Exception {
        PacksLaunch.launch();
        switchPack("TEXT BUBBLES");
        switchPack("TEXT SCENES");
        switchPack("TEXT GIFS");
        switchPack("CLASSIC STICKERS");
        assertEquals("At least one pack must stay active.", ShadowToast.getTextOfLatestToast());

        PacksLaunch.launch();
        ArrayList<Pack> active = DbUtil.getObjectListFromTable(
                SwyftDBManager.getInstance(context).getActivePacks(), new Pack());
        assertEquals(1, active.size());
        assertEquals("p1", active.get(0).getId());
    }
}
