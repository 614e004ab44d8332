/*
 * Launches through Splash into HomeScreen, opens the side menu and taps its items one by one.
 * tap() clicks an item, runs the main looper and returns the activity intent it started. open()
 * checks the target class and builds that activity from the intent so its views can be read. setUp
 * must first drain the intents HomeScreen started on its own, or tap() would return one of those
 * instead of the item's.
 */
package com.welvario.android.swyftapi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvario.android.swyftapi.AppLaunch;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.Feedback;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.activities.LegalActivity;
import com.welvario.android.swyftapi.activities.NewSettings;
import com.welvario.android.swyftapi.activities.TutorialScreen;
import com.welvario.android.swyftapi.activities.WebViewCommon;
import com.welvario.android.swyftapi.util.Prefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's items, tapped in HomeScreen after a launch through Splash. */
@RunWith(RobolectricTestRunner.class)
public class SlidingDrawerFragmentTest {
    private Context context;
    /**
     * Built fresh for each test; every tap's intent is popped from this activity's shadow.
     */
    private HomeScreen home;
    /**
     * Root view of the fragment in menu_frame, from which items are found by id.
     */
    private View menu;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Returns the intent Splash would start next, which must target HomeScreen.
        Intent next = AppLaunch.launch();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        // the trailer icon's first-run pulse never ends; a user who tapped it once sees a still ring
        Prefrences.set(context, "KEY_VIDEOICONCLICKED_FIRSTTIME", "false");
        home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        // Runs work HomeScreen posted during setup before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity pops one intent per call, so this loop empties the queue.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what the home screen started on its own
        }
        // The menu fragment's view is read only after the menu button has been clicked.
        home.findViewById(R.id.menu_button).performClick();
        menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
    }

    /** Taps a menu item and returns the intent it started. */
    private Intent tap(int id) {
        menu.findViewById(id).performClick();
        // Idled so any start the click posted has happened before the intent is popped.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views are filled
        // before they are read.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void shareOpensAChooserWithTheAppsTextAndRateUsTheStore() {
        Intent chooser = tap(R.id.textViewShare);
        // Share wraps the SEND intent in a chooser, so the real intent is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text begins with the app name, a colon and a space, then the tag line, and it must
        // also hold the store link for this package.
        assertTrue(text, text.startsWith(context.getString(R.string.app_name) + ": " + context.getString(R.string.tag_line)));
        assertTrue(text, text.contains("details?id=" + context.getPackageName()));

        Intent rate = tap(R.id.textViewRateUs);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The first choice is the market: URI for this package.
        assertEquals("market://details?id=" + context.getPackageName(), rate.getDataString());
        // without an app store, a browser shows the store's web listing
        String web = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL resolves to an activity; nothing is registered for market:.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // market intent is refused and the item falls back to the web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, tap(R.id.textViewRateUs).getDataString());
    }

    @Test
    public void feedbackLegalTutorialAndSettingsOpenTheirScreens() {
        assertEquals(Feedback.class.getName(), tap(R.id.textViewFeedback).getComponent().getClassName());

        LegalActivity legal = open(LegalActivity.class, tap(R.id.textViewLegal));
        assertEquals(context.getString(R.string.legal_text),
                ((TextView) legal.findViewById(R.id.textViewLegal)).getText().toString());

        Intent tutorial = tap(R.id.textTutorial);
        assertEquals(TutorialScreen.class.getName(), tutorial.getComponent().getClassName());
        // TutorialScreen receives Done as its openText extra on this path.
        assertEquals("Done", tutorial.getStringExtra("openText"));

        Intent settings = tap(R.id.textViewSettings);
        assertEquals(NewSettings.class.getName(), settings.getComponent().getClassName());
        // The from extra is app when settings open from this menu.
        assertEquals("app", settings.getStringExtra("from"));
    }

    @Test
    public void contactUsPoweredByAndVisitSiteOpenTheirPages() {
        WebViewCommon contact = open(WebViewCommon.class, tap(R.id.textViewContactUs));
        // Each WebViewCommon page is checked by its title text and by the last URL its WebView
        // loaded.
        assertEquals("Contact", ((TextView) contact.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("http://keyboard-vendor.example/branded-keyboard/",
                shadowOf((WebView) contact.findViewById(R.id.webView)).getLastLoadedUrl());

        WebViewCommon powered = open(WebViewCommon.class, tap(R.id.textViewPoweredby));
        assertEquals("Contact Us", ((TextView) powered.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("http://keyboard-vendor.example/keyboard-form-submit.php",
                shadowOf((WebView) powered.findViewById(R.id.webView)).getLastLoadedUrl());

        // this build's menu shows Visit site, which opens the site in the browser
        Intent site = tap(R.id.visit_site);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site address comes from the visit_site_url string resource.
        assertEquals(context.getString(R.string.visit_site_url), site.getDataString());
    }
}
