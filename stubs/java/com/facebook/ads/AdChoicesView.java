/*
 * Stand-in for the Audience Network "AdChoices" badge shown beside a native ad: a small label.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
