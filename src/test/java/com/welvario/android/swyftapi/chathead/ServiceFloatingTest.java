package com.welvario.android.swyftapi.chathead;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.welvario.android.swyftapi.PacksLaunch;
import com.welvario.android.swyftapi.keyboard.HomeScreenforKB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat head that the launch starts (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class ServiceFloatingTest {

    @Test
    public void theLaunchAddsTheChatHeadWhoseTapOpensTheKeyboardScreen() throws Exception {
        PacksLaunch.launch();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceFloating.class.getName(), started.getComponent().getClassName());

        ServiceController<ServiceFloating> service = Robolectric.buildService(ServiceFloating.class, started).create();
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        View chatHead = views.get(views.size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) chatHead.getLayoutParams()).type);

        chatHead.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreenforKB.class.getName(), opened.getComponent().getClassName());

        service.destroy();
        assertFalse(windows.getViews().contains(chatHead));
    }
}
