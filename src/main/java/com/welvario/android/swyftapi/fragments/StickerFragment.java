/*
 * Sticker grid page. onCreateView loads the group's assets once through loadAssets and hands them
 * to an inner adapter laid out in four columns. Each bound cell passes its asset URL and the
 * sticker_size dimension to Util.loadImageByGlide. A tap goes to openShareView, which keeps one
 * CustomShareView in HomeScreen's static field by dismissing a showing one before creating and
 * showing the new one. notifyFragment rebinds the list already loaded, without reading the
 * database again.
 */
package com.welvario.android.swyftapi.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.CustomShareView;
import com.welvario.android.swyftapi.activities.HomeScreen;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;

/**
 * The page of one sticker group: the group's stickers from the database (arguments group_id and
 * type, set by the pager adapter) in a grid. A tap opens the sticker in CustomShareView.
 */
public class StickerFragment extends Fragment {

    private static final int COLUMNS = 4;

    /**
     * Stays null until onCreateView runs, which is why notifyFragment checks it.
     */
    private StickerAdapter adapter;

    public static StickerFragment create() {
        return new StickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_sticker, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        adapter = new StickerAdapter(loadAssets(this));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Binds the stickers again, as the page has been given another height (panel expanded or
     * collapsed).
     */
    public void notifyFragment() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The stored assets of the page's group (the argument group_id); MISFragment lists them too. */
    static ArrayList<Asset> loadAssets(Fragment page) {
        // Starts as an empty list, so a reflection exception in DbUtil gives an empty page rather
        // than null.
        ArrayList<Asset> stickers = new ArrayList<>();
        // Needs the fragment attached, because getActivity supplies the database context, and
        // needs the group_id argument set by the pager adapter.
        Cursor cursor = SwyftDBManager.getInstance(page.getActivity()).getAssetsByGroupId(page.getArguments().getString("group_id"));
        try {
            stickers = DbUtil.getObjectListFromTable(cursor, new Asset());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } finally {
            // DbUtil closes the cursor after reading all of it; this close also runs when DbUtil
            // throws first.
            cursor.close();
        }
        return stickers;
    }

    private void openShareView(Asset sticker) {
        // The showing popup is dismissed before the static reference is replaced, so it does not
        // stay on screen with nothing pointing to it.
        if (HomeScreen.customShareView != null && HomeScreen.customShareView.isShowing()) {
            HomeScreen.customShareView.dismiss();
        }
        // The type and activity_type arguments go unchanged to the share view.
        HomeScreen.customShareView = new CustomShareView(getActivity(), sticker,
                getArguments().getString("type"), getArguments().getString("activity_type"));
        HomeScreen.customShareView.show();
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

        private final ArrayList<Asset> stickers;

        StickerAdapter(ArrayList<Asset> stickers) {
            this.stickers = stickers;
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerHolder holder, int position) {
            final Asset sticker = stickers.get(position);
            // getDimension returns pixels as a float; the cast drops the fraction, and the same
            // value is used for width and height.
            int size = (int) getResources().getDimension(R.dimen.sticker_size);
            Util.loadImageByGlide(getActivity(), sticker.getAssetUrl(), holder.image, "stickers", R.drawable.icon, size, size);
            // Holders are recycled, so the listener is set again at each bind to capture the
            // sticker at this position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShareView(sticker);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        class StickerHolder extends RecyclerView.ViewHolder {
            final ImageView image;

            StickerHolder(View itemView) {
                super(itemView);
                // stickerImage in item_sticker is the view that shows the image and takes the tap.
                image = itemView.findViewById(R.id.stickerImage);
            }
        }
    }
}
