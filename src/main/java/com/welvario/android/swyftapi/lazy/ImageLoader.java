package com.welvario.android.swyftapi.lazy;

import android.content.Context;

/**
 * Image loader the home screen constructs; images themselves are loaded with Glide.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }
}
