/*
 * Robolectric tests that open the feedback, tutorial, settings and rating activities and check how
 * each answers a tap: the toasts it shows, the activities or services it starts or stops, the
 * preferences it writes and, for feedback, the events that reach the stub server. The feedback
 * check pads the analytics queue so that the feedback event completes a batch, then polls the
 * server for a random marker. The tutorial is reached through Splash once the overlay permission
 * and age gate are settled, so it is built from the intent Splash makes.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvario.android.swyftapi.AppLaunch;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.TestServer;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.analytics.AnalyticsUtil;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's screens, the tutorial and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * The Robolectric application, taken after the stub server has started; every preference and
     * string lookup goes through it.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void feedbackSendsItsTextToTheAnalyticsAndRefusesAnEmptyOne() throws Exception {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        // Empties the queue so the count starts from nothing before the loop below adds its
        // events.
        AnalyticsUtil.analyticsList.clear();
        // While the text box is still empty, the send tap must only show the feedback_empty toast
        // and leave the activity open.
        feedback.findViewById(R.id.textViewSend).performClick();
        assertEquals(context.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // the queue is one event short of a send; the feedback completes it
        for (int i = 1; i < AnalyticsConst.THRESHOLD; i++) {
            new AnalyticsThread(context, "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, "viewTab").run();
        }
        // A random suffix stops events stored by earlier runs on the same server from matching.
        String marker = "great app " + UUID.randomUUID();
        ((EditText) feedback.findViewById(R.id.editTextFeedback)).setText(marker);
        feedback.findViewById(R.id.textViewSend).performClick();
        assertTrue(feedback.isFinishing());
        String events = "";
        // Polls the server every 100 ms for up to 20 seconds and stops as soon as the marker
        // appears; if time runs out, the assertion below fails.
        for (long end = System.currentTimeMillis() + 20000; !events.contains(marker)
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            events = TestServer.get("/events");
        }
        // The assertion expects the quotes around key and value escaped with backslashes, as they
        // are when the feedback is a JSON string nested inside another.
        assertTrue(events.contains("\\\"feedback\\\":\\\"" + marker));
    }

    @Test
    public void tutorialStepsWithNextAndItsLastPageOpensHome() throws Exception {
        // a first run of this version, the age gate passed: Splash opens the tutorial
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceUtil.set(context, "KEY_AGEGATECROSSED", "true");
        // nextStarted gives the intent Splash started, and the tutorial is built from it so it
        // sees the same extras.
        Intent intent = AppLaunch.nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(TutorialScreen.class.getName(), intent.getComponent().getClassName());
        TutorialScreen tutorial = Robolectric.buildActivity(TutorialScreen.class, intent).setup().get();
        TextView next = tutorial.findViewById(R.id.nextTextView);
        TextView start = tutorial.findViewById(R.id.textViewStart);
        // On the first page only Next shows; Start is invisible but still takes its space.
        assertEquals(0, tutorial.mPager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, start.getVisibility());

        next.performClick();
        // Idling the main looper lets the pager's page change run before its position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // One Next tap must reach the last page, at index count − 1; with a two-page adapter that
        // is index 1.
        assertEquals(tutorial.mPager.getAdapter().getCount() - 1, tutorial.mPager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("Start using the app", start.getText().toString());

        // Start must open HomeScreen and close the tutorial.
        start.performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void settingsSwitchStopsAndStartsTheChatHead() {
        // The extra from=app is passed in, as when the app itself opens its settings.
        NewSettings settings = Robolectric.buildActivity(NewSettings.class,
                new Intent(context, NewSettings.class).putExtra("from", "app")).setup().get();
        View chatHead = settings.findViewById(R.id.switchChatHead);

        chatHead.performClick();
        // getBoolean defaults to true here, so only a stored false passes; switching off must also
        // stop ServiceFloating and start nothing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isServiceOn", true));
        assertEquals(ServiceFloating.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        assertNull(nextStartedService(settings));

        chatHead.performClick();
        // The default is now false, so only a stored true passes on the second tap.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isServiceOn", false));
        assertEquals(ServiceFloating.class.getName(), nextStartedService(settings).getComponent().getClassName());
    }

    /** The next service the app started, past those the Facebook SDK starts on its own. */
    private static Intent nextStartedService(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedService();
        // Each call removes an intent from the shadow's queue, so any skipped intents are gone;
        // the loop ends on null once the queue is empty.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(activity).getNextStartedService();
        }
        return started;
    }

    @Test
    public void rateMeOpensFeedbackForTwoStarsAndTheStoreForFive() {
        RateMeNew low = Robolectric.buildActivity(RateMeNew.class).setup().get();
        ((RatingBar) low.findViewById(R.id.ratingBar1)).setRating(2);
        assertEquals(Feedback.class.getName(), shadowOf(low).getNextStartedActivity().getComponent().getClassName());
        assertTrue(low.isFinishing());

        RateMeNew high = Robolectric.buildActivity(RateMeNew.class).setup().get();
        ((RatingBar) high.findViewById(R.id.ratingBar1)).setRating(5);
        Intent store = shadowOf(high).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Five stars must open this package's store page through a market URI, and the prompt
        // closes.
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertTrue(high.isFinishing());
    }
}
