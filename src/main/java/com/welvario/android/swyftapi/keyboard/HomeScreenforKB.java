/*
 * Shows one pack's groups as pages in a ViewPager with custom tabs, reading the pack and its
 * groups from the database. onCreate binds the views and then sends its own intent through
 * onNewIntent, so the first start and later deliveries share one path. onNewIntent picks the pack
 * id and decides whether to rebuild; doAllCalculation fills pagedataList and fragmentList
 * together, and setAdapter builds a new adapter over them. The adapter reads both lists by
 * position, so they must keep the same length and order. iconUrl is shared state, set from intent
 * extras and from the pack row, and shown on the pack button.
 */
package com.welvario.android.swyftapi.keyboard;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.CreateMisActivity;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.activities.MisGifTextActivity;
import com.welvario.android.swyftapi.activities.MisStaticTextActivity;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.fragments.MISFragment;
import com.welvario.android.swyftapi.fragments.StickerFragment;
import com.welvario.android.swyftapi.model.PageData;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The sticker screen used over other apps: the group pages of one pack (extra clickedPackId, else
 * the pack remembered under KEY_clickedPackId), built as HomeScreen builds its pages, with a
 * bottom bar whose pack icon opens ActivePackListActivityKB.
 */
public class HomeScreenforKB extends FragmentActivity implements MISFragment.OnListFragmentInteractionListener {

