/*
 * Shows a FragmentProfilePage full-screen and without a title bar, inside a frame layout built in
 * code, and slides it down when the user goes back.
 */
package com.welvario.android.swyftapi.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.fragments.FragmentProfilePage;

public class LegalActivity extends FragmentActivity {

    /**
     * The frame is created in code, so it gets this fixed ID for the fragment transaction to
     * target.
     */
    private static final int CONTENT_VIEW_ID = 123;
    Typeface custom_font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            Fragment newFragment =new FragmentProfilePage();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(CONTENT_VIEW_ID, newFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-down animation as this screen closes.
        overridePendingTransition(0, R.anim.slide_in_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
