package com.welvario.android.generic.Minions;

import com.facebook.FacebookSdk;
import com.facebook.soloader.SoLoader;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.analytics.AnalyticsUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The application under Robolectric (robolectric.properties names it): App itself, after telling
 * Fresco's native loader that this JVM has no native libraries, which a device has. Robolectric
 * keeps static fields from one test to the next, so each test starts as a new process does: with
 * none of the app's singletons, which would still hold an earlier test's context, an empty
 * analytics queue and no home screen's views.
 */
public class TestApp extends App {

    private static final String[] SINGLETONS = {"com.dorvivio.swyftapisdk.SwyftSDK",
            "com.dorvivio.swyftapisdk.network.ApiNetworkManager", "com.welvario.android.swyftapi.util.GlobalUtil",
            "com.welvario.android.swyftapi.network.MisNetworkManager", "com.welvario.android.swyftapi.db.SwyftDBManager",
            "com.welvario.android.swyftapi.iab.IABManager", "com.google.firebase.appindexing.FirebaseAppIndex",
            "com.radiumone.emitter.R1Emitter"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // the Facebook SDK initializes once a process; it hands the app this test's context
            Field applicationContext = FacebookSdk.class.getDeclaredField("applicationContext");
            applicationContext.setAccessible(true);
            applicationContext.set(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        myDBManager = null;
        AnalyticsUtil.analyticsList.clear();
        HomeScreen.customShareView = null;
        HomeScreen.rootLayout = null;
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
