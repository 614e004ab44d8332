package com.welvario.android.swyftapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvario.android.swyftapi.activities.Splash;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The app's launch through Splash against the stub server, and helpers the tests share. */
public class AppLaunch {

    /** A later launch through Splash against the stub server; returns the intent it starts. */
    public static Intent launch() throws Exception {
        TestServer.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Prefrences.set(context, "APP_VERSION", Util.getAppCurrentVersion(context));
        PreferenceUtil.set(context, "KEY_AGEGATECROSSED", "true");
        return nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
    }

    /**
     * Runs the main looper, moving its clock so that paused frames run too, until the activity
     * starts another one; null when none starts within 30 seconds.
     */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    public static void clickRow(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.packName)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
