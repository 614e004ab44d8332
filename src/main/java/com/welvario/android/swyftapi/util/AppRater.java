package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.welvario.android.swyftapi.R;

/**
 * Methods and Util helper class for Share
 */

public class AppRater {

    /**
     * @param context the context which start share this app dialog
     * @param packageName package name of the app desired to share e.q:com.whatsapp
     * @param sharingIntent the sharing intent whose action is sharing
     */
    public static void shareApp(Context context, String packageName, Intent sharingIntent) {

        // A null context makes this a no-op.
        if (context != null) {

            Resources r = context.getResources();
            String APP_TITLE = r.getString(R.string.app_name);//name of app
            String APP_PNAME = context.getPackageName();// package name of the app

            // This changes the intent the caller passed in; the flags, type and extras stay on
            // that object afterwards.
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, APP_TITLE);

            String shareText = context.getString(R.string.app_name);
            shareText = shareText + ": " + context.getString(R.string.tag_line);
            // The text reads "<app_name>: <tag_line>", then a store listing link built from this
            // app's package name, then a blank line.
            shareText += "\nhttps://play.google.com/store/apps/details?id=" + APP_PNAME + "\n\n";

            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            // With a package set, only that app can receive the share. With null, any app that
            // handles plain text can.
            if (packageName != null) {
                //specific app share
                sharingIntent.setPackage(packageName);
            }

            Intent intent = Intent.createChooser(sharingIntent, "Choose one");

            context.startActivity(intent);

        }

    }
}
