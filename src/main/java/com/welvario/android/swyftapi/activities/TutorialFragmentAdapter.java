/*
 * Pager adapter that shows each drawable id of the array as one full-page image, in array order,
 * with the page count equal to the array length. Pages are built through newInstance, which keeps
 * the image id in the fragment's arguments so the page can still find its image when the framework
 * recreates it.
 */
package com.welvario.android.swyftapi.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One tutorial page per image.
 */
public class TutorialFragmentAdapter extends FragmentPagerAdapter {

    private final int[] images;

    public TutorialFragmentAdapter(FragmentManager fm, int[] images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions from 0 to getCount() - 1, so the index stays in range;
        // for an array of 3, pages 0 to 2.
        return TutorialPage.newInstance(images[position]);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    /**
     * A page: its image, centred.
     */
    public static class TutorialPage extends Fragment {
        private static final String KEY_IMAGE = "image";

        /**
         * The image id travels in the arguments because a recreated fragment comes back through
         * the no-argument constructor, without its fields.
         */
        static TutorialPage newInstance(int image) {
            TutorialPage page = new TutorialPage();
            Bundle args = new Bundle();
            args.putInt(KEY_IMAGE, image);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // getArguments is set only when the page was made by newInstance.
            imageView.setImageResource(getArguments().getInt(KEY_IMAGE));
            return imageView;
        }
    }
}
