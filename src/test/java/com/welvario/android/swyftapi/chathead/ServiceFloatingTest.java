/*
 * Launches the app and finds the ServiceFloating start it asked for, then creates that service and
 * inspects the overlay view it adds. The checks are that tapping the view starts HomeScreenforKB
 * and that destroying the service removes the view.
 */
package com.welvario.android.swyftapi.chathead;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.welvario.android.swyftapi.AppLaunch;
import com.welvario.android.swyftapi.keyboard.HomeScreenforKB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat head that the launch starts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFloatingTest {

    @Test
    public void theLaunchAddsTheChatHeadWhoseTapOpensTheKeyboardScreen() throws Exception {
        AppLaunch.launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // Started services with no component are skipped until the explicit ServiceFloating intent
        // turns up.
        while (started.getComponent() == null) {
            started = shadowOf(app).getNextStartedService(); // past the Facebook SDK's own
        }
        assertEquals(ServiceFloating.class.getName(), started.getComponent().getClassName());

        // Built from the captured intent so the service sees what the launch sent; only onCreate
        // runs here.
        ServiceController<ServiceFloating> service = Robolectric.buildService(ServiceFloating.class, started).create();
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(android.content.Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // The chat head is taken to be the last view added to the window manager.
        View chatHead = views.get(views.size() - 1);
        // TYPE_APPLICATION_OVERLAY is the window type that draws over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) chatHead.getLayoutParams()).type);

        chatHead.performClick();
        assertEquals(HomeScreenforKB.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
        // destroy() must take the view off the window manager, not just stop the service.
        assertFalse(windows.getViews().contains(chatHead));
    }
}
