/*
 * Application startup that initializes the Facebook SDK and Fresco, installs a crash logger,
 * starts Kochava attribution when it is enabled, and puts stored analytics events back into the
 * queue. The crash logger wraps whatever default handler was already in place. It writes the
 * throwable's text to ErrorLog.txt under Const.savedPath, then passes the same thread and
 * throwable on, so the usual crash handling still runs after logging.
 */
package com.welvario.android.generic.Minions;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.welvario.android.swyftapi.analytics.AnalyticsUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.util.Const;
import com.welvario.android.swyftapi.util.KochavaUtilities;
import com.welvario.android.swyftapi.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

public class App extends Application {

    private SharedPreferences prefs;

    public static SwyftDBManager myDBManager;

    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Fresco.initialize(getApplicationContext());
        // Captured before it is replaced, so the new handler can delegate to it.
        final Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                writeToFile(throwableToString(e));
                exceptionHandler.uncaughtException(thread, e);
            }
        });

        try {
            // Any exception from the check or from attribution setup is printed and swallowed, so
            // startup still reaches the analytics restore.
            if (Util.isKochavaEnabled(getApplicationContext())) {
                // Part of Kochava tracker start tracker code
                KochavaUtilities.KtrackerInitializeAttribution(getApplicationContext(),
                        Util.getKochavaID(getApplicationContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // events stored while offline go back into the queue, to be sent with the next batch
        AnalyticsUtil.restoreAnalyticsInArrayList(getApplicationContext());

    }

    private void writeToFile(String message) {

        File myDir = new File(Const.savedPath);
        myDir.mkdirs();
        File file = new File(myDir, "ErrorLog.txt");

        try {

            // Opened without append, so each crash replaces the file's contents and only the
            // latest report is kept. If the folder could not be created, opening fails and the
            // error is only printed.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.append(message);
            outputStreamWriter.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a text report of class name, message and stack frames, then recurses into the cause:
     * a chain of two throwables yields the inner report after a "Caused By : " prefix. A null
     * throwable gives an empty string.
     */
    protected String throwableToString(Throwable e) {
        if (e == null) return "";
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(os);

        ps.println();
        ps.println("class : " + e.getClass().getName());
        ps.println(e.getMessage());
        for (StackTraceElement ste : e.getStackTrace())
            ps.println(ste);
        Throwable cause = e.getCause();
        if(cause != null){
            String causedBy = throwableToString(cause);
            ps.println("Caused By : " + causedBy);
        }
        // Bytes are decoded with the platform default charset, the same one the PrintStream used
        // to encode them.
        return new String(os.toByteArray());
    }



}