    private ViewPager mPager;
    private TabLayout tabLayout;
    private TextView pagerTitle;
    private LinearLayout bottomBar;
    private ImageButton buttonPackIcon;
    /**
     * Parallel lists: index i of each describes the same group page.
     */
    private ArrayList<PageData> pagedataList = new ArrayList<PageData>();
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * The pack the pages were built for, compared in onNewIntent to skip a rebuild; it stays null
     * until an active pack is found.
     */
    private String clickedPackId;
    /**
     * Only non-empty values overwrite it, whether they come from the "icon" extra or the pack row.
     */
    private String iconUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_screen_for_kb);
        pagerTitle = findViewById(R.id.pagerTitle);
        tabLayout = findViewById(R.id.tabLayout);
        mPager = findViewById(R.id.pager);
        bottomBar = findViewById(R.id.bottomBar);
        buttonPackIcon = findViewById(R.id.buttonPackIcon);
        buttonPackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActivePackListActivityKB.class);
                // Passes the current icon on, so the pack list can show it and hand it back.
                intent.putExtra("icon", iconUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            }
        });
        // The views must already be bound here, because onNewIntent uses the pager, tabs and
        // bottom bar.
        onNewIntent(getIntent());
    }

    /**
     * The pack list's back (isCloseButtonPressed true) keeps the pages when the same pack is still
     * selected; every other start builds them again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isCloseButtonPressed = intent.getBooleanExtra("isCloseButtonPressed", false);
        String packId = intent.getStringExtra("clickedPackId");
        if (packId == null) {
            packId = Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId);
        } else {
            // Saved so a later start without the extra reopens the same pack.
            Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, packId);
        }
        String icon = intent.getStringExtra("icon");
        if (!TextUtils.isEmpty(icon)) {
            iconUrl = icon;
        }
        // Rebuilds unless all three hold. For example, back from the pack list with the same pack
        // id and pages already built skips the rebuild. A different pack id, empty pages or a
        // normal start rebuilds them.
        if (!isCloseButtonPressed || !packId.equals(clickedPackId) || fragmentList.isEmpty()) {
            doAllCalculation(packId);
            setAdapter();
        }
        // Shows the bar again in case hideBottomBar hid it earlier.
        bottomBar.setVisibility(View.VISIBLE);
    }

    /** Back first closes the share popup of a sticker page, as on HomeScreen. */
    @Override
    public void onBackPressed() {
        // customShareView is a static shared with HomeScreen; an open popup is closed with its
        // animation instead of leaving the screen.
        if (HomeScreen.customShareView != null && HomeScreen.customShareView.isShowing()) {
            HomeScreen.customShareView.sharePopupDismissAnimation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes any hideBottomBar once the user comes back from an opened item.
        bottomBar.setVisibility(View.VISIBLE);
    }

    /** Hides the bottom bar, as an MIS item is opened. */
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * One page per group of the selected pack (the first active pack when that one is not
     * active), in group order, with a StickerFragment or, for the MIS pack types, a MISFragment.
     */
    private void doAllCalculation(String packId) {
        // New lists rather than cleared ones; if no pack is found, both stay empty and the pager
        // shows no pages.
        pagedataList = new ArrayList<PageData>();
        fragmentList = new ArrayList<Fragment>();
        // Only active packs are searched, so an inactive stored id falls back below.
        Cursor cursorPacks = SwyftDBManager.getInstance(getApplicationContext()).getActivePacks();
        try {
            ArrayList<Pack> packs = DbUtil.getObjectListFromTable(cursorPacks, new Pack());
            Pack pack = null;
            // There is no break: if ids repeat, the last matching pack wins.
            for (Pack p : packs) {
                if (p.getId().equals(packId)) {
                    pack = p;
                }
            }
            if (pack == null && !packs.isEmpty()) {
                pack = packs.get(0);
                // The stored id is updated to the fallback, so later starts without an extra open
                // this pack.
                Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, pack.getId());
            }
            if (pack == null) {
                // With no active packs at all, the title, icon and clickedPackId keep their
                // earlier values.
                return;
            }
            clickedPackId = pack.getId();
            if (!TextUtils.isEmpty(pack.getIconUrl())) {
                iconUrl = pack.getIconUrl();
            }
            pagerTitle.setText(pack.getName().toUpperCase());
            Cursor cursorGroups = SwyftDBManager.getInstance(getApplicationContext()).getGroupByPackId(pack.getId());
            ArrayList<Group> groups = DbUtil.getObjectListFromTable(cursorGroups, new Group());
            // Pages follow Group's natural ordering, not the database order.
            Collections.sort(groups);
            for (Group group : groups) {
                // Each page combines the group's own fields with the pack's icon, background,
                // video and paid type.
                pagedataList.add(new PageData(group.getPackId(), group.getPackName(), group.getGroupName(),
                        pack.getIconUrl(), pack.getBackgroundUrl(), group.getGroupId(),
                        group.getGroupHeroAssetUrl(), group.getSKU(), group.getType(),
                        pack.getPackVideoUrl(), pack.getPackPaidType()));
                // The pack type is compared case-insensitively against the three MIS strings.
                // Every group of a pack gets the same kind of page, and any other type gets a
                // sticker page.
                if (!pack.getPackType().equalsIgnoreCase(getString(R.string.mis))
                        && !pack.getPackType().equalsIgnoreCase(getString(R.string.mis_sit))
                        && !pack.getPackType().equalsIgnoreCase(getString(R.string.mis_gst))) {
                    fragmentList.add(StickerFragment.create());
                } else {
                    fragmentList.add(MISFragment.newInstance(1, pack.getPackType()));
                }
            }
        } catch (IllegalAccessException e) {
            // Logged only; each group adds to both lists in the same pass, so the lists stay in
            // step.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } finally {
            if (cursorPacks != null) {
                // Closed in finally, so the pack cursor is released on every exit, including the
                // early return.
                cursorPacks.close();
            }
        }
    }

    /** A new adapter and one tab per page, as HomeScreen shows them. */
    private void setAdapter() {
        // A new adapter each time, so the pager drops the pages built for the previous pack.
        mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        // Creates one tab per page, titled by getPageTitle; the loop below swaps each tab for a
        // custom view.
        tabLayout.setupWithViewPager(mPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            ImageView groupImageTab = tab.findViewById(R.id.imageView);
            TextView textView = tab.findViewById(R.id.textView);
            String heroUrl = pagedataList.get(i).getGroupHeroAssetUrl();
            if (heroUrl != null) {
                // A hero URL equal to "mis" (in any case) shows the MIS group icon; any other
                // non-null URL loads as an image and hides the text.
                if (!heroUrl.equalsIgnoreCase("mis")) {
                    textView.setVisibility(View.GONE);
                    Glide.with(this).load(heroUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.icon).error(R.drawable.icon)
                            .override((int) getResources().getDimension(R.dimen.tab_icon_width),
                                    (int) getResources().getDimension(R.dimen.tab_icon_height))
                            .fitCenter().into(groupImageTab);
                } else {
                    groupImageTab.setBackgroundResource(R.drawable.mis_group_icon);
                }
            } else {
                // Without a hero URL, the tab shows only the upper-cased asset type text, and
                // stays blank when that is empty.
                groupImageTab.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(pagedataList.get(i).getAssetType())) {
                    textView.setText(pagedataList.get(i).getAssetType().toUpperCase());
                }
            }
            tabLayout.getTabAt(i).setCustomView(tab);
        }
        // An empty icon shows the default pack icon instead of starting a Glide load.
        if (TextUtils.isEmpty(iconUrl)) {
            buttonPackIcon.setImageResource(R.drawable.pack_icon);
        } else {
            Util.loadImageByGlide(this, iconUrl, buttonPackIcon, "stickers", R.drawable.pack_icon,
                    (int) getResources().getDimension(R.dimen.pack_icon_width),
                    (int) getResources().getDimension(R.dimen.pack_icon_height));
        }
    }

    /** Opens the editor of the MIS type tapped, as HomeScreen does, from the keyboard screen. */
    @Override
    public void onListFragmentInteraction(String mis, View v, Asset item) {
        Intent intent;
        // The mis string opens CreateMisActivity and mis_sit opens the static-text editor; any
        // other value, mis_gst included, opens the GIF-text editor.
        if (mis.equalsIgnoreCase(getString(R.string.mis))) {
            intent = new Intent(this, CreateMisActivity.class);
        } else if (mis.equalsIgnoreCase(getString(R.string.mis_sit))) {
            intent = new Intent(this, MisStaticTextActivity.class);
        } else {
            intent = new Intent(this, MisGifTextActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("assetmodel", item);
        // Tags the start with the same activity_type value "KB" that this screen's pages receive.
        bundle.putString("activity_type", "KB");
        intent.putExtras(bundle);
        // The tapped view v becomes the shared element of the transition into the editor.
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, v, getString(R.string.transition_string));
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagedataList.get(position).getAssetType().toUpperCase();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in doAllCalculation rather than a new one, keeping any
            // arguments it already has and overwriting the keys set below.
            Fragment returnFragment = fragmentList.get(position);
            Bundle args = returnFragment.getArguments();
            if (args == null)
                args = new Bundle();
            // These keys tell the page which group of which pack it shows, plus its SKU and type.
            args.putInt("page_no", position);
            args.putString("pack_id", pagedataList.get(position).getPackId());
            args.putString("pack_name", pagedataList.get(position).getPackName());
            args.putString("asset_type", pagedataList.get(position).getAssetType());
            args.putString("group_id", pagedataList.get(position).getGroupId());
            args.putString("activity_type", "KB");
            args.putString("sku", pagedataList.get(position).getSku());
            args.putString("type", pagedataList.get(position).getType());
            returnFragment.setArguments(args);
            return returnFragment;
        }

        @Override
        public int getCount() {
            // Counts fragmentList, which doAllCalculation keeps the same length as pagedataList.
            return fragmentList.size();
        }
    }
}
