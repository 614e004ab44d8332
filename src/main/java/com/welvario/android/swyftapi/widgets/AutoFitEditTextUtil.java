package com.welvario.android.swyftapi.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.welvario.android.swyftapi.util.Util;

/**
 * Wiring of a MisStaticEditText into its screen.
 */
public class AutoFitEditTextUtil {

    /**
     * A touch on the screen outside the text field closes the keyboard, and the field's text is
     * fitted again to the box the field has once the keyboard is gone.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setNormalization(final Activity activity, View rootView, final MisStaticEditText editText) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideKeyboard(activity);
                editText.fitText();
                return false;
            }
        });
    }
}
