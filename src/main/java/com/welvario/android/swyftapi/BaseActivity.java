package com.welvario.android.swyftapi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.welvario.android.swyftapi.fragments.SlidingDrawerFragment;

/**
 * Base of the screens that carry the side menu. The layout a screen sets becomes the content of a
 * DrawerLayout whose drawer, on the start side, holds SlidingDrawerFragment (mFrag).
 */
public class BaseActivity extends FragmentActivity {

    private final int mTitleRes;
    protected SlidingDrawerFragment mFrag;
    private DrawerLayout mDrawerLayout;

    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitleRes);
        // The menu fragment is added now and gets its view once the content is set; after a
        // restart the fragment manager has brought it back already.
        if (savedInstanceState == null) {
            mFrag = new SlidingDrawerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mFrag).commit();
        } else {
            mFrag = (SlidingDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
    }

    /**
     * Puts the screen's layout into the drawer layout's content frame.
     */
    @Override
    public void setContentView(int layoutResID) {
        mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.base_drawer, null);
        ViewGroup contentFrame = mDrawerLayout.findViewById(R.id.content_frame);
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        super.setContentView(mDrawerLayout);
    }

    /**
     * Opens the side menu, or closes it when it is showing.
     */
    public void toggle() {
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public DrawerLayout getSlidingMenu() {
        return mDrawerLayout;
    }
}
