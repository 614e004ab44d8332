/*
 * Shows a swipeable tutorial whose pages are built from drawable ids: two pages on Android 5.0 and
 * above, one on older versions. A Next label advances the ViewPager, and updateTutorialUI swaps it
 * for the Start label on the last page, whose text comes from the "openText" intent extra. Start
 * and Back both open HomeScreen and close the tutorial; only Start sends the intro_completed
 * event.
 */
package com.welvario.android.swyftapi.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.util.KochavaUtilities;
import com.welvario.android.swyftapi.widgets.CirclePageIndicator;

public class TutorialScreen extends FragmentActivity {

    /**
     * Label text for the last page; Splash passes "Start using the app".
     */
    String openText;
    /**
     * The chat head page appears only on Lollipop and above; both arrays end with the welcome
     * page.
     */
    protected static final int[] ICONS_afterLollypop = new int[] {
                      R.drawable.chathead,
                      R.drawable.welcome
    };

    protected static final int[] ICONS_beforeLollypop = new int[] {
            R.drawable.welcome
    };

    ViewPager mPager;
    TutorialFragmentAdapter mAdapter;
    CirclePageIndicator mIndicator;

    TextView textViewStart;
    TextView textViewNext;


    Typeface avenirfont;

    /**
     * Page count for the chosen icon set; the indicator is hidden when there is only one page.
     */
    private int mTutorialPageCount;



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_circles);
        openText = getIntent().getStringExtra("openText");
        avenirfont = Typeface.createFromAsset(getAssets(),"fonts/AvenirLTStd-Book.otf");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager(),ICONS_afterLollypop);
            mTutorialPageCount = ICONS_afterLollypop.length;
        }else{
            mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager(),ICONS_beforeLollypop);
            mTutorialPageCount = ICONS_beforeLollypop.length;
        }
        mPager = findViewById(R.id.pager);
        textViewNext = findViewById(R.id.nextTextView);
        textViewStart = findViewById(R.id.textViewStart);
        textViewStart.setTypeface(avenirfont);
        textViewNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int current = mPager.getCurrentItem();
                // Next is visible only on pages before the last, so current + 1 stays a valid
                // page; for example, on two pages it moves from 0 to 1.
                if (current <= mPager.getAdapter().getCount()  - 1) {
                    mPager.setCurrentItem(current + 1, true);
                }
            }
        });

        textViewStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(),
                        HomeScreen.class);
                startActivity(in);
                finish();
                overridePendingTransition(0,R.anim.slide_in_down);
                KochavaUtilities.SendEvent("intro_completed");

            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Every position goes through updateTutorialUI; the switch has only a default
                // branch.
                switch(position){

                    default:
                        updateTutorialUI(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The adapter must be set before updateTutorialUI runs below, because that method reads
        // the page count from mPager.getAdapter().
        mPager.setAdapter(mAdapter);
        textViewNext.setTypeface(avenirfont);
        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        if(mTutorialPageCount <= 1){
            mIndicator.setVisibility(View.INVISIBLE);
        }
        textViewNext.requestFocus();

        // Called explicitly because onPageSelected does not fire for the initial page. With a
        // single page, 0 equals count - 1, so Start is shown at once and Next is hidden.
        updateTutorialUI(0); //set up the UI for the first page


        //analytics
        Runnable r = new AnalyticsThread(getApplicationContext(),
                "interaction", null,
                AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
                null, null, "viewInstructions");
        new Thread(r).start();//start thread

    }

    private void updateTutorialUI(int position){
        // The last page is index count - 1; for example, with two pages, position 1 shows Start
        // with openText and hides Next.
        if(position == mPager.getAdapter().getCount()-1){
            textViewStart.setVisibility(View.VISIBLE);
            textViewStart.setText(openText);
            textViewNext.setVisibility(View.INVISIBLE);
        } else {
            textViewStart.setVisibility(View.INVISIBLE);
            textViewNext.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // Back also lands on HomeScreen, and super.onBackPressed then finishes this activity, but
        // no intro_completed event is sent.
        Intent intent = new Intent(getApplicationContext(),HomeScreen.class);
        startActivity(intent);
        overridePendingTransition(0, R.anim.slide_in_down);
        super.onBackPressed();

    }



}
