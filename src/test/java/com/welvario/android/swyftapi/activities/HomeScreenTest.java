/*
 * Exercises HomeScreen after AppLaunch.launch has run Splash against the test server and returned
 * the intent Splash starts. setUp keeps that intent, and launch builds a HomeScreen from it with
 * choreographer frames paused, so animations advance only when a test moves the main looper clock,
 * as settle and page do. Tests drive the screen through clicks, touch events, back presses and new
 * intents. They check pager position, the title, tabs, dialogs and popups, and the intents the
 * screen starts, which AppLaunch.nextStarted collects.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.welvario.android.swyftapi.AppLaunch;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen after a launch through Splash against the stub server. The served
 * packs: "Classic Stickers" (groups Free, Paid, Free_With_Ad; a trailer), then the text-art packs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Context context;
    private Intent launchIntent;
    /**
     * Replaced by launch() in tests that need a second HomeScreen built from the same intent.
     */
    private HomeScreen home;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The intent Splash starts; it is null if none starts within 30 seconds, and then every
        // launch() below builds from a null intent.
        launchIntent = AppLaunch.launch();
        home = launch();
    }

    private HomeScreen launch() {
        // the trailer icon pulses forever: frames run only as a test moves the clock
        ShadowChoreographer.setPaused(true);
        HomeScreen screen = Robolectric.buildActivity(HomeScreen.class, launchIntent).setup().get();
        // Moves the clock 100 ms, so work posted during setup runs while the paused frames stay
        // bounded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** Runs a second of frames; the drag helpers of the panel and the side menu scroll on them. */
    private void settle(View view) {
        // 50 steps of 20 ms make one second of clock. computeScroll after each step lets the view
        // advance the scroller that its drag helper uses.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.pagerTitle)).getText().toString();
    }

    private RecyclerView page() {
        // Lets pending fragment work run, so the current page's fragment has a view before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Picks the fragment with a view whose page_no argument equals the pager's current item.
        // get() throws NoSuchElementException when none matches, and the cast below expects that
        // view to be the RecyclerView.
        View view = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getArguments() != null
                        && f.getArguments().getInt("page_no") == home.getmPager().getCurrentItem())
                .findFirst().get().getView();
        return (RecyclerView) view;
    }

    @Test
    public void showsThePackTitleOneTabPerGroupAndPagesWithTheirAssets() throws Exception {
        assertEquals("CLASSIC STICKERS", title());
        // Sums the group rows of every active pack; the tab layout must show exactly one tab per
        // group across all packs.
        int groups = 0;
        for (Pack pack : DbUtil.getObjectListFromTable(SwyftDBManager.getInstance(context).getActivePacks(), new Pack())) {
            groups += SwyftDBManager.getInstance(context).getGroupByPackId(pack.getId()).getCount();
        }
        assertEquals(groups, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
        // The first page, the first Classic Stickers group, shows two assets.
        assertEquals(2, page().getAdapter().getItemCount());
        home.showRight();
        // After showRight the title is the next pack's, not another Classic Stickers group's.
        assertEquals("TEXT BUBBLES", title());
        RecyclerView mis = page();
        assertEquals(1, mis.getAdapter().getItemCount());
        // a tap on a text-art template opens its type's editor with the asset
        mis.getChildAt(0).findViewById(R.id.misStyleTextView).performClick();
        Intent editor = AppLaunch.nextStarted(home);
        assertEquals(CreateMisActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the tapped asset as a serializable extra; m1 is the one text-art
        // asset on that page.
        assertEquals("m1", ((Asset) editor.getSerializableExtra("assetmodel")).getAssetId());
    }

    @Test
    public void arrowsAndSwipesMoveBetweenPagesAndPacks() {
        home.findViewById(R.id.buttonRight).performClick();
        assertEquals(1, home.getmPager().getCurrentItem());
        View blank = home.findViewById(R.id.blankImage);
        long t = SystemClock.uptimeMillis();
        // A 250 px leftward drag (x 300 to 50) on blankImage within 50 ms goes from page 1 to page
        // 3. Pages 0 to 2 are the three Classic Stickers groups, so page 3 is the first page of
        // TEXT BUBBLES.
        blank.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        blank.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(3, home.getmPager().getCurrentItem());
        assertEquals("TEXT BUBBLES", title());
        // One step back lands on page 2, the last Classic Stickers group, and the title changes
        // back.
        home.findViewById(R.id.buttonLeft).performClick();
        assertEquals(2, home.getmPager().getCurrentItem());
        assertEquals("CLASSIC STICKERS", title());
        blank.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        // A 60 px rightward drag must leave the pager on page 2.
        blank.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 360, 100, 0));
        assertEquals(2, home.getmPager().getCurrentItem());
    }

    @Test
    public void newIntentsKeepOnePageListener() throws Exception {
        // ViewPager's private listener list is read by reflection. Its size after setup must
        // survive two onNewIntent calls unchanged, so handling a new intent must not add another
        // page listener.
        Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        int attached = ((List<?>) listeners.get(home.getmPager())).size();
        home.onNewIntent(new Intent());
        home.onNewIntent(new Intent());
        assertEquals(attached, ((List<?>) listeners.get(home.getmPager())).size());
    }

    @Test
    public void panelExpandsAndBackCollapsesIt() {
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_layout);
        // The panel animates toward the new state, so settle must run before the state and the
        // arrow row are checked.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals(View.VISIBLE, home.findViewById(R.id.arrowLayout).getVisibility());
        // While the panel is expanded, back collapses it instead of finishing the activity.
        home.onBackPressed();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.GONE, home.findViewById(R.id.arrowLayout).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void menuButtonOpensTheSideMenuAndHomeClosesIt() {
        DrawerLayout drawer = home.getSlidingMenu();
        // The drawer opens and closes through its drag helper, so each state is checked only after
        // a second of settled frames.
        home.findViewById(R.id.menu_button).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.textViewHome).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void firstRunOverlayGivesWayToTheR1DisclaimerOnce() {
        // On first run the fullFrame overlay covers the screen. A click hides it and shows the R1
        // disclaimer dialog, and a second HomeScreen built afterwards starts with the overlay
        // already gone.
        View overlay = home.findViewById(R.id.fullFrame);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.r1DialogMessageView).isShown());
        assertEquals(View.GONE, launch().findViewById(R.id.fullFrame).getVisibility());
    }

    @Test
    public void packListIconOpensActivePackListAndTrailerIconOpensTheVideo() throws Exception {
        // new packs are pointed out on the pack-list icon until the list has been opened
        settle(home.getSlidingMenu());
        // The settle above gives the tip popup time to appear. Opening the active pack list must
        // hide it and leave no pack marked untraversed in the stored previous-packs map.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        home.findViewById(R.id.actionBarLogo).performClick();
        assertEquals(ActivePackListActivity.class.getName(), AppLaunch.nextStarted(home).getComponent().getClassName());
        assertFalse(tip.isShowing());
        assertFalse(Util.getPrevPacksFromSharedPref(context).containsValue("untraversed"));
        home.findViewById(R.id.animated_video_icon).performClick();
        Intent video = AppLaunch.nextStarted(home);
        assertEquals(YouTubeActivity.class.getName(), video.getComponent().getClassName());
        // Building the player from the started intent lets the test read the URL its WebView last
        // loaded, which must end with the served trailer's watch id.
        YouTubeActivity player = Robolectric.buildActivity(YouTubeActivity.class, video).setup().get();
        assertTrue(shadowOf(findWebView(player.getWindow().getDecorView())).getLastLoadedUrl()
                .endsWith("watch?v=classic-trailer"));
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void noRetargetedPopUpWhenTheGuidelinesSayNo() {
        // commit writes synchronously, so the flag is stored before launch() reads it.
        // ShadowDialog.reset drops the dialogs from setUp's launch, so the latest dialog can only
        // come from the new one.
        context.getSharedPreferences("SwyftApiSdk", Context.MODE_PRIVATE).edit().putBoolean("IS_RETARGATED", false).commit();
        ShadowDialog.reset();
        home = launch();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown, or when the latest one is not the retargeted pop-up,
        // recognised by its checkboxSelect view.
        assertTrue(latest == null || latest.findViewById(R.id.checkboxSelect) == null);
    }

    @Test
    public void retargetedPopUpRepeatsUntilTicked() {
        // setUp's launch shows the pop-up because the guidelines stored IS_RETARGATED as true, as
        // SwyftSDKTest checks.
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        assertEquals(context.getString(R.string.redirected_string),
                ((TextView) popUp.findViewById(R.id.textView)).getText().toString());
        // Next without the tick opens a second dialog, and closing that one brings the pop-up
        // back. It keeps repeating until the box is ticked.
        popUp.findViewById(R.id.next).performClick();
        Dialog uhOh = ShadowDialog.getLatestDialog();
        assertTrue(uhOh.isShowing());
        uhOh.findViewById(R.id.close).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        ((CheckBox) again.findViewById(R.id.checkboxSelect)).setChecked(true);
        again.findViewById(R.id.next).performClick();
        assertFalse(again.isShowing());
        assertTrue(PreferenceUtil.getBoolean(context, "KEY_IS_REDIRECTED_SELECTED"));
    }

    @Test
    public void freeStickerIsSharedWithItsImageAndPaidStickerIsRefused() throws Exception {
        // The first sticker on page 0 (the Free group) opens customShareView, a static popup that
        // TestApp nulls before each test.
        page().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stickerImage).performClick();
        assertTrue(HomeScreen.customShareView.isShowing());
        HomeScreen.customShareView.getContentView().findViewById(R.id.shareButton).performClick();
        Intent chooser = AppLaunch.nextStarted(home);
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. The streamed file's bytes must
        // equal the server's sticker_1.png, read through a path relative to the working directory.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/sticker_1.png").toPath()),
                Files.readAllBytes(image.toPath()));

        home.onBackPressed();
        settle(home.getSlidingMenu());
        assertFalse(HomeScreen.customShareView.isShowing());

        // Page 1 holds the Paid group in the served order, so sharing its first sticker must be
        // refused with the locked toast.
        home.findViewById(R.id.buttonRight).performClick();
        page().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stickerImage).performClick();
        HomeScreen.customShareView.getContentView().findViewById(R.id.shareButton).performClick();
        assertEquals(context.getString(R.string.sticker_locked), ShadowToast.getTextOfLatestToast());
        settle(home.getSlidingMenu());
        // nextStarted above already took the chooser, so any intent here would come from the
        // refused share.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
