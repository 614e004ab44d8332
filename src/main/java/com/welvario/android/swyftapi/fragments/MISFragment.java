package com.welvario.android.swyftapi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.adapter.MISRecyclerViewAdapter;
import com.welvario.android.swyftapi.model.dbmodels.Asset;

/**
 * The page of one text-art (MIS) group: its assets from the database in a RecyclerView, one
 * column or a grid of columnCount. The pager adapter adds the page's group_id to the arguments.
 * The host activity must implement {@link OnListFragmentInteractionListener} to hear taps.
 */
public class MISFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_PACK_TYPE = "pack_type";

    private int mColumnCount = 1;
    private String mPackType;
    private OnListFragmentInteractionListener mListener;

    public static MISFragment newInstance(int columnCount, String packType) {
        MISFragment fragment = new MISFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_PACK_TYPE, packType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT, 1);
            mPackType = getArguments().getString(ARG_PACK_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_mis_list, container, false);
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mColumnCount));
        }
        recyclerView.setAdapter(new MISRecyclerViewAdapter(getActivity(), StickerFragment.loadAssets(this), mListener, mPackType));
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Told which asset of the list was tapped: mis is the pack type string of the editor to
     * open, v the tapped view.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(String mis, View v, Asset item);
    }
}
