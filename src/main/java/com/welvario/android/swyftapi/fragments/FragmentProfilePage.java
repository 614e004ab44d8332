/*
 * Fragment whose view is the fragment_profile_page layout, with its textViewLegal set to the
 * legal_text string resource; it reads no arguments and keeps no state.
 */
package com.welvario.android.swyftapi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;

/**
 * The legal page that LegalActivity shows: the app's legal text.
 */
public class FragmentProfilePage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_profile_page, container, false);
        TextView textViewLegal = v.findViewById(R.id.textViewLegal);
        textViewLegal.setText(R.string.legal_text);
        return v;
    }
}
