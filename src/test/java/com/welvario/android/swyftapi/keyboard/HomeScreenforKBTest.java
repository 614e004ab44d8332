package com.welvario.android.swyftapi.keyboard;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvario.android.swyftapi.PacksLaunch;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.CreateMisActivity;
import com.welvario.android.swyftapi.fragments.MISFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pack list and the sticker screen used over other apps (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenforKBTest {

    private HomeScreenforKB open(String packName) throws Exception {
        PacksLaunch.launch();
        ActivePackListActivityKB list = Robolectric.buildActivity(ActivePackListActivityKB.class).setup().get();
        PacksLaunch.clickRow(list, packName);
        Intent intent = PacksLaunch.nextStarted(list);
        assertEquals(HomeScreenforKB.class.getName(), intent.getComponent().getClassName());
        HomeScreenforKB kb = Robolectric.buildActivity(HomeScreenforKB.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return kb;
    }

    @Test
    public void aTappedPackOpensWithItsGroupPagesAndTheIconLeadsBackToTheList() throws Exception {
        HomeScreenforKB kb = open("CLASSIC STICKERS");
        assertEquals("CLASSIC STICKERS", ((TextView) kb.findViewById(R.id.pagerTitle)).getText().toString());
        ViewPager pager = kb.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        Fragment page = kb.getSupportFragmentManager().getFragments().get(0);
        assertEquals("p1", page.getArguments().getString("pack_id"));
        assertEquals(2, ((RecyclerView) page.getView()).getAdapter().getItemCount());

        kb.findViewById(R.id.buttonPackIcon).performClick();
        Intent list = PacksLaunch.nextStarted(kb);
        assertEquals(ActivePackListActivityKB.class.getName(), list.getComponent().getClassName());
        String icon = list.getStringExtra("icon");
        assertTrue(icon.endsWith("pack_classic_hero.png"));

        // Edit goes to AllPackListActivityKB, whose back returns with the icon
        ActivePackListActivityKB active = Robolectric.buildActivity(ActivePackListActivityKB.class, list).setup().get();
        active.findViewById(R.id.buttonEdit).performClick();
        Intent edit = PacksLaunch.nextStarted(active);
        AllPackListActivityKB all = Robolectric.buildActivity(AllPackListActivityKB.class, edit).setup().get();
        all.onBackPressed();
        Intent back = PacksLaunch.nextStarted(all);
        assertEquals(ActivePackListActivityKB.class.getName(), back.getComponent().getClassName());
        assertEquals(icon, back.getStringExtra("icon"));
    }

    @Test
    public void aTextArtTapHidesTheBottomBarAndOpensTheEditorForTheKeyboard() throws Exception {
        HomeScreenforKB kb = open("TEXT BUBBLES");
        assertTrue(kb.getSupportFragmentManager().getFragments().get(0) instanceof MISFragment);
        RecyclerView items = (RecyclerView) kb.getSupportFragmentManager().getFragments().get(0).getView();
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        assertEquals(View.VISIBLE, kb.findViewById(R.id.bottomBar).getVisibility());
        items.getChildAt(0).findViewById(R.id.misStyleTextView).performClick();
        assertEquals(View.GONE, kb.findViewById(R.id.bottomBar).getVisibility());
        Intent editor = PacksLaunch.nextStarted(kb);
        assertEquals(CreateMisActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("KB", editor.getStringExtra("activity_type"));
    }
}
