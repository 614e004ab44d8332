package com.welvario.android.swyftapi.util;

import android.content.Context;

import com.radiumone.emitter.R1Emitter;

/**
 * Reports app events to the R1 attribution tracker. The tracker itself is not available to this
 * build: R1Emitter is a stand-in (stubs/) that only logs the events.
 */
public class R1Utilities {

    public static void SendShareEvent(Context context) {
        R1Emitter.getInstance().emitEvent("share");
    }
}
