/*
 * Shows every stored pack and lets the user switch each on or off. onCreate loads the packs from
 * the database into a list that it shares with the adapter. A row tap reaches switchPack through
 * the adapter's click listener; switchPack changes that Pack in place, persists it and redraws the
 * list. The protected get* methods supply the return screen, the layouts and the active colour, so
 * a subclass can reuse the flow with other resources.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;

import java.util.ArrayList;

/**
 * Lists every stored pack with its active state. A row tap switches the pack on or off; the state
 * goes to the database and to the int preference under the pack id, which Splash restores after
 * the next download. At least one pack stays active. Back and Done return to the active pack list.
 */
public class AllPackListActivity extends Activity {
    protected ListView listView;
    protected Button buttonEdit;
    protected Button buttonClose;
    private Typeface custom_font;
    /**
     * The same list object is handed to the adapter, so in-place changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Pack> packs = new ArrayList<Pack>();

    /**
     * Built in onCreate, after the packs are loaded.
     */
    MyCustomAdapter dataAdapter = null;

    /** The list screen this one returns to. */
    protected Intent getReturnIntent() {
        return new Intent(getApplicationContext(), ActivePackListActivity.class);
    }

    protected int getListLayout() {
        return R.layout.list;
    }

    protected int getRowLayout() {
        return R.layout.checked_listitem;
    }

    protected int getActiveColor() {
        return R.color.theme_secondary_color;
    }

    @Override
    public void onBackPressed() {
        // Starts the return screen anew instead of just popping, so that screen is built again and
        // reads the new states.
        startActivity(getReturnIntent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getListLayout());
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");

        buttonEdit = findViewById(R.id.buttonEdit);
        buttonClose = findViewById(R.id.buttonClose);
        listView = findViewById(R.id.list);

        // Close is hidden, and the Edit button is relabelled "Done" and used to leave the screen.
        buttonClose.setVisibility(View.GONE);
        buttonEdit.setTypeface(custom_font);
        buttonEdit.setText("Done");
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If the reflective load throws, packs stays the initial empty list and the screen shows
        // no rows.
        try {
            packs = DbUtil.getObjectListFromTable(
                    SwyftDBManager.getInstance(getApplicationContext()).getAllPacks(), new Pack());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        dataAdapter = new MyCustomAdapter(this, getRowLayout(), packs);
        listView.setAdapter(dataAdapter);
    }

    /**
     * Switches the pack on or off, unless it is the last active one.
     */
    private void switchPack(Pack pack) {
        // 1 becomes 0; any other value becomes 1.
        int active = pack.getActive() == 1 ? 0 : 1;
        if (active == 0) {
            // The count includes the pack being switched off. With two active packs the count is 2
            // and the switch goes ahead; with one, the count is 1 and it is refused.
            int activeCount = 0;
            for (Pack p : packs) {
                if (p.getActive() == 1) {
                    activeCount++;
                }
            }
            if (activeCount <= 1) {
                Toast.makeText(getApplicationContext(), "At least one pack must stay active.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        pack.setActive(active);
        // Stores 0 or 1 under the pack's id string.
        PreferenceUtil.setInt(getApplicationContext(), pack.getId(), active);
        // An update keeps the row, and so the pack's place in the lists.
        ContentValues values = new ContentValues();
        values.put("active", active);
        SwyftDBManager.getInstance(getApplicationContext()).getWritableDatabase()
                .update("pack_table", values, "id = ?", new String[]{pack.getId()});
        // HomeScreen rebuilds its pages on return only when this is "true".
        Prefrences.set(getApplicationContext(), "KEY_DATASET_CHANGED", "true");
        // Redraws the rows, so the tapped row picks up its new text and colour.
        dataAdapter.notifyDataSetChanged();
    }

    private class MyCustomAdapter extends ArrayAdapter<Pack> implements View.OnClickListener {

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Pack> packs) {
            super(context, textViewResourceId, packs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated against the parent without attaching it, so the row's layout params
                // apply. The click listener and holder are set once per new row view.
                convertView = LayoutInflater.from(getContext()).inflate(getRowLayout(), parent, false);
                holder = new ViewHolder();
                holder.packName = convertView.findViewById(R.id.packName);
                holder.customCheckBox = convertView.findViewById(R.id.customCheckBox);
                holder.packName.setTypeface(custom_font);
                holder.customCheckBox.setTypeface(custom_font);
                convertView.setTag(holder);
                convertView.setOnClickListener(this);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Pack pack = getItem(position);
            // Reset on every bind, because recycled rows show other packs; onClick reads it, so a
            // tap acts on the pack the row currently shows.
            holder.pack = pack;
            holder.packName.setText(pack.getName().toUpperCase());
            boolean active = pack.getActive() == 1;
            // Active packs use getActiveColor(); inactive ones use grey, for both the name and the
            // ON/OFF label.
            int color = ContextCompat.getColor(getApplicationContext(), active ? getActiveColor() : R.color.grey);
            holder.packName.setTextColor(color);
            holder.customCheckBox.setTextColor(color);
            holder.customCheckBox.setText(active ? "ON" : "OFF");
            return convertView;
        }

        @Override
        public void onClick(View view) {
            switchPack(((ViewHolder) view.getTag()).pack);
        }

        private class ViewHolder {
            TextView packName;
            TextView customCheckBox;
            Pack pack;
        }
    }
}
