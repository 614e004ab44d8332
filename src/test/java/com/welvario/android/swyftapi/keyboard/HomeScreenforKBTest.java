/*
 * Exercises the keyboard-side screens. Rows of the active pack list start HomeScreenforKB for a
 * pack, whose pages are fragments keyed by page_no and pack_id. open() launches the app, taps a
 * pack row by name and builds the started screen. The tests check page and item counts, the pack
 * icon's return to the list, the list after a turn to landscape, and a text art tap opening
 * CreateMisActivity.
 */
package com.welvario.android.swyftapi.keyboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvario.android.swyftapi.AppLaunch;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.CreateMisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pack list and the sticker screen used over other apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenforKBTest {

    private HomeScreenforKB open(String packName) throws Exception {
        AppLaunch.launch();
        ActivePackListActivityKB list = Robolectric.buildActivity(ActivePackListActivityKB.class).setup().get();
        AppLaunch.clickRow(list, packName);
        // The intent the row click started; it must target HomeScreenforKB.
        Intent intent = AppLaunch.nextStarted(list);
        assertEquals(HomeScreenforKB.class.getName(), intent.getComponent().getClassName());
        HomeScreenforKB kb = Robolectric.buildActivity(HomeScreenforKB.class, intent).setup().get();
        // Idled so the page fragments exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return kb;
    }

    private static Fragment firstPage(HomeScreenforKB kb) {
        return kb.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getInt("page_no", -1) == 0).findFirst().get();
    }

    @Test
    public void aTappedPackOpensWithItsGroupPagesAndItsIconLeadsToTheList() throws Exception {
        HomeScreenforKB kb = open("CLASSIC STICKERS");
        // Classic Stickers shows three group pages, and its first page holds two items.
        assertEquals(3, ((android.support.v4.view.ViewPager) kb.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("p1", firstPage(kb).getArguments().getString("pack_id"));
        assertEquals(2, ((RecyclerView) firstPage(kb).getView()).getAdapter().getItemCount());

        kb.findViewById(R.id.buttonPackIcon).performClick();
        Intent list = AppLaunch.nextStarted(kb);
        assertEquals(ActivePackListActivityKB.class.getName(), list.getComponent().getClassName());
        // The list is told which icon to show through the icon extra.
        assertTrue(list.getStringExtra("icon").endsWith("pack_classic_hero.png"));
    }

    @Test
    public void aTurnedPackListKeepsItsRowsAndButtons() throws Exception {
        AppLaunch.launch();
        ActivePackListActivityKB list = Robolectric.buildActivity(ActivePackListActivityKB.class).setup().get();
        Configuration turned = new Configuration(list.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Called on the same instance instead of recreating the activity, so its rows and buttons
        // must still work after the change.
        list.onConfigurationChanged(turned);
        AppLaunch.clickRow(list, "TEXT BUBBLES");
        assertEquals(HomeScreenforKB.class.getName(), AppLaunch.nextStarted(list).getComponent().getClassName());
        list.findViewById(R.id.buttonTeamIcon).performClick();
        assertEquals(AllPackListActivityKB.class.getName(), AppLaunch.nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void aTextArtTapHidesTheBottomBarAndOpensTheEditorForTheKeyboard() throws Exception {
        HomeScreenforKB kb = open("TEXT BUBBLES");
        RecyclerView items = (RecyclerView) firstPage(kb).getView();
        // Measured and laid out so the RecyclerView creates child views; getChildAt(0) needs one
        // to exist.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.getChildAt(0).findViewById(R.id.misStyleTextView).performClick();
        // The bottom bar is hidden as soon as the text art is tapped.
        assertEquals(View.GONE, kb.findViewById(R.id.bottomBar).getVisibility());
        Intent editor = AppLaunch.nextStarted(kb);
        assertEquals(CreateMisActivity.class.getName(), editor.getComponent().getClassName());
        // activity_type is KB when the editor is opened from this screen.
        assertEquals("KB", editor.getStringExtra("activity_type"));
    }
}
