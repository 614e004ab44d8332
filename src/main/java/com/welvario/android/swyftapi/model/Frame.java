package com.welvario.android.swyftapi.model;

import android.graphics.Bitmap;

/**
 * One frame of an animated GIF: its image and how long it shows, in milliseconds.
 */
public class Frame {

    private final Bitmap bitmap;
    private final int delay;

    public Frame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDelay() {
        return delay;
    }
}
