package com.welvario.android.swyftapi.util;

import android.os.Environment;

/**
 * Fixed values shared by the app.
 */
public class Const {
    /** Folder on external storage where App writes ErrorLog.txt. */
    public static final String savedPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Minions";
}
