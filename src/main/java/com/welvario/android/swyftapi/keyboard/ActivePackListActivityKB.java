/*
 * Shows the active packs from the local database as a tappable list inside the keyboard flow, and
 * sends taps on to the keyboard's home screen or the all-packs screen. onCreate,
 * onConfigurationChanged and onRestoreInstanceState each end in onNewIntent, which reads the icon
 * extra, attaches the click listeners and calls displayListView to rebuild the list. The
 * clicked-pack id kept in preferences is shared state: displayListView resets it to a real pack
 * when no active pack matches it, and the adapter highlights the row that does match. Closing,
 * editing or picking a pack finishes this activity and starts another one, passing the icon URL
 * along except on a pack pick.
 */
package com.welvario.android.swyftapi.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivePackListActivityKB extends Activity  {

    private Button buttonEdit;
    private Button buttonClose;
    /**
     * Bundled drawable for the team icon when no icon URL arrived; it is only assigned in
     * onNewIntent, and only when the extra is null or empty.
     */
    private int iconId;
    /**
     * Icon URL from the launching intent's icon extra, forwarded unchanged to the screens opened
     * by close, back, edit and the team icon.
     */
    private String iconUrl;
    /**
     * Both typefaces are loaded once in onCreate and reused by onConfigurationChanged and by every
     * adapter row, so onCreate must have run before either of those.
     */
    private Typeface custom_font;
    private Typeface gizmo_font;
    private ListView listView;
    /**
     * Stays null until displayListView builds it; if building fails, the list is given whatever
     * value this field already held.
     */
    MyCustomAdapter dataAdapter = null;
    ImageButton buttonTeamIcon;
    private RelativeLayout rlBlank;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both branches load the same layout. setContentView replaces every view, so the old view
        // references and their listeners point at discarded views until they are looked up again
        // below.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.listfor_kb);
        }else{
            setContentView(R.layout.listfor_kb);
        }
        // The new layout's views are looked up, labelled and wired again, as in onCreate.
        buttonEdit = findViewById(R.id.buttonEdit);
        buttonClose= findViewById(R.id.buttonClose);
        rlBlank= findViewById(R.id.rlBlank);
        buttonTeamIcon = findViewById(R.id.buttonTeamIcon);
        listView = findViewById(R.id.list);
        buttonEdit.setText("Edit");
        buttonClose.setTypeface(gizmo_font);
        buttonEdit.setTypeface(custom_font);
        // Passes the original launch intent, so the icon URL and the list come out the same as at
        // launch.
        onNewIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("TAG, onSavedInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        // Nothing is read from savedState; the listeners and the list are rebuilt from the launch
        // intent instead.
        System.out.println("TAG, onRestoreInstanceState");
        onNewIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen first, then opens the home screen 500 ms later with
        // isCloseButtonPressed true. The close button instead sends false and also records
        // KEY_CLOSEBUTTON_CLICKED.
        overridePendingTransition(0, R.anim.slide_in_down);
        finish();
        // The posted Runnable still runs after finish(), because the delayed message stays queued
        // on the main looper; it uses the application context to build the intent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), HomeScreenforKB.class);
                intent.putExtra("isCloseButtonPressed", true);
                intent.putExtra("icon", iconUrl);
                startActivity(intent);
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.listfor_kb);
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");
        gizmo_font = Typeface.createFromAsset(getAssets(), "fonts/zz_gizmo.ttf");
        buttonEdit = findViewById(R.id.buttonEdit);
        buttonClose= findViewById(R.id.buttonClose);
        rlBlank= findViewById(R.id.rlBlank);

        buttonTeamIcon = findViewById(R.id.buttonTeamIcon);
        listView = findViewById(R.id.list);
        buttonEdit.setText("Edit");
        buttonClose.setTypeface(gizmo_font);
        buttonEdit.setTypeface(custom_font);
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        iconUrl = intent.getStringExtra("icon");
        // When the URL is null or empty the bundled icon is chosen. Otherwise iconId keeps its
        // previous value and is not used, since displayListView loads the URL instead.
        if(iconUrl==null || iconUrl.length()==0)
        {
            iconId = R.drawable.icon;
        }
        // setOnClickListener replaces any earlier listener, so running this method again does not
        // stack handlers.
        buttonClose
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v) {
                        // Records that the close button was used; the home screen then receives
                        // isCloseButtonPressed false.
                        Prefrences.set(getApplicationContext(), "KEY_CLOSEBUTTON_CLICKED", "true");
                        finish();
                        overridePendingTransition(0, R.anim.slide_in_down);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(	getApplicationContext(),
                                        HomeScreenforKB.class);
                                intent.putExtra("isCloseButtonPressed", false);
                                intent.putExtra("icon", iconUrl);
                                startActivity(intent);
                            }
                        }, 500);
                    }
                });

        buttonEdit
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v) {
                        // The analytics Runnable gets its own new thread, so the tap goes straight
                        // on to open the all-packs screen without waiting for it.
                        Runnable analyticsThread = new AnalyticsThread(getApplicationContext(),
                                "interaction", null,
                                AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null, null);
                        new Thread(analyticsThread).start();

                        Intent intent = new Intent(
                                getApplicationContext(),
                                AllPackListActivityKB.class);
                        intent.putExtra("icon", iconUrl);
                        overridePendingTransition(0, R.anim.slide_in_down);
                        startActivity(intent);
                        finish();
                    }
                });

        // A tap on the blank area only closes the list and starts nothing.
        rlBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(0, R.anim.slide_in_down);
                finish();
            }
        });

        buttonTeamIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AllPackListActivityKB.class);
                intent.putExtra("icon", iconUrl);
                overridePendingTransition(0, R.anim.slide_in_down);
                startActivity(intent);
                finish();
            }
        });

        displayListView();
        super.onNewIntent(intent);
    }

    /**
     * Loads the active packs, makes sure the stored clicked-pack id names one of them, sets the
     * team icon, sorts the packs by getOrderID and installs a new adapter.
     */
    private void displayListView() {
        Cursor cursor = SwyftDBManager.getInstance(this).getActivePacks();
        try {
            ArrayList<Pack> activePacks = DbUtil
                    .getObjectListFromTable(cursor,
                            new Pack());
            boolean selectedPackFound=false;
            // Example: a stored id of 7 with packs 3 and 5 finds no match, so below, the first
            // pack's id, 3, is stored. A null stored value makes equals return false for every
            // pack.
            for (Pack pack: activePacks) {
                if(pack.getId().equals(Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId)))
                {
                    selectedPackFound=true;
                    break;
                }else
                {
                    selectedPackFound=false;
                }
            }
            try {
                if(selectedPackFound==false)
                {
                    // The fallback is the first pack in cursor order, before the sort below, so it
                    // need not be the top row shown. With no active packs, get(0) throws
                    // IndexOutOfBoundsException, the icon step is skipped and the toast is shown.
                    Prefrences.set(getApplicationContext(), Prefrences.KEY_clickedPackId, activePacks.get(0).getId());
                }
                if(iconUrl==null || iconUrl.length()==0)
                {
                    buttonTeamIcon.setImageResource(iconId);

                }else
                {
                    // The pack icon dimensions are read in pixels as floats and truncated to int
                    // before they are handed to the image loader.
                    Util.loadImageByGlide(ActivePackListActivityKB.this, iconUrl, buttonTeamIcon, "stickers", R.drawable.icon,
                            (int) getResources().getDimension(R.dimen.pack_icon_width), (int) getResources().getDimension(R.dimen.pack_icon_height));
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Please open the app at least once to use the keyboard", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            // Lower rank comes first: rank 1 against rank 6 gives 1 - 6 = -5. Ranks stay between 1
            // and 6, so the subtraction cannot overflow, and Collections.sort is stable, so packs
            // of equal rank keep their database order.
            Collections.sort(activePacks, new Comparator<Pack>() {
                @Override
                public int compare(Pack p1, Pack p2) {
                    int id1 = getOrderID(p1);
                    int id2 = getOrderID(p2);
                    return id1-id2;
                }
            });


            // Reached only when the pack list loaded; any of the three caught exceptions leaves
            // dataAdapter unchanged.
            dataAdapter = new MyCustomAdapter(this, R.layout.checked_listitemfor_kb, activePacks);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);
    }

    /**
     * Ranks a pack by its name, ignoring case: five fixed names get 1 to 5 in the order tested,
     * and every other name gets 6, so those packs sort after them.
     */
    private int getOrderID(Pack packObject){
        int id = 0;
        if (packObject.getName().equalsIgnoreCase("THE GRINCH")) {
            id = 1;
        } else if (packObject.getName().equalsIgnoreCase("Despicable Me 3")) {
            id = 2;
        } else if (packObject.getName().equalsIgnoreCase("SING")) {
            id = 3;
        } else if (packObject.getName().equalsIgnoreCase("SECRET LIFE OF PETS")) {
            id = 4;
        } else if (packObject.getName().equalsIgnoreCase("Minions")) {
            id = 5;
        } else {
            id = 6;
        }
        return id;
    }

    /**
     * Renders each pack as a name row and turns a tap on a row into opening the home screen with
     * that pack's id. It keeps its own copy of the list, and getItem reads from that copy.
     */
    private class MyCustomAdapter extends ArrayAdapter<Pack> implements
            View.OnClickListener {

        /**
         * Filled once in the constructor; the positions used by getView and onClick index into
         * this list.
         */
        private ArrayList<Pack> packs = new ArrayList<Pack>();

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<Pack> packInDisplayList) {
            super(context, textViewResourceId, packInDisplayList);
            this.packs.addAll(packInDisplayList);
        }

        /**
         * Cached row subviews, stored as the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView customCheckBox;
            TextView packName;
        }

        @Override
        public Pack getItem(int position) {
            return packs.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // New rows are inflated and get their fonts once; recycled rows reuse their holder,
            // which already has the fonts.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.checked_listitemfor_kb, null);
                viewHolder = new ViewHolder();
                viewHolder.packName = convertView.findViewById(R.id.packName);
                viewHolder.customCheckBox = convertView.findViewById(R.id.customCheckBox);

                viewHolder.packName.setTypeface(custom_font);
                viewHolder.customCheckBox.setTypeface(custom_font);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.packName.setTag(position);
            // onClick reads the position from this tag to find the pack, so it is set again on
            // every bind, because a recycled row moves to new positions.
            viewHolder.customCheckBox.setTag(position);

            // The check box is hidden in every row; it only carries the position tag.
            viewHolder.customCheckBox.setVisibility(View.GONE);

            // For a new row the tag must be set here, because the call below reads it back.
            convertView.setTag(viewHolder);

            convertView.setOnClickListener(this);

            initializeViews(getItem(position), (ViewHolder) convertView.getTag());

            return convertView;
        }

        private void initializeViews(Pack pack,
                                     final ViewHolder holder) {
            // Highlights the row whose id equals the stored clicked-pack id in the keyboard
            // secondary color and greys all others; names are shown uppercase.
            if(pack.getId().equals(Prefrences.get(getApplicationContext(), Prefrences.KEY_clickedPackId))){

                holder.packName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme_keyboard_secondary_color));

            } else {
                holder.packName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            }

            holder.packName.setText(pack.getName().toUpperCase());
        }

        @Override
        public void onClick(View view) {
            // The tapped row carries its ViewHolder. Example: a tap on the third row reads 2 from
            // the check box tag and opens the home screen with the id of packs.get(2) as
            // clickedPackId, then finishes this list.
            ViewHolder viewHolder =  (ViewHolder) view.getTag();
            int index = (Integer) viewHolder.customCheckBox.getTag();
            Pack pack = packs.get(index);

            final Intent intent = new Intent(getApplicationContext(), HomeScreenforKB.class);

            intent.putExtra("clickedPackId", pack.getId());
            startActivity(intent);
            finish();
        }
    }
}
