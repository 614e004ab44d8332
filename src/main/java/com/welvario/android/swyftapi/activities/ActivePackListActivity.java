/*
 * Shows the active packs from the local database as a list, newest first, with the remembered pack
 * highlighted. Tapping a row opens HomeScreen with that pack's id; the close button opens
 * HomeScreen flagged as closed. The edit button starts a batch analytics send and opens
 * AllPackListActivity, and back returns to HomeScreen. The remembered pack id lives in preferences
 * under Prefrences.KEY_clickedPackId: displayListView may reset it, and the adapter reads it when
 * coloring each row.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Prefrences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ActivePackListActivity extends Activity {
    private ListView listView;
    private Button buttonEdit;
    private Button buttonClose;
    private SwyftDBManager manager;
    private Typeface custom_font;

    MyCustomAdapter dataAdapter = null;


    @Override
    public void onBackPressed() {
        // Back leads to a new HomeScreen and closes this screen instead of returning to whatever
        // was below it.
        Intent intent = new Intent(this.getApplicationContext(),
                HomeScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list);
        custom_font = Typeface.createFromAsset(getAssets(),
                "fonts/AvenirLTStd-Book.otf");
        Typeface gizmo_font = Typeface.createFromAsset(getAssets(),
                "fonts/zz_gizmo.ttf");

        // Must be set before onNewIntent runs, since displayListView queries it.
        manager = SwyftDBManager.getInstance(getApplicationContext());

        buttonEdit = findViewById(R.id.buttonEdit);
        buttonClose = findViewById(R.id.buttonClose);
        listView = findViewById(R.id.list);


        buttonClose.setTypeface(gizmo_font);

        buttonEdit.setTypeface(custom_font);
        buttonEdit.setText("Edit");

        // Routes first creation through the same path as later intents, so listeners and list data
        // are set up in one place; the views above must already be found.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close flag goes both into preferences, as the text "true", and into the
                // intent as an extra.
                Prefrences.set(getApplicationContext(),
                        "KEY_CLOSEBUTTON_CLICKED", "true");
                Intent intent = new Intent(
                        ActivePackListActivity.this.getApplicationContext(),
                        HomeScreen.class);
                intent.putExtra("isCloseButtonPressed", true);
                startActivity(intent);
                finish();
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The send runs on its own thread, so the click does not wait for it and the
                // screen switch happens at once.
                Runnable r = new AnalyticsThread(
                        ActivePackListActivity.this.getApplicationContext(),
                        "interaction", null,
                        AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null,
                        null, null);
                new Thread(r).start();
                Intent intent = new Intent(
                        ActivePackListActivity.this.getApplicationContext(),
                        AllPackListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Each intent rebuilds the list from the database, so changes in the active packs show up
        // on re-entry.
        displayListView();
        super.onNewIntent(intent);
    }

    private void displayListView() {
        Cursor packCursor = manager.getActivePacks();
        ArrayList<Pack> dataList;

        try {
            // Rows are mapped to Pack objects through reflection, which is why the reflective
            // exceptions are caught below.
            dataList = DbUtil.getObjectListFromTable(
                    packCursor, new Pack());

            boolean containsPack = false;
            Iterator<Pack> packIterator = dataList.iterator();
            // Linear scan that stops at the first pack whose id matches the remembered one.
            while (packIterator.hasNext()) {
                Pack pack = packIterator.next();
                if (pack.getId().equals(
                        Prefrences.get(this.getApplicationContext(),
                                Prefrences.KEY_clickedPackId))) {
                    containsPack = true;
                    break;
                }
            }

            // Fall back to the first pack when the remembered one is not active
            if (!containsPack && !dataList.isEmpty()) {
                // Runs before sorting, so the fallback is the first pack in query order, not
                // necessarily the newest. With an empty list nothing is stored and the old id
                // stays.
                Prefrences.set(this.getApplicationContext(),
                        Prefrences.KEY_clickedPackId, dataList.get(0).getId());
            }

            // Newest packs first
            Collections.sort(dataList, new Comparator<Pack>() {
                @Override
                public int compare(Pack lhs, Pack rhs) {

                    // created_date must be a whole number in text form; any other value throws
                    // NumberFormatException, which the catches below do not handle.
                    long lcreated = Long.parseLong(lhs.getCreated_date());
                    long rcreated = Long.parseLong(rhs.getCreated_date());

                    // A larger timestamp sorts first, e.g. 200 before 100; equal ones are equal.
                    return lcreated > rcreated ? -1 : lcreated < rcreated ? 1 : 0;
                }
            });
            // The adapter copies the sorted list, so later changes to dataList do not reach it.
            dataAdapter = new MyCustomAdapter(this, R.layout.checked_listitem,
                    dataList);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // If mapping failed, dataAdapter keeps its earlier value, which is null on the first call,
        // and the list is given that.
        listView.setAdapter(dataAdapter);
    }

    /**
     * Adapter over its own copy of the packs; it binds each row to a pack name and is the click
     * handler for every row.
     */
    private class MyCustomAdapter extends ArrayAdapter<Pack> implements
            View.OnClickListener {

        private ArrayList<Pack> packs;

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<Pack> packs) {
            super(context, textViewResourceId, packs);
            this.packs = new ArrayList<Pack>();
            this.packs.addAll(packs);
        }

        @Override
        public Pack getItem(int position) {
            return packs.get(position);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder;
            // Rows are built once and reused: a new row gets its holder and styling here, while a
            // recycled row takes the holder stored in its tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(
                        R.layout.checked_listitem, null);
                holder = new ViewHolder();
                holder.packName = convertView
                        .findViewById(R.id.packName);
                holder.customCheckBox = convertView
                        .findViewById(R.id.customCheckBox);

                holder.packName.setTypeface(custom_font);
                holder.packName.setGravity(Gravity.CENTER_VERTICAL
                        | Gravity.LEFT);
                holder.packName.setPadding(20, 0, 0, 0);
                holder.customCheckBox.setTypeface(custom_font);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Positions are re-tagged on every bind, because a recycled row may now stand for a
            // different pack; onClick reads the position back from the checkbox tag.
            holder.packName.setTag(position);
            holder.customCheckBox.setTag(position);

            // The checkbox is hidden for every row on this screen.
            holder.customCheckBox.setVisibility(View.GONE);

            convertView.setTag(holder);
            convertView.setOnClickListener(this);

            initializeViews(getItem(position),
                    (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(Pack pack, ViewHolder holder) {

            // Compared on each bind, so the highlight follows the preference even after
            // displayListView has reset it.
            if (pack.getId()
                    .equals(Prefrences.get(getApplicationContext(),
                            Prefrences.KEY_clickedPackId))) {
                holder.packName.setTextColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.theme_secondary_color));
            } else {
                holder.packName.setTextColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.grey));
            }

            // Uppercased with the device's default locale.
            holder.packName.setText((pack.getName()).toUpperCase());
        }

        @Override
        public void onClick(View view) {
            // The row's tag is its holder, set in getView, so the clicked row view leads back to
            // the position it currently shows.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            int position = (Integer) viewHolder.customCheckBox.getTag();
            Pack clickedPack = packs.get(position);
            Intent intent = new Intent(
                    ActivePackListActivity.this.getApplicationContext(),
                    HomeScreen.class);
            // HomeScreen receives the id as an extra; this screen does not write it to preferences
            // itself.
            intent.putExtra("clickedPackId", clickedPack.getId());
            startActivity(intent);
            finish();
        }

        /**
         * Caches a row's two child views so rebinding a recycled row skips the view lookups.
         */
        private class ViewHolder {
            TextView packName;
            TextView customCheckBox;
        }

    }

}
