/*
 * Runs the main screen: a pager of sticker and MIS pages, one page per group of each active pack,
 * inside a sliding-up panel with tabs, arrows, get-pack buttons, a trailer icon and an optional
 * native ad. onCreate binds views and listeners and then calls onNewIntent, which reloads
 * pagedataList and the parallel fragmentList from the database through doAllCalculation, rebuilds
 * the adapter and picks pageSelectionValue. Swipes, tabs, arrows and the pack-jump gesture all
 * change that shared index, and each change updates the stored clicked pack id, the banner, the
 * purchase buttons and analytics. Billing callbacks unlock the current group by rewriting its type
 * and rebuilding the pages.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.dorvivio.swyftapisdk.util.NetworkUtil;
import com.welvario.android.swyftapi.BaseActivity;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.customviews.AnimatedRingView;
import com.welvario.android.swyftapi.customviews.GuidePopup;
import com.welvario.android.swyftapi.customviews.RingView;
import com.welvario.android.swyftapi.customviews.SweepAndStartAngleAnimation;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.fragments.MISFragment;
import com.welvario.android.swyftapi.fragments.SlidingDrawerFragment;
import com.welvario.android.swyftapi.fragments.StickerFragment;
import com.welvario.android.swyftapi.iab.IABManager;
import com.welvario.android.swyftapi.iab.IABPurchaseStatusNotifier;
import com.welvario.android.swyftapi.iab.IABSetupNotifier;
import com.welvario.android.swyftapi.lazy.ImageLoader;
import com.welvario.android.swyftapi.model.PageData;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.speedcontroller.ViewPagerCustomDuration;
import com.welvario.android.swyftapi.util.AppRater;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the drawer, billing setup, purchase, ad and MIS list callbacks so each reports back
 * here; every callback acts on the page at pageSelectionValue.
 */
public class HomeScreen extends BaseActivity implements SlidingDrawerFragment.StartCommunication,
        IABPurchaseStatusNotifier, IABSetupNotifier,
        AdListener, MISFragment.OnListFragmentInteractionListener, SlidingDrawerFragment.VideoIconOnClickListener {
    private static final String TAG = HomeScreen.class.getSimpleName();
    /**
     * Static so other classes can read the panel; each onCreate overwrites it, so it refers to the
     * panel of the most recently created instance.
     */
    public static SlidingUpPanelLayout rootLayout;
    /**
     * previousPage and logTime back handleMultipleCalls; being static, the tab-impression throttle
     * keeps its state across instances in the same process.
     */
    static int previousPage;
    static long logTime;
    public SensorManager sensorManager;
    /**
     * Starts as COLLAPSED in onCreate and then follows every onPanelStateChanged callback.
     */
    public SlidingUpPanelLayout.PanelState slideState;
    AdChoicesView adChoicesView;
    TableRow adContainer;
    private View view_disable_pack_access;
    private ImageView banner;
    private ImageView banner2;
    private TextView buttonLeft;
    private TextView buttonRight;
    private TextView leftArrorIndicator;
    private TextView rightArrorIndicator;
    private TextView pagerTitle;
    private Typeface custom_font;
    private Typeface avenirfont;
    private LinearLayout pager_indicator;
    private Button menu_button;
    private Button menu_button_pager;
    /**
     * Pack id from the launching intent or, when the intent has none, from preferences;
     * doAllCalculation uses it to pick the starting page.
     */
    private String clickedPackId;
    private ViewPagerCustomDuration mPager;
    /**
     * Kept so that onNewIntent can remove the listener it added earlier before adding a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private PagerAdapter mPagerAdapter;
    private FrameLayout homeRootLayout;
    private boolean isExpanded;
    private boolean isCloseButtonPressed;
    /**
     * pagedataList and fragmentList are parallel: index i of each describes the same group page,
     * and doAllCalculation rebuilds both together.
     */
    private ArrayList<PageData> pagedataList;
    private TextView textViewPagerTitle;
    private ImageLoader imageLoader;
    private NativeAd nativeAd;
    private Button btn_getPack;
    private RelativeLayout toolbarExpanded;
    private Button btnBuyExpanded;
    private FrameLayout mFullFrame;
    /**
     * startX and endX hold the touch-down and touch-up x coordinates, in pixels, of a swipe on
     * blankImage.
     */
    private int startX;
    private int endX;
    private TabLayout tabLayout;
    private ImageView imgConfigurePacks;
    private GuidePopup guidePopup;
    private ArrayList<Fragment> fragmentList;
    private int dotsCount;
    private ImageView[] dots;
    public static CustomShareView customShareView;
    /**
     * Sku of the page last passed to updateGetPackUI while billing is on; showPurchaseDialog buys
     * this sku.
     */
    private String sku;
    private AnimatedRingView mAnimatedRingView;
    private ImageView logoImage;
    private RingView mUnanimatedRingView;
    private View ad_divider;
    private View toolTipAnchor;
    private ImageView actionBarLogo;
    /**
     * Null until the first showNewPackPopup call; afterwards it keeps the last tooltip built,
     * shown or not.
     */
    private SimpleTooltip simpleToolTip;
    private ImageView blankImage;
    /**
     * Index of the current page in pagedataList, fragmentList and the pager; most methods read
     * page data through it, so it has to stay inside the list bounds.
     */
    private int pageSelectionValue;

    public HomeScreen() {
        super(R.string.success);
    }

    /**
     * Loads the pack background at url into banner2 through Util.loadImageByGlide, sized to
     * pack_bg_width by pack_bg_height.
     */
    public void showHideBanner(String url, String groupId) {

        Util.loadImageByGlide(this, url, banner2, "stickers", 0,
                (int) getResources().getDimension(R.dimen.pack_bg_width), (int) getResources().getDimension(R.dimen.pack_bg_height));
    }


    /**
     * Intercept back press to close open dialog or close slide up panel
     */
    @Override
    public void onBackPressed() {
        // An open share popup comes first: a back press then only dismisses it with its animation.
        if (customShareView != null && customShareView.isShowing()) {
            customShareView.sharePopupDismissAnimation();
        } else if (rootLayout != null &&
                (rootLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        || rootLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            // An expanded or anchored panel is collapsed instead of leaving the screen.
            rootLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // Otherwise the launcher is brought forward with a HOME intent, and the default back
            // handling then finishes the activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            super.onBackPressed();
        }
    }

    /**
     * Sizes the pager for the panel's current state: collapsed uses the height from
     * Util.getViewPagerHeightInCollapsedState, any other state fills the parent. The matching
     * toolbar look and the get-pack buttons for the current page follow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (rootLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            int pagerVisibleHeight = Util.getViewPagerHeightInCollapsedState(this);
            mPager.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    pagerVisibleHeight));
            setPannelCollapsedUI();
        } else {
            mPager.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            setPanelExpandedUI();
        }
        updateGetPackUI(pageSelectionValue);

    }

    /**
     * Rebuilds the pages and rebinds listeners for a launch request; onCreate also calls it with
     * an empty intent, so most of the screen setup lives here. doAllCalculation has to run before
     * setAdapter and before any read of pagedataList.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The share-clicked flag is cleared in both preference helpers.
        Prefrences.set(getApplicationContext(), "KEY_SHARE_CLICKED", "false");
        PreferenceUtil.set(getApplicationContext(), "KEY_SHARE_CLICKED", "false");
        // The full-screen first-run frame shows while the stored value still equals the key name
        // itself; tapping it hides the frame and stores "true" under that key with Prefrences.
        if (PreferenceUtil.get(getApplicationContext(), "KEY_HOMEPAGE_APP_FIRSTTIME").equals("KEY_HOMEPAGE_APP_FIRSTTIME")) {
            mFullFrame.setVisibility(View.VISIBLE);
        } else {
            mFullFrame.setVisibility(View.GONE);
        }
        mFullFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFullFrame.setVisibility(View.GONE);
                // The R1 disclaimer appears only on that first tap, and only when the isR1 boolean
                // resource is true.
                if (PreferenceUtil.get(getApplicationContext(), "KEY_HOMEPAGE_APP_FIRSTTIME").equals("KEY_HOMEPAGE_APP_FIRSTTIME") && getResources().getBoolean(R.bool.isR1)) {
                    showR1DisclaimerDialog();
                }
                Prefrences.set(getApplicationContext(), "KEY_HOMEPAGE_APP_FIRSTTIME", "true");
            }
        });
        // An absent extra reads as false, which is always the case for the empty intent sent from
        // onCreate.
        isCloseButtonPressed = intent.getBooleanExtra("isCloseButtonPressed", false);
        clickedPackId = intent.getStringExtra("clickedPackId");
        // Without a pack id extra the last stored id is reused; with one, the id is saved for
        // later launches.
        if (clickedPackId == null) {
            clickedPackId = Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId);
        } else {
            Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, clickedPackId);
        }

        // Coming back through the close button skips the whole rebuild, listener setup included,
        // unless KEY_DATASET_CHANGED is "true"; every other path reloads the pages and clears that
        // flag.
        if (isCloseButtonPressed) {
            if (!Prefrences.get(getApplicationContext(), "KEY_DATASET_CHANGED").equals("true")) {
                return;
            }
            doAllCalculation();
            Prefrences.set(getApplicationContext(), "KEY_DATASET_CHANGED", "false");
        } else {
            doAllCalculation();
            Prefrences.set(getApplicationContext(), "KEY_DATASET_CHANGED", "false");
        }

        // Both menu buttons toggle the sliding menu; setOnClickListener replaces any listener set
        // by an earlier call.
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                getSlidingMenu();
            }
        });


        menu_button_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                getSlidingMenu();
            }
        });



        // mutate gives this drawable its own state, so the tint does not change other users of the
        // menu_icon resource; the one tinted drawable backs both menu buttons.
        Drawable originalDrawable = getResources().getDrawable(R.drawable.menu_icon);
        Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
        wrappedDrawable = wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.theme_secondary_color));
        menu_button.setBackground(wrappedDrawable);
        menu_button_pager.setBackground(wrappedDrawable);
        // The adapter and tabs are rebuilt from the fresh lists before the pager is moved to the
        // selected page.
        setAdapter();

        mPager.setCurrentItem(pageSelectionValue);
        // A failure while showing the selected page, such as indexing an empty pagedataList, is
        // printed and the setup goes on.
        try {
            textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getPackName().toUpperCase());
            showHideBanner(pagedataList.get(pageSelectionValue).getBackgroundUrl(), pagedataList.get(pageSelectionValue).getGroupId());
            showOverlay(pageSelectionValue);
            actionBarLogo.setImageResource(R.drawable.pack_icon);
            imgConfigurePacks.setImageResource(R.drawable.pack_icon);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The pack icon opens ActivePackListActivity, marks every pack that is already in the
        // stored map as traversed (rewriting the map after each match) and hides the new-pack
        // tooltip. Packs missing from the map are not added.
        actionBarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), ActivePackListActivity.class);
                startActivity(in);
                HashMap<String, String> packMap = Util.getPrevPacksFromSharedPref(getApplicationContext());
                Cursor packCursor = SwyftDBManager.getInstance(getApplicationContext()).getAllPacks();
                try {
                    ArrayList<Pack> objectPackListFromTable = DbUtil.getObjectListFromTable(packCursor, new Pack());
                    for (Pack p : objectPackListFromTable) {
                        if (packMap != null && packMap.containsKey(p.getId())) {
                            packMap.put(p.getId(), "traversed");
                            Util.savePacksInSharedPref(getApplicationContext(), packMap);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }

                dismissNewPackPopup();
            }
        });
        // Same behaviour as the action bar logo, for the pack icon that setPanelExpandedUI shows
        // on the expanded toolbar.
        imgConfigurePacks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), ActivePackListActivity.class);
                startActivity(in);
                HashMap<String, String> packMap = Util.getPrevPacksFromSharedPref(getApplicationContext());
                Cursor packCursor = SwyftDBManager.getInstance(getApplicationContext()).getAllPacks();
                try {
                    ArrayList<Pack> objectPackListFromTable = DbUtil.getObjectListFromTable(packCursor, new Pack());
                    for (Pack p : objectPackListFromTable) {
                        if (packMap != null && packMap.containsKey(p.getId())) {
                            packMap.put(p.getId(), "traversed");
                            Util.savePacksInSharedPref(getApplicationContext(), packMap);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                dismissNewPackPopup();
            }
        });

        // The listener of an earlier intent is replaced, not added to.
        mPager.removeOnPageChangeListener(pageChangeListener);
        mPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The new-pack tooltip logic runs only when multiple packs are visible; the
                // tooltip anchors to whichever pack icon is visible, or to null when neither is.
                if (GlobalUtil.getInstance().isMultiPackVisible(HomeScreen.this)) {
                    if (rootLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED && hasUntraversedPack()) {
                        View view = null;
                        if (actionBarLogo.getVisibility() == View.VISIBLE)
                            view = actionBarLogo;
                        else if (imgConfigurePacks.getVisibility() == View.VISIBLE)
                            view = imgConfigurePacks;
                        //mark the selected pack as traversed
                        HashMap<String, String> packMap = Util.getPrevPacksFromSharedPref(getApplicationContext());
                        // Viewing a page marks its pack traversed, and the untraversed check runs
                        // again so the tooltip stays only while some other pack is still unseen.
                        if (packMap != null && packMap.containsKey(pagedataList.get(position).getPackId())
                                && packMap.get(pagedataList.get(position).getPackId()).equals("untraversed")) {
                            packMap.put(pagedataList.get(position).getPackId(), "traversed");
                            Util.savePacksInSharedPref(getApplicationContext(), packMap);
                        }
                        if (rootLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED && hasUntraversedPack()) {
                            showNewPackPopup(view);
                        }

                    } else {
                        dismissNewPackPopup();
                    }
                }


                // Ad-bearing group types start a new native ad load; every other type hides the ad
                // banner.
                if (pagedataList.get(position).getType().equals("Paid_With_Ad") || pagedataList.get(position).getType().equals("Free_With_Ad")) {
                    showAd();
                } else {
                    Util.hideFbAdBanner(adContainer, ad_divider);
                }
                // Decided before the index changes, and used after the UI update to choose whether
                // this selection is sent as a tab impression.
                boolean pushEvent = handleMultipleCalls(position);
                // Storing the pack id on each page change lets a later launch without an extra
                // return to this pack.
                Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, pagedataList.get(position).getPackId());
                pageSelectionValue = position;
                textViewPagerTitle.setText(pagedataList.get(position).getPackName().toUpperCase());
                actionBarLogo.setImageResource(R.drawable.pack_icon);
                imgConfigurePacks.setImageResource(R.drawable.pack_icon);
                showHideBanner(pagedataList.get(pageSelectionValue).getBackgroundUrl(), pagedataList.get(pageSelectionValue).getGroupId());
                showOverlay(pageSelectionValue);

                //trailer
                if (TextUtils.isEmpty(pagedataList.get(pageSelectionValue).getPackVideoUrl())) {
                    disableTrailerFeature();
                } else {
                    enableTrailerFeature();
                }


                if (pushEvent) {
                    Runnable r = new AnalyticsThread(getApplicationContext(),
                            AnalyticsConst.SEND_BATCH_ANALYTICS, "interaction",
                            pagedataList.get(position).getGroupId(), "tabimpression");
                    new Thread(r).start();
                }

                // The get-pack buttons are refreshed last, after showOverlay, so the featured-pack
                // case in updateGetPackUI can override the result.
                updateGetPackUI(position);
                Log.i("ONPageChange selected", "ONPageChange page No" + position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("ONPageChange scrolled", " onPageScrolled page No" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("ONPageChange scrolled", "onPageScrollStateChanged page No" + state);
            }
        });

        // The left arrow steps back one group page, refreshes the title, banner and stored pack
        // id, sends a viewTab event and then moves the pager, whose listener repeats most of these
        // updates.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageSelectionValue > 0) {
                    pageSelectionValue = pageSelectionValue - 1;

                    Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, pagedataList.get(pageSelectionValue).getPackId());
                    textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getPackName().toUpperCase());
                    Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, pagedataList.get(pageSelectionValue).getPackId());
                    textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getPackName().toUpperCase());
                    actionBarLogo.setImageResource(R.drawable.pack_icon);
                    imgConfigurePacks.setImageResource(R.drawable.pack_icon);
                    showHideBanner(pagedataList.get(pageSelectionValue).getBackgroundUrl(), pagedataList.get(pageSelectionValue).getGroupId());


                    Runnable r = new AnalyticsThread(getApplicationContext(),"interaction" , null ,
                            AnalyticsConst.SEND_BATCH_ANALYTICS, pagedataList.get(pageSelectionValue).getAssetType(), "APP",
                            pagedataList.get(pageSelectionValue).getPackName(), pagedataList.get(pageSelectionValue).getPackId(), "viewTab");
                    new Thread(r).start();
                    mPager.setCurrentItem(pageSelectionValue);
                }
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound keeps the index below pagedataList.size(), so on the last page the
                // right arrow does nothing.
                if (pageSelectionValue < pagedataList.size() - 1) {
                    pageSelectionValue = pageSelectionValue + 1;
                    Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, pagedataList.get(pageSelectionValue).getPackId());
                    textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getPackName().toUpperCase());
                    actionBarLogo.setImageResource(R.drawable.pack_icon);
                    imgConfigurePacks.setImageResource(R.drawable.pack_icon);
                    showHideBanner(pagedataList.get(pageSelectionValue).getBackgroundUrl(), pagedataList.get(pageSelectionValue).getGroupId());

                    Runnable r = new AnalyticsThread(getApplicationContext(), "interaction", null ,
                            AnalyticsConst.SEND_BATCH_ANALYTICS, pagedataList.get(pageSelectionValue).getAssetType(), "APP",
                            pagedataList.get(pageSelectionValue).getPackName(), pagedataList.get(pageSelectionValue).getPackId(), "viewTab");
                    new Thread(r).start();
                    mPager.setCurrentItem(pageSelectionValue);
                }
            }
        });

        // Returning false leaves touch handling to the pager itself.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Horizontal swipes on blankImage jump between packs rather than groups. A rightward drag
        // of more than 100 px goes to the previous pack and a leftward one to the next; for
        // example, down at x=40 and up at x=180 gives 140, so showLeft runs, while a drag of 80 px
        // does nothing.
        blankImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("Event", "" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = (int) event.getX();
                        if (endX - startX > 100) {
                            startX = 0;
                            endX = 0;
                            showLeft();
                        } else {
                            if (endX - startX < -100) {
                                startX = 0;
                                endX = 0;
                                showRight();
                            }
                        }
                        break;
                }
                // Returning true for ACTION_DOWN is what makes the view receive the matching
                // ACTION_UP.
                return true;
            }
        });

        // The trailer icon is set for the starting page here, because the page listener covers
        // only selections made after it is attached.
        if (TextUtils.isEmpty(pagedataList.get(pageSelectionValue).getPackVideoUrl())) {
            disableTrailerFeature();
        } else {
            enableTrailerFeature();
        }


        super.onNewIntent(intent);
    }
    /**
     * Shows a non-cancelable dialog that repeats until its checkbox is ticked. With the box
     * ticked, Next records the choice in NetworkUtil and under KEY_IS_REDIRECTED_SELECTED, which
     * stops onCreate from showing it again; with the box unticked, Next switches to the follow-up
     * dialog.
     */
    private void showRetargatedPopUp() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.redirected_pop_up, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(R.string.redirected_string);
        final CheckBox checkBox = view.findViewById(R.id.checkboxSelect);
        Button next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    dialog.dismiss();
                    NetworkUtil.setRetargatedSelected(HomeScreen.this, true);
                    PreferenceUtil.setBoolean(HomeScreen.this, "KEY_IS_REDIRECTED_SELECTED", true);
                } else {
                    dialog.dismiss();
                    showRetargatedOutsideClickPopUp();
                }
            }
        });
    }

    /**
     * The close control is the only way out of this dialog, and it reopens showRetargatedPopUp, so
     * the two dialogs alternate until the checkbox is accepted.
     */
    private void showRetargatedOutsideClickPopUp() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.redirected_uh_oh, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        LinearLayout close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showRetargatedPopUp();
            }
        });
        dialog.show();
    }


    /**
     * Non-cancelable dialog whose Cancel button does nothing beyond the dismissal every
     * AlertDialog button click brings; the message view gets a scrolling movement method so long
     * text can scroll.
     */
    private void showR1DisclaimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_r1, null);
        builder.setView(view).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        TextView messageTextView = view.findViewById(R.id.r1DialogMessageView);
        messageTextView.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Returns whether a page selection should be logged. A different page always counts and
     * records the time; the same page again counts only after at least 10000 ms. The time is
     * refreshed on every same-page call, so hits less than 10 s apart keep being dropped. Example:
     * page 2 at t=0 gives true, page 2 at t=4000 gives false, page 2 at t=15000 gives true (11000
     * ms after t=4000).
     */
    protected boolean handleMultipleCalls(int position) {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - HomeScreen.logTime;
        if (HomeScreen.previousPage != position) {
            HomeScreen.previousPage = position;
            HomeScreen.logTime = currentTime;
            System.out.println("onPageSelected take event");
        } else {
            System.out.println("onPageSelected " + timeDiff);
            if (timeDiff < 10000) {
                System.out.println("onPageSelected dont take event");
                logTime = currentTime;
                result = false;
            } else {
                logTime = currentTime;
                System.out.println("onPageSelected take event");
            }
        }
        return result;

    }

    /**
     * Hides the right arrow on the last page and the left arrow on the first; with a single page
     * both are hidden.
     */
    protected void checkArrowVisibility() {

        if (pageSelectionValue == pagedataList.size() - 1) {
            buttonRight.setVisibility(View.INVISIBLE);
        } else {
            buttonRight.setVisibility(View.VISIBLE);
        }

        if (pageSelectionValue == 0) {
            buttonLeft.setVisibility(View.INVISIBLE);
        } else {
            buttonLeft.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Rebuilds pagedataList and fragmentList from the active packs. For each pack its groups are
     * read, sorted in Group's natural order and added one page each, so the pages of a pack stay
     * contiguous, which showLeft and showRight rely on. A page gets an MISFragment when its pack
     * type matches one of the three MIS strings, ignoring case, and a new StickerFragment
     * otherwise.
     */
    private void doAllCalculation() {
        pagedataList = new ArrayList<PageData>();
        fragmentList = new ArrayList<>();
        Cursor cursorActivePacks = SwyftDBManager.getInstance(getApplicationContext()).getActivePacks();
        try {
            ArrayList<Pack> objectPackListFromTable = DbUtil.getObjectListFromTable(cursorActivePacks, new Pack());
            for (int i = 0; i < objectPackListFromTable.size(); i++) {

                ArrayList<Group> objectListFromTable = null;
                Cursor cursorGroups = SwyftDBManager.getInstance(getApplicationContext()).
                        getGroupByPackId(objectPackListFromTable.get(i).getId());
                objectListFromTable = DbUtil.getObjectListFromTable(cursorGroups, new Group());
                Collections.sort(objectListFromTable);
                for (int j = 0; j < objectListFromTable.size(); j++) {
                    // Each page mixes group fields with fields of its enclosing pack: icon,
                    // background, trailer url and paid type.
                    pagedataList.add(new PageData(objectListFromTable.get(j).getPackId(),
                            objectListFromTable.get(j).getPackName(),
                            objectListFromTable.get(j).getGroupName(),
                            objectPackListFromTable.get(i).getIconUrl(),
                            objectPackListFromTable.get(i).getBackgroundUrl(),
                            objectListFromTable.get(j).getGroupId(),
                            objectListFromTable.get(j).getGroupHeroAssetUrl(),
                            objectListFromTable.get(j).getSKU(),
                            objectListFromTable.get(j).getType(),
                            objectPackListFromTable.get(i).getPackVideoUrl(),
                            objectPackListFromTable.get(i).getPackPaidType()));

                    //find if group is mis group or not
                    if (!objectPackListFromTable.get(i).getPackType().equalsIgnoreCase(getString(R.string.mis))
                            && !objectPackListFromTable.get(i).getPackType().equalsIgnoreCase(getString(R.string.mis_sit))
                            && !objectPackListFromTable.get(i).getPackType().equalsIgnoreCase(getString(R.string.mis_gst))) {
                        fragmentList.add(StickerFragment.create());
                    } else {
                        fragmentList.add(MISFragment.newInstance(1, objectPackListFromTable.get(i).getPackType()));
                    }
                }
            }


            //find out required pack and group position
            if (clickedPackId != null) {
                // Selects the first page whose pack id equals clickedPackId, which is the first
                // group of that pack. If no page matches, the pager starts at the first page.
                pageSelectionValue = 0;
                for (int j = 0; j < pagedataList.size(); j++) {
                    if (clickedPackId.equals(pagedataList.get(j).getPackId())) {
                        pageSelectionValue = j;
                        break;
                    }
                }
            } else {
                pageSelectionValue = 0;
            }
        } catch (InstantiationException e) {
            // After a reflection failure the lists stay as far as they were filled, and
            // pageSelectionValue may keep its earlier value.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The pack cursor is closed after either catch as well as after a normal read.
        if (cursorActivePacks != null) {
            cursorActivePacks.close();
        }


    }

    /**
     * Sets up the window, fonts and views, wires the panel, tab and button listeners, then hands
     * page loading to onNewIntent. The lines after that call read pagedataList at
     * pageSelectionValue, so they need at least one active group.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, because a window rejects feature
        // requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Failures in the sensor lookup or in copying the admin settings are printed and setup
        // continues.
        try {
            sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            //sets the admin activity settings in the global object
            Util.setAdminPreferencesInGlobal(this);
            slideState = SlidingUpPanelLayout.PanelState.COLLAPSED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoader = new ImageLoader(getApplicationContext());
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");
        avenirfont = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");


        setContentView(R.layout.home_activity);

        homeRootLayout = findViewById(R.id.root_layout);
        adContainer = findViewById(R.id.adContainer);
        ad_divider = findViewById(R.id.ad_divider);
        tabLayout = findViewById(R.id.tabLayout);


        // Selecting a tab moves the pager and marks that group's pack traversed; the pager's own
        // listener handles the rest of the page change.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
                updateGroupTraverseStatus(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mFrag.setVideoIconClickListener(this);

        toolbarExpanded = findViewById(R.id.arrowLayout);

        btnBuyExpanded = findViewById(R.id.btn_getPack_expanded);
        imgConfigurePacks = findViewById(R.id.imgConfigurePacks);
        pager_indicator = findViewById(R.id.viewPagerCountDots);
        pager_indicator.setVisibility(View.GONE);
        leftArrorIndicator = findViewById(R.id.leftArrorIndicator);
        rightArrorIndicator = findViewById(R.id.rightArrorIndicator);
        leftArrorIndicator.setVisibility(View.GONE);
        rightArrorIndicator.setVisibility(View.GONE);
        leftArrorIndicator.setTypeface(custom_font);
        rightArrorIndicator.setTypeface(custom_font);
        pagerTitle = findViewById(R.id.pagerTitle);
        logoImage = findViewById(R.id.logoImage);
        pagerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpanded = !isExpanded;
            }
        });

        menu_button_pager = findViewById(R.id.menu_button_pager);
        menu_button_pager.setTypeface(custom_font);

        // rootLayout is static, so this assignment decides what onResume and any other reader of
        // HomeScreen.rootLayout see.
        rootLayout = findViewById(R.id.sliding_layout);
        // Only the toolbar starts a drag of the panel.
        rootLayout.setDragView(rootLayout.findViewById(R.id.toolBar));
        rootLayout.setPanelHeight((int) getResources().getDimension(R.dimen.sliding_panel_height_small));


        Util.hideFbAdBanner(adContainer, ad_divider); // hide fb ad banner
        // While sliding, offsets above 0.75 switch to the expanded toolbar with a full-height
        // pager; smaller offsets use the collapsed look and pager height and hide the tooltip. For
        // example, 0.8 expands and 0.5 collapses.
        rootLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset > 0.75) {
                    setPanelExpandedUI();
                    mPager.setLayoutParams(new LinearLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                } else {
                    int pagerVisibleHeight = Util.getViewPagerHeightInCollapsedState(HomeScreen.this);
                    mPager.setLayoutParams(new LinearLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            pagerVisibleHeight));
                    setPannelCollapsedUI();
                    dismissNewPackPopup();
                }
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
                // Records the new state, picks a toolbar variant for drags that start from either
                // end, and for settled states updates the toolbar and the tooltip, which shows
                // only when collapsed with an untraversed pack.
                slideState = newState;
                if (previousState == SlidingUpPanelLayout.PanelState.EXPANDED &&
                        newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    setDraggingPannelExpandedUI();
                } else if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED
                        && newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    setDraggingPannelCollapsedUI();
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    setPanelExpandedUI();
                    if (GlobalUtil.getInstance().isMultiPackVisible(HomeScreen.this)) {
                        dismissNewPackPopup();
                        dismissNewPackPopup();
                    }
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    setPannelCollapsedUI();
                    if (GlobalUtil.getInstance().isMultiPackVisible(HomeScreen.this)) {
                        if (hasUntraversedPack()) {
                            showNewPackPopup(actionBarLogo);
                        } else {
                            dismissNewPackPopup();
                        }
                    }
                }

                // After any state change the current page's StickerFragment is told to refresh,
                // while MIS pages are left alone; this indexes fragmentList, so the lists must
                // already be built.
                Fragment fragment = fragmentList.get(pageSelectionValue);
                if (fragment instanceof StickerFragment) {
                    StickerFragment stickerfragment = (StickerFragment)fragment;
                    stickerfragment.notifyFragment();
                }
            }
        });
        // Tapping the faded area over the content collapses the panel.
        rootLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        //following view consumes clicks so the packs below it can't be reached.
        view_disable_pack_access = findViewById(R.id.view_disable_pack_access);
        view_disable_pack_access.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );

        banner = findViewById(R.id.banner);
        banner2 = findViewById(R.id.banner2);

        blankImage = findViewById(R.id.blankImage);
        buttonLeft = findViewById(R.id.buttonLeft);
        buttonRight = findViewById(R.id.buttonRight);
        menu_button = findViewById(R.id.menu_button);
        menu_button.setTypeface(custom_font);
        actionBarLogo = findViewById(R.id.actionBarLogo);
        // With multiple packs visible, the pack icon and logo show and the tooltip appears if a
        // pack is still untraversed; otherwise the icon becomes invisible, the logo is gone and
        // the tooltip is dismissed.
        if (GlobalUtil.getInstance().isMultiPackVisible(this)) {
            actionBarLogo.setVisibility(View.VISIBLE);
            if (hasUntraversedPack()) {
                showNewPackPopup(actionBarLogo);
            } else {
                dismissNewPackPopup();
            }
            logoImage.setVisibility(View.VISIBLE);

        } else {
            actionBarLogo.setVisibility(View.INVISIBLE);
            dismissNewPackPopup();

            logoImage.setVisibility(View.GONE);
        }

        mFullFrame = findViewById(R.id.fullFrame);

        buttonLeft.setTypeface(custom_font);
        buttonRight.setTypeface(custom_font);
        textViewPagerTitle = findViewById(R.id.pagerTitle);
        textViewPagerTitle.setTypeface(avenirfont);
        mPager = findViewById(R.id.pager);
        mPager.setScrollDurationFactor(5.0);
        btn_getPack = findViewById(R.id.btn_getPack);
        btn_getPack.setTypeface(custom_font);
        // Both get-pack buttons go through the same unlock flow.
        btn_getPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unlockDialog();
            }
        });
        btnBuyExpanded.setTypeface(custom_font);
        btnBuyExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unlockDialog();
            }
        });

        mAnimatedRingView = findViewById(R.id.animated_video_icon);
        mUnanimatedRingView = findViewById(R.id.unanimated_video_icon);

        // A need_action_bar_logo string of "true" forces the pack icon visible even when multiple
        // packs are not.
        if (getString(R.string.need_action_bar_logo).equals("true"))
            actionBarLogo.setVisibility(View.VISIBLE);


        // On API 21 and above, a dialog asks for usage access when Util reports it is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Util.needPermissionForBlocking(this)) {
                showCustomDialog();
            }
        }

        // The empty intent sends onNewIntent down the full rebuild path and makes it fall back to
        // the stored clicked pack id.
        onNewIntent(new Intent());

        // The starting page may need an ad, since the page listener only reacts to later page
        // changes.
        if (pagedataList.get(pageSelectionValue).getType().equals("Paid_With_Ad") || pagedataList.get(pageSelectionValue).getType().equals("Free_With_Ad"))
            showAd();

        updateGetPackUI(pageSelectionValue);
        // The startSession event is sent on its own thread so the network work stays off the UI
        // thread.
        Runnable startSession = new AnalyticsThread(getApplicationContext(),"interaction", null,
                AnalyticsConst.SEND_BATCH_ANALYTICS, pagedataList.get(pageSelectionValue).getAssetType(), "APP",
                pagedataList.get(pageSelectionValue).getPackName(), pagedataList.get(pageSelectionValue).getPackId(), "startSession");
        new Thread(startSession).start();

        if (GlobalUtil.getInstance().isAppIndexable(getApplicationContext())) {
            Util.indexPacksAndAssets();
        }

        //check for retargeted pop up
        SharedPreferences sharedPref = getSharedPreferences("SwyftApiSdk", MODE_PRIVATE);
        // The retargeting prompt shows only when the SwyftApiSdk preferences file has
        // IS_RETARGATED set and the user has not yet accepted the prompt.
        if (sharedPref != null){
            boolean isRetargated = sharedPref.getBoolean("IS_RETARGATED", false);
            if(isRetargated) {
                boolean isSelected = PreferenceUtil.getBoolean(this, "KEY_IS_REDIRECTED_SELECTED");
                if (!isSelected) {
                    showRetargatedPopUp();
                }
            }
        }
    }

    /**
     * Hides the whole video icon container when the current pack has no trailer url.
     */
    private void disableTrailerFeature() {
        FrameLayout video_icon_container = findViewById(R.id.vide_icon_container);
        AnimatedRingView view = findViewById(R.id.animated_video_icon);
        video_icon_container.setVisibility(View.GONE);
    }

    /**
     * Toolbar for a drag that starts from the expanded panel: the expanded toolbar stays, the menu
     * button shows, and the expanded buy button appears only if it was hidden and the group type
     * is neither Free nor Free_With_Ad.
     */
    private void setDraggingPannelExpandedUI() {
        if (GlobalUtil.getInstance().isMultiPackVisible(this)) {
            actionBarLogo.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.VISIBLE);
            imgConfigurePacks.setVisibility(View.VISIBLE);
        } else {
            actionBarLogo.setVisibility(View.INVISIBLE);
            logoImage.setVisibility(View.GONE);
            imgConfigurePacks.setVisibility(View.GONE);
        }
        menu_button.setVisibility(View.VISIBLE);
        if (toolbarExpanded.getVisibility() == View.GONE) {
            toolbarExpanded.setVisibility(View.VISIBLE);
        }
        if (btnBuyExpanded.getVisibility() == View.GONE) {
            if (pagedataList.get(pageSelectionValue).getType().equals("Free") || pagedataList.get(pageSelectionValue).getType().equals("Free_With_Ad"))
                btnBuyExpanded.setVisibility(View.GONE);
            else {
                btnBuyExpanded.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Toolbar for a drag that starts from the collapsed panel: controls that belong only to the
     * expanded state hide and the menu button shows.
     */
    private void setDraggingPannelCollapsedUI() {
        if (toolbarExpanded.getVisibility() == View.VISIBLE) {
            toolbarExpanded.setVisibility(View.GONE);
        }
        if (btnBuyExpanded.getVisibility() == View.VISIBLE) {
            btnBuyExpanded.setVisibility(View.GONE);
        }
        imgConfigurePacks.setVisibility(View.GONE);
        if (GlobalUtil.getInstance().isMultiPackVisible(this)) {
            actionBarLogo.setVisibility(View.VISIBLE);
        } else {
            actionBarLogo.setVisibility(View.INVISIBLE);
        }

        menu_button.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.GONE);
    }

    /**
     * Expanded toolbar. The buy button is reconsidered only when it is hidden and billing is on;
     * it stays hidden when both the group type and the pack paid type contain Free or free.
     * Otherwise its label asks for the pack when the group is free and for the group when it is
     * not; for example, a Paid group in a Free pack gets the group label.
     */
    private void setPanelExpandedUI() {
        rootLayout.setDragView(rootLayout.findViewById(R.id.toolBar));
        if (toolbarExpanded.getVisibility() == View.GONE) {
            toolbarExpanded.setVisibility(View.VISIBLE);
        }
        if (btnBuyExpanded.getVisibility() == View.GONE && GlobalUtil.getInstance().isInAppBilling(getApplicationContext())) {
            boolean isGroupFree = (pagedataList.get(pageSelectionValue).getType().contains("Free")
                    || pagedataList.get(pageSelectionValue).getType().contains("free")) ? true : false;
            boolean isPackFree = (pagedataList.get(pageSelectionValue).getPackPaidType().contains("Free")
                    || pagedataList.get(pageSelectionValue).getPackPaidType().contains("free")) ? true : false;
            if (isGroupFree && isPackFree)
                btnBuyExpanded.setVisibility(View.GONE);
            else {
                btnBuyExpanded.setVisibility(View.VISIBLE);
                btnBuyExpanded.setText(isGroupFree ? getString(R.string.get_pack_btn_text)
                        : getString(R.string.get_group_btn_text));
            }
        }

        if (GlobalUtil.getInstance().isMultiPackVisible(this)) {
            imgConfigurePacks.setVisibility(View.VISIBLE);
        } else {
            imgConfigurePacks.setVisibility(View.GONE);
        }
        // The pack icon and menu button give way to the expanded toolbar in this state.
        actionBarLogo.setVisibility(View.INVISIBLE);
        menu_button.setVisibility(View.INVISIBLE);
        logoImage.setVisibility(View.GONE);
    }

    /**
     * Collapsed toolbar: controls that belong only to the expanded state hide, the menu button
     * shows, and the pack icon follows multi-pack visibility.
     */
    private void setPannelCollapsedUI() {
        rootLayout.setDragView(rootLayout.findViewById(R.id.toolBar));
        if (toolbarExpanded.getVisibility() == View.VISIBLE) {
            toolbarExpanded.setVisibility(View.GONE);
        }
        if (btnBuyExpanded.getVisibility() == View.VISIBLE) {
            btnBuyExpanded.setVisibility(View.GONE);
        }


        imgConfigurePacks.setVisibility(View.GONE);
        if (GlobalUtil.getInstance().isMultiPackVisible(this)) {
            actionBarLogo.setVisibility(View.VISIBLE);
        } else {
            actionBarLogo.setVisibility(View.INVISIBLE);
        }

        menu_button.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.GONE);
    }

    /**
     * Dialog whose OK text opens the system usage access settings and then closes the dialog.
     */
    private void showCustomDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.access_dialog);
        TextView textViewOK = dialog.findViewById(R.id.textViewOK);
        TextView textView1 = dialog.findViewById(R.id.textView1);

        TextView heading = dialog.findViewById(R.id.heading);
        heading.setTypeface(avenirfont);
        textViewOK.setTypeface(avenirfont);
        textView1.setTypeface(avenirfont);

        textViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * A failed ad load hides the ad area.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        Util.hideFbAdBanner(adContainer, ad_divider);
    }

    @Override
    public void onAdLoaded(Ad ad) {

        // Callbacks for any ad other than the one most recently created by showAd are ignored, so
        // a slow earlier load cannot replace a newer one.
        if (nativeAd == null || nativeAd != ad) {
            return;
        }

        // Unregister views from the former ad
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        try {
            Util.inflateAd(this, nativeAd, adContainer, adChoicesView);
            // The page type is checked again because the user may have changed page during the
            // load.
            if (pagedataList.get(pageSelectionValue).getType().equals("Paid_With_Ad") || pagedataList.get(pageSelectionValue).getType().equals("Free_With_Ad"))
                Util.showFbAdBanner(adContainer, null);
            else
                Util.hideFbAdBanner(adContainer, ad_divider);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Starts an asynchronous native ad request for the placement id, with results arriving in
     * onAdLoaded or onError. Each call replaces nativeAd, which is how onAdLoaded tells stale
     * responses apart.
     */
    public void showAd() {
        nativeAd = new NativeAd(this, getString(R.string.PLACEMENT_ID));
        nativeAd.setAdListener(this);
        // Registers the listed device ids as ad test devices before the load starts.
        AdSettings.addTestDevice("15231864f7f096849ba16e935a300a27");
        AdSettings.addTestDevice("a5bf651506a60c0a22ec98d70d4d00fe");
        AdSettings.addTestDevice("6edd783a9acc4da6ae6a56570dcb2e61");
        AdSettings.addTestDevice("da462faac53e42192409c5579c61187f");
        AdSettings.addTestDevice("6e95aca0af55c8537310bb2b3652f7e8");
        AdSettings.addTestDevice("c4cbb5d2cc465be47878080640e740d1");
        AdSettings.addTestDevice("29128d5b077fe590e9ebae8f272ab49e");
        AdSettings.addTestDevice("fa2efa1863f556daa9cab2cf793b60dc");
        AdSettings.addTestDevice("1d4f8408698d31541624b8f255f3db93");
        AdSettings.addTestDevice("39fe16a3a0cdfec0c5c5a4ce12e80fda");
        AdSettings.addTestDevice("81caa343fde3e43aae65482e196c9ac7");
        AdSettings.addTestDevice("f480f29f9825508b1aa56ff5726d5467");
        nativeAd.loadAd();
    }

    /**
     * Opens the MIS editor that matches the pack type for the tapped asset, with a shared-element
     * transition from the tapped view. A snapshot of the current screen is stored in GlobalUtil
     * first as the editor's background.
     */
    @Override
    public void onListFragmentInteraction(String mis, View v, Asset item) {

        homeRootLayout.setDrawingCacheEnabled(true);
        //  Creates a copy of the Bitmap from the drawing cache
        Bitmap background = Bitmap.createBitmap(homeRootLayout.getDrawingCache());
        homeRootLayout.setDrawingCacheEnabled(false);  // clear drawing cache
        // The stored bitmap survives after the cache is cleared because it is a separate copy.
        GlobalUtil.getInstance().setHomeBackground(background);

        Intent intent;
        // mis opens CreateMisActivity, mis_sit opens MisStaticTextActivity, and any other value
        // opens MisGifTextActivity.
        if (mis.equalsIgnoreCase(getString(R.string.mis))) {
            intent = new Intent(this, CreateMisActivity.class);
        } else if (mis.equalsIgnoreCase(getString(R.string.mis_sit))) {
            intent = new Intent(this, MisStaticTextActivity.class);
        } else {
            intent = new Intent(this, MisGifTextActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("assetmodel", item);
        bundle.putString("activity_type", "APP");
        intent.putExtras(bundle);

        String transitionName = getString(R.string.transition_string);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, v, transitionName);

        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /**
     * Drawer callback that plays the current pack's trailer; the url stays empty when pagedataList
     * or its current entry is null.
     */
    @Override
    public void showYouTubeVideo() {
        String packVideoUrl = "";
        if (pagedataList != null && pagedataList.get(pageSelectionValue) != null) {
            packVideoUrl = pagedataList.get(pageSelectionValue).getPackVideoUrl();
        }
        Intent intent = new Intent(this, YouTubeActivity.class);
        intent.putExtra("VideoUrl", packVideoUrl);
        startActivity(intent);
    }

    /**
     * Any drawer message only toggles the sliding menu; the message text is not read.
     */
    @Override
    public void setComm(String msg) {
        toggle();
    }

    /**
     * Calls IABManager.nullifyReferences and sends an endSession event for the current page on a
     * new thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IABManager.getInstance().nullifyReferences();

        Runnable endSession = new AnalyticsThread(getApplicationContext(),"interaction",  null,
                AnalyticsConst.SEND_BATCH_ANALYTICS, pagedataList.get(pageSelectionValue).getAssetType(), "APP",
                pagedataList.get(pageSelectionValue).getPackName(), pagedataList.get(pageSelectionValue).getPackId(), "endSession");
        new Thread(endSession).start();
    }

    /**
     * The share popup is dismissed on pause; any exception from that call, including one from an
     * unset customShareView, is printed and ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            customShareView.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps to the first page of the previous pack, relying on the pages of a pack being
     * contiguous. Example with pack ids [A, A, B, B, B] at index 3: the first loop stops at index
     * 1, the nearest A, and the second loop walks back to index 0. If every earlier page belongs
     * to the current pack, the first loop leaves the index where it was.
     */
    public void showLeft() {
        if (pageSelectionValue > 0) {
            String packId = pagedataList.get(pageSelectionValue).getPackId();
            String previousPackId = new String();
            for (int i = pageSelectionValue - 1; i >= 0; i--) {
                if (!packId.equals(pagedataList.get(i).getPackId())) {
                    previousPackId = pagedataList.get(i).getPackId();
                    pageSelectionValue = i;
                    break;
                }
            }

            // move to the first page of the previous pack
            for (int i = pageSelectionValue; i >= 0 && pagedataList.get(i).getPackId().equals(previousPackId); i--) {
                pageSelectionValue = i;
            }
            // The stored pack id, title, banner, pager and get-pack buttons then follow the new
            // index.
            Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, pagedataList.get(pageSelectionValue).getPackId());
            textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getPackName().toUpperCase());
            actionBarLogo.setImageResource(R.drawable.pack_icon);
            imgConfigurePacks.setImageResource(R.drawable.pack_icon);
            showHideBanner(pagedataList.get(pageSelectionValue).getBackgroundUrl(), pagedataList.get(pageSelectionValue).getGroupId());
            mPager.setCurrentItem(pageSelectionValue);
            updateGetPackUI(pageSelectionValue);
        }
    }

    /**
     * Jumps to the first page of the next pack: with pack ids [A, A, B, B, C] at index 0, the loop
     * stops at index 2. On the last pack the loop finds nothing and the index stays put.
     */
    public void showRight() {
        if (pageSelectionValue < pagedataList.size() - 1) {
            String packId = pagedataList.get(pageSelectionValue).getPackId();
            for (int i = pageSelectionValue + 1; i < pagedataList.size(); i++) {
                if (!packId.equals(pagedataList.get(i).getPackId())) {
                    pageSelectionValue = i;
                    Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, pagedataList.get(pageSelectionValue).getPackId());
                    textViewPagerTitle.setText(pagedataList.get(pageSelectionValue).getPackName().toUpperCase());
                    actionBarLogo.setImageResource(R.drawable.pack_icon);
                    imgConfigurePacks.setImageResource(R.drawable.pack_icon);
                    showHideBanner(pagedataList.get(pageSelectionValue).getBackgroundUrl(), pagedataList.get(pageSelectionValue).getGroupId());
                    mPager.setCurrentItem(pageSelectionValue);
                    break;
                }
            }
            // Runs even when no later pack was found, refreshing the buttons for the unchanged
            // page.
            updateGetPackUI(pageSelectionValue);
        }

    }

    /**
     * Sends a playVideo event on its own thread, then opens YouTubeActivity with the current
     * pack's trailer url.
     */
    private void playTrailer() {
        Runnable r = new AnalyticsThread(this,"playVideo", null , AnalyticsConst.SEND_BATCH_ANALYTICS,
                null, "APP", null, null, null);
        new Thread(r).start();
        String packVideoUrl = "";
        if (pagedataList != null && pagedataList.get(pageSelectionValue) != null) {
            packVideoUrl = pagedataList.get(pageSelectionValue).getPackVideoUrl();
        }
        Intent intent = new Intent(HomeScreen.this, YouTubeActivity.class);
        intent.putExtra("VideoUrl", packVideoUrl);
        startActivity(intent);

    }

    /**
     * Shows the video icon. While KEY_VIDEOICONCLICKED_FIRSTTIME still holds its own name, the
     * animated ring plays an endless scale-and-sweep animation; otherwise only the static ring
     * shows.
     */
    private void enableTrailerFeature() {

        FrameLayout video_icon_container = findViewById(R.id.vide_icon_container);
        video_icon_container.setVisibility(View.VISIBLE);
        mAnimatedRingView.setVisibility(View.VISIBLE);
        mUnanimatedRingView.setVisibility(View.VISIBLE);

        if (Prefrences.get(this, "KEY_VIDEOICONCLICKED_FIRSTTIME").equals("KEY_VIDEOICONCLICKED_FIRSTTIME")) {
            mAnimatedRingView.setVisibility(View.VISIBLE);
            mUnanimatedRingView.setVisibility(View.GONE);
            AnimationSet animationSet = new AnimationSet(false);

            // Scales from 1.0 to 1.2 around the view's centre over 1200 ms and repeats in reverse,
            // so one grow-and-shrink cycle takes 2400 ms.
            ScaleAnimation scale_anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scale_anim.setDuration(1200);
            scale_anim.setRepeatCount(Animation.INFINITE);
            scale_anim.setRepeatMode(Animation.REVERSE);

            SweepAndStartAngleAnimation anim = new SweepAndStartAngleAnimation(mAnimatedRingView);
            anim.setRepeatCount(Animation.INFINITE);
            animationSet.addAnimation(scale_anim);
            animationSet.addAnimation(anim);
            mAnimatedRingView.startAnimation(animationSet);
        } else {
            mAnimatedRingView.setVisibility(View.GONE);
            mUnanimatedRingView.setVisibility(View.VISIBLE);

        }
        // The first click on the animated ring stores "false" under the key, stops the animation,
        // swaps in the static ring and plays the trailer; later clicks reach the static ring
        // instead.
        mAnimatedRingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefrences.set(HomeScreen.this, "KEY_VIDEOICONCLICKED_FIRSTTIME", "false");
                mAnimatedRingView.clearAnimation();
                mAnimatedRingView.setVisibility(View.GONE);
                mUnanimatedRingView.setVisibility(View.VISIBLE);
                playTrailer();
            }
        });
        mUnanimatedRingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTrailer();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Billing setup callback. It records the currency code of the sku_registered product, or
     * "DEFAULT" when that product has no details, and then handles the current page's sku.
     */
    @Override
    public void successIAB() {
        IABManager.getInstance().setContext(this); // the Activity to be passed at purchase time
        if (IABManager.getInstance().getInventory().getSkuDetails(getString(R.string.sku_registered)) != null) {
            GlobalUtil.getInstance().setmCurrencyCode(IABManager.getInstance().getInventory().getSkuDetails(getString(R.string.sku_registered)).getCurrencyCode());
        } else {
            GlobalUtil.getInstance().setmCurrencyCode("DEFAULT");
        }

        if (IABManager.getInstance().getInventory().getSkuDetails(pagedataList.get(pageSelectionValue).getSku()) != null) {
            if (IABManager.getInstance().getInventory().getPurchase(pagedataList.get(pageSelectionValue).getSku()) != null) {
                // Purchase states 0 and 2 count as already owned and unlock the group at once; any
                // other recorded state, or no purchase at all, opens the purchase dialog when the
                // network is up.
                if (IABManager.getInstance().getInventory().getPurchase(pagedataList.get(pageSelectionValue).getSku()).
                        getPurchaseState() == 0
                        || IABManager.getInstance().getInventory().getPurchase(pagedataList.get(pageSelectionValue).
                        getSku()).getPurchaseState() == 2) {
                    Toast.makeText(getApplicationContext(), "Pack already owned", Toast.LENGTH_SHORT).show();
                    Util.setFirstTimeOpened(this, false);
                    unpackAssets(pageSelectionValue);
                } else {
                    if (Util.isNetworkAvailable(getApplicationContext()))
                        IABManager.getInstance().purchaseDialog(this, pagedataList.get(pageSelectionValue).getSku(),
                                "iab");
                    else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (Util.isNetworkAvailable(getApplicationContext()))
                    IABManager.getInstance().purchaseDialog(this, pagedataList.get(pageSelectionValue).getSku(), "iab");
                else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // A sku without details shows the unavailable dialog unless test_sku is "none".
            if (!getResources().getString(R.string.test_sku).equals("none")) {
                IABManager.getInstance().skuNotAvailableDialog(this, "iab");
            }
        }
        //index packs and assets
        if (GlobalUtil.getInstance().isAppIndexable(getApplicationContext())) {
            Util.indexPacksAndAssets();
        }
    }

    @Override
    public void failIAB() {
        IABManager.getInstance().complain("Oops! Something went wrong. Please try again.");
    }

    /**
     * Runs on the UI thread because the toast and the page rebuild in unpackAssets touch views.
     */
    @Override
    public void successPurchase() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Pack Unlocked Successfully.", Toast.LENGTH_LONG).show();
                Util.setFirstTimeOpened(HomeScreen.this, false);
                unpackAssets(pageSelectionValue);
            }
        });
    }

    /**
     * A failed purchase sets the first-time flag back to true, which updateGetPackUI reads for the
     * featured pack.
     */
    @Override
    public void failPurchase(String errorMessage) {
        Util.setFirstTimeOpened(this, true);
        IABManager.getInstance().complainPurchaseFailure(errorMessage);
    }

    /**
     * Billing results must reach the helper first; anything it does not handle goes to the default
     * handling, and nothing at all happens while the helper is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (IABManager.getInstance().getmHelper() == null)
            return;

        // Pass on the activity result to the helper for handling
        if (!IABManager.getInstance().getmHelper().handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so handle it here
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("onActivity", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Unlocks one group after a purchase. It finds the group by id among the pack's groups, turns
     * Paid into Free and Paid_With_Ad into Free_With_Ad, and saves the type to the database,
     * PreferenceUtil and GlobalUtil; other types are saved unchanged. Pages and adapter are then
     * rebuilt; only the first match is handled and exceptions are printed.
     */
    private void unpackAssets(int position) {
        SwyftDBManager dbManager;
        dbManager = SwyftDBManager.getInstance(HomeScreen.this);
        ArrayList<Group> objectListFromTable;
        // The pack id is read at pageSelectionValue and the group id at position; every caller in
        // this class passes pageSelectionValue, so both refer to the same page.
        Cursor cursorGroups = SwyftDBManager.getInstance(getApplicationContext()).getGroupByPackId(pagedataList.get(pageSelectionValue).getPackId());
        try {
            objectListFromTable = DbUtil.getObjectListFromTable(cursorGroups, new Group());
            for (Group object : objectListFromTable) {
                if (object.getGroupId().equals(pagedataList.get(position).getGroupId())) {

                    if (object.getType().equals("Paid")) {
                        object.setType("Free");
                    } else if (object.getType().equals("Paid_With_Ad")) {
                        object.setType("Free_With_Ad");
                    }

                    Runnable r = new AnalyticsThread(getApplicationContext(),"downloadPack",
                            null , AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", object.getGroupName(), object.getGroupId(), null);
                    new Thread(r).start();

                    dbManager.updateGroup(object);

                    PreferenceUtil.set(getApplicationContext(), object.getGroupId(), object.getType());
                    GlobalUtil.getInstance().savePackLockStatus(getApplicationContext(), object.getGroupId(), object.getType());

                    // The rebuild re-reads the database so the new type shows; the selection
                    // returns to the first page of the pack in the clickedPackId field, which need
                    // not be the page just unlocked.
                    doAllCalculation();
                    setAdapter();
                    return;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt fragments of fragmentList by position, so its count and order follow
     * doAllCalculation.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Tab titles are the asset type in upper case, although setAdapter replaces each tab with
         * a custom view.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return pagedataList.get(position).getAssetType().toUpperCase();
        }

        @Override
        public Fragment getItem(int position) {
            // No fragment is created here: the instance at position is returned with that page's
            // identifiers written into its arguments, and arguments already present, such as those
            // from MISFragment.newInstance, are kept.
            Fragment returnFragment = fragmentList.get(position);
            Bundle args = returnFragment.getArguments();
            if (args == null)
                args = new Bundle();
            args.putInt("page_no", position);
            args.putString("pack_id", pagedataList.get(position).getPackId());
            args.putString("pack_name", pagedataList.get(position).getPackName());
            args.putString("asset_type", pagedataList.get(position).getAssetType());
            args.putString("group_id", pagedataList.get(position).getGroupId());
            args.putString("activity_type", "APP");
            args.putString("sku", pagedataList.get(position).getSku());
            args.putString("type", pagedataList.get(position).getType());
            returnFragment.setArguments(args);
            return returnFragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Installs a new adapter, lets TabLayout build one tab per page, then replaces each tab's view
     * with custom_tab. The tab loop indexes pagedataList, whose size matches the tab count because
     * getCount uses the parallel fragmentList.
     */
    public void setAdapter() {
        mPagerAdapter = new HomeScreen.ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(mPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            ImageView groupImageTab = tab.findViewById(R.id.imageView);
            TextView textView = tab.findViewById(R.id.textView);
            // A null hero url shows the asset type as text, "mis" shows the bundled MIS icon, and
            // any other url is loaded through Glide at tab icon size, with the app icon as
            // placeholder and error image.
            if (pagedataList.get(i).getGroupHeroAssetUrl() != null) {
                if (!pagedataList.get(i).getGroupHeroAssetUrl().equalsIgnoreCase("mis")) {
                    textView.setVisibility(View.GONE);
                    Glide.with(this).load(pagedataList.get(i).getGroupHeroAssetUrl()).
                            thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.icon)
                            .error(R.drawable.icon).override((int) getResources().getDimension(R.dimen.tab_icon_width),
                            (int) getResources().getDimension(R.dimen.tab_icon_height)).fitCenter().into(groupImageTab);
                } else
                    groupImageTab.setBackgroundResource(R.drawable.mis_group_icon);
            } else {
                groupImageTab.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(pagedataList.get(i).getAssetType()))
                    textView.setText(pagedataList.get(i).getAssetType().toUpperCase());
            }
            tabLayout.getTabAt(i).setCustomView(tab);
        }
        mPager.setCurrentItem(pageSelectionValue);
        // A tab impression is sent for the starting page, since the page listener covers only
        // later changes.
        Runnable r = new AnalyticsThread(getApplicationContext(),
                AnalyticsConst.SEND_BATCH_ANALYTICS, "interaction",
                pagedataList.get(pageSelectionValue).getGroupId(), "tabimpression");
        new Thread(r).start();

        updateGroupTraverseStatus(pageSelectionValue);
        updateGetPackUI(pageSelectionValue);
    }

    /**
     * Changes the pack of that page from "untraversed" to "traversed" in the stored map; packs
     * missing from the map or already traversed are left alone.
     */
    private void updateGroupTraverseStatus(int groupPos) {
        HashMap<String, String> packMap = Util.getPrevPacksFromSharedPref(getApplicationContext());
        //mark the pack of this group as traversed
        if (packMap != null && packMap.containsKey(pagedataList.get(groupPos).getPackId())
                && packMap.get(pagedataList.get(groupPos).getPackId()).equals("untraversed")) {
            packMap.put(pagedataList.get(groupPos).getPackId(), "traversed");
            Util.savePacksInSharedPref(getApplicationContext(), packMap);
        }
    }

    /**
     * Sets the get-pack buttons for a page that has a sku; a page without one leaves them as they
     * were. With billing on, the featured pack on first use gets the button directly, labelled by
     * whether its pack paid type contains Free; every other case goes through showOverlay, and the
     * sku is kept for showPurchaseDialog. With billing off both buttons hide.
     */
    private void updateGetPackUI(int position) {
        if (pagedataList.get(position).getSku() != null) {
            if (GlobalUtil.getInstance().isInAppBilling(getApplicationContext())) {
                if (GlobalUtil.getInstance().isFeaturedInAppBilling()) {
                    if (pagedataList.get(position).getSku().equals(getString(R.string.featured_pack_name))) {
                        if (Util.isFirstTime(this)) {
                            enableGetPackUI(pagedataList.get(position).getPackPaidType().contains("Free") ||
                                    pagedataList.get(position).getPackPaidType().contains("free"));
                        } else {
                            showOverlay(position);
                        }
                    } else {
                        showOverlay(position);
                    }
                } else {
                    showOverlay(position);
                }
                sku = pagedataList.get(position).getSku();
            } else { // hide get pack UI if in-app billing is off
                disableGetPackUI();
            }
        }
    }

    /**
     * Shows the collapsed get-pack button, and the expanded one only while the panel is expanded;
     * true picks the get_pack_btn_text label and false the get_group_btn_text label.
     */
    private void enableGetPackUI(boolean isPackLevelPaid) {
        btn_getPack.setVisibility(View.VISIBLE);
        btn_getPack.setText(isPackLevelPaid ? getString(R.string.get_pack_btn_text) : getString(R.string.get_group_btn_text));

        if (rootLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            btnBuyExpanded.setVisibility(View.VISIBLE);
            btnBuyExpanded.setText(isPackLevelPaid ? getString(R.string.get_pack_btn_text) : getString(R.string.get_group_btn_text));
        } else {
            btnBuyExpanded.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the buttons when both the group type and the pack paid type contain Free or free, and
     * otherwise shows them, passing whether the group is free. Example: a Paid_With_Ad group in a
     * Free pack gets the group label, and a Free group in a Paid pack gets the pack label.
     */
    private void showOverlay(int position) {
        boolean isGroupFree = (pagedataList.get(position).getType().contains("Free")
                || pagedataList.get(position).getType().contains("free")) ? true : false;
        boolean isPackFree = (pagedataList.get(position).getPackPaidType().contains("Free")
                || pagedataList.get(position).getPackPaidType().contains("free")) ? true : false;
        if (isPackFree && isGroupFree) {
            disableGetPackUI();
        } else
            enableGetPackUI(isGroupFree);
    }

    private void disableGetPackUI() {
        btn_getPack.setVisibility(View.GONE);
        btnBuyExpanded.setVisibility(View.GONE);
    }

    /**
     * For the featured pack, when IABManager reports it available to this user, a share offer
     * replaces the purchase; every other case goes to showPurchaseDialog.
     */
    private void unlockDialog() {
        if (GlobalUtil.getInstance().isFeaturedInAppBilling()) {
            if (pagedataList.get(pageSelectionValue).getSku().equals(getString(R.string.featured_pack_name)) && IABManager.getInstance().isFeaturedPackAvailableForUser(this)) {
                congratulationDialog("Congratulations! You have unlocked this pack for free! Would you like to share the app?");
            } else {
                showPurchaseDialog();
            }

        } else {
            showPurchaseDialog();
        }

    }

    /**
     * Both buttons send a downloadPack event and clear the first-time flag. Share opens the app
     * share intent; Cancel refreshes the buttons, which then go through showOverlay because the
     * flag is now cleared.
     */
    private void congratulationDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setMessage(message);
        builder.setPositiveButton("Share",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Runnable r = new AnalyticsThread(getApplicationContext(),"downloadPack", null ,
                                AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
                                pagedataList.get(pageSelectionValue).getPackName(), pagedataList.get(pageSelectionValue).getPackId(), null);
                        new Thread(r).start();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        AppRater.shareApp(HomeScreen.this, null, intent);
                        Util.setFirstTimeOpened(HomeScreen.this, false);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Util.setFirstTimeOpened(HomeScreen.this, false);

                        Runnable r = new AnalyticsThread(getApplicationContext(),"downloadPack", null ,
                                AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
                                pagedataList.get(pageSelectionValue).getPackName(), pagedataList.get(pageSelectionValue).getPackId(), null);
                        new Thread(r).start();
                        updateGetPackUI(pageSelectionValue);
                    }
                });
        builder.create().show();
    }

    /**
     * Needs a network connection. Without a billing helper it starts billing setup again instead
     * of buying; with one, an owned purchase (state 0 or 2) unlocks the group, and any other state
     * or no purchase opens the purchase dialog for the sku field.
     */
    private void showPurchaseDialog() {
        if (Util.isNetworkAvailable(getApplicationContext())) {
            if (IABManager.getInstance().getmHelper() != null) {
                if (IABManager.getInstance().getInventory().getSkuDetails(pagedataList.get(pageSelectionValue).getSku()) != null) {
                    if (IABManager.getInstance().getInventory().getPurchase(pagedataList.get(pageSelectionValue).getSku()) != null) {
                        if (IABManager.getInstance().getInventory().getPurchase(pagedataList.get(pageSelectionValue).getSku()).
                                getPurchaseState() == 0
                                || IABManager.getInstance().getInventory().getPurchase(pagedataList.get(pageSelectionValue).
                                getSku()).getPurchaseState() == 2) {
                            Toast.makeText(getApplicationContext(), "Pack already owned", Toast.LENGTH_SHORT).show();
                            Util.setFirstTimeOpened(this, false);
                            unpackAssets(pageSelectionValue);
                        } else {
                            IABManager.getInstance().purchaseDialog(this, sku, "iab");
                        }
                    } else {
                        IABManager.getInstance().purchaseDialog(this, sku, "iab");
                    }
                } else {
//If sku is not available then show alert dialog.
                    if (!getResources().getString(R.string.test_sku).equals("none")) {
                        IABManager.getInstance().skuNotAvailableDialog(this, "iab");
                    }
                }
            } else {
//If helper is null then call setup method to setup again
                IABManager.getInstance().setupIAB(this, false);
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }

    public boolean isAddVisible() {
        return (adContainer.getVisibility() == View.VISIBLE);
    }

    public ViewPagerCustomDuration getmPager() {
        return mPager;
    }


    /**
     * Reads every pack from the database and returns true when the stored map marks any of them
     * "untraversed"; a null map or a reflection failure gives false.
     */
    private boolean hasUntraversedPack() {
        HashMap<String, String> packMap = Util.getPrevPacksFromSharedPref(getApplicationContext());

        Cursor packCursor = SwyftDBManager.getInstance(getApplicationContext()).getAllPacks();
        try {
            ArrayList<Pack> objectPackListFromTable = DbUtil.getObjectListFromTable(packCursor, new Pack());
            for (Pack p : objectPackListFromTable) {
                if (packMap != null && packMap.get(p.getId()).equals("untraversed")) {
                    return true;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only one tooltip is shown at a time. The anchor view is kept in the toolTipAnchor field.
     */
    private void showNewPackPopup(View view) {

        // When a tooltip is already showing, only the anchor field changes; the visible tooltip
        // keeps its old anchor until it is dismissed.
        this.toolTipAnchor = view;
        if (simpleToolTip == null || !simpleToolTip.isShowing()) {
            simpleToolTip = Util.showToolTip(getApplicationContext(), view, getResources().getString(R.string.helpText));
            simpleToolTip.show();
        }

    }

    private void dismissNewPackPopup() {

        // The reference is kept after dismissal, so the isShowing check in showNewPackPopup
        // decides whether a new tooltip is built.
        if (simpleToolTip != null) {
            simpleToolTip.dismiss();
            simpleToolTip.dismiss();
        }

    }
}
