/*
 * Decides at launch which screen comes next, and refreshes the local pack catalogue before it
 * does. On Android 6.0 and above, a missing overlay permission raises a blocking dialog that sends
 * the user to system settings, and onActivityResult resumes the flow once the permission is
 * granted. processDataToNavigate either proceeds on stored packs when offline, or fetches all
 * packs through SwyftSDK and rewrites the pack, group and asset tables. It then either sets up
 * in-app billing or calls successIAB directly. successIAB compares the saved app version to choose
 * between the tutorial path and goToNextScreen, which applies the age gate before HomeScreen.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvivio.swyftapisdk.SwyftSDK;
import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.dorvivio.swyftapisdk.util.NetworkUtil;
import com.radiumone.emitter.R1Emitter;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.iab.IABManager;
import com.welvario.android.swyftapi.iab.IABSetupNotifier;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.ResponseAllPacks;
import com.welvario.android.swyftapi.util.AssetInfoUtil;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Prefrences;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements IABSetupNotifier so that it can be handed to IABManager.setupIAB. successIAB and
 * failIAB are the two outcomes of that setup, and successIAB is also called directly when billing
 * is disabled.
 */
public class Splash extends Activity implements IABSetupNotifier{

    protected static final String TAG = Splash.class.getSimpleName();

    public static final Object dataLock = new Object();
    /**
     * Request code for the overlay settings screen. onActivityResult acts only on results carrying
     * this value.
     */
    private static final int OVERLAYREQUEST_CODE = 4000;

    /**
     * MIS assets read from the database before the tables are wiped, then handed to
     * AssetInfoUtil.getAssetTableList when the server response is stored. This stays null until
     * processDataToNavigate runs with a network connection.
     */
    private ArrayList<Asset> allAssets;
    private Typeface avenirfont;
    /**
     * Kept as a field so that onBackPressed can check whether the overlay dialog is on screen.
     */
    private Dialog dialog;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splashscreen);

        // Loaded before the permission check because showOverlayPermissionDialog applies this font
        // to the dialog's text views.
        avenirfont = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");

        // analytics start
        Runnable r = new AnalyticsThread(getApplicationContext(),
                "interaction", null,
                AnalyticsConst.SEND_BATCH_ANALYTICS, "openApp");
        // The openApp interaction event is sent on its own thread so that launch does not wait for
        // it.
        new Thread(r).start();// start thread

        // Overlay permission exists only from Android 6.0 (M); on older versions the data flow
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                showOverlayPermissionDialog();
            } else {
                processDataToNavigate();
            }
        }else {
            processDataToNavigate();
        }
    }

    /**
     * Online, the order matters. getPreviousAssetList reads MIS assets from the database, so it
     * must run before clearAllTables wipes them, which happens only once the server has sent
     * packs. The saved list is later passed to getAssetTableList.
     */
    private void processDataToNavigate() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            allAssets = getPreviousAssetList();

            // Navigation continues inside the getAllPacks callback, not after this call returns.
            getDataFromServer();
        } else {
            // Offline, any stored pack is taken as proof of an earlier successful sync, so the app
            // proceeds on cached data and skips the version and tutorial checks in successIAB. A
            // null or empty cursor ends the activity instead.
            Cursor cursor = SwyftDBManager.getInstance(this).getAllPacks();
            if (cursor != null && cursor.getCount() > 0) {
                goToNextScreen();
            } else {
                finish();
                Toast.makeText(this, "No internet connection.Please try again.", Toast.LENGTH_SHORT).show();
            }
            // The cursor is closed on both outcomes, after the navigation decision has been made
            // from its count.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goToNextScreen() {

        // KEY_AGEGATECROSSED is consulted only when the age gate is enabled, and the stored string
        // must be exactly "true" to bypass the gate.
        if(GlobalUtil.getInstance().isAgeGate(getApplicationContext())){
            String ageGateCrossed = PreferenceUtil.get(getApplicationContext(), "KEY_AGEGATECROSSED");
            if (ageGateCrossed.equals("true")) {
                goToHomeScreen();
            } else {
                goToAgeGateScreen(false);
            }

        } else{
            goToHomeScreen();
        }
    }

    //start AgeGateScreen; on a new app version it goes on to the tutorial
    private void goToAgeGateScreen(boolean showTutorial) {
        Intent intent = new Intent(getApplicationContext(), AgeGateActivity.class);
        // The flag tells AgeGateActivity whether to continue to the tutorial. successIAB passes
        // true on a new app version, and goToNextScreen passes false.
        intent.putExtra(AgeGateActivity.EXTRA_SHOW_TUTORIAL, showTutorial);
        startActivity(intent);
        finish();
    }

    //start homescreen
    private void goToHomeScreen() {
        Intent in = new Intent(getApplicationContext(),
                HomeScreen.class);
        startActivity(in);

        // The floating chat head service is started after HomeScreen is launched; goTutorialScreen
        // starts it the same way.
        startChatHeadService();
        finish();
    }


    private void startChatHeadService() {
        //Check Preference For Service Enable/Disable.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing preference counts as enabled, so a fresh install starts the service.
        Boolean isServiceOn = pref.getBoolean("isServiceOn", true);
        if (isServiceOn) {
            startService(new Intent(getApplicationContext(), ServiceFloating.class));
        }
    }

    private void getDataFromServer() {

        SwyftSDK sdk = SwyftSDK.getInstance(getApplicationContext());

        // The callback receives the raw JSON for all packs. Packs, groups and assets are stored in
        // that order, and each stage must yield at least one row, or the activity finishes and the
        // later stages are skipped.
        sdk.getAllPacks(new CallBack() {
            @Override
            public void onSuccess(String result) {
                // on success
                Gson gson = new Gson();
                ResponseAllPacks allPacks = gson.fromJson(result, ResponseAllPacks.class);
                if(allPacks != null) {
                    //insert packs in db
                    ArrayList<Pack> packTableList = AssetInfoUtil.getPackTableList(allPacks);
                    if (packTableList != null && packTableList.size() > 0) {
                        //clearing all the tables
                        SwyftDBManager.getInstance(getApplicationContext()).clearAllTables();

                        // The first pack's id is stored under "pack". successIAB later reads it as
                        // the pack id for the downloadPack event.
                        if(packTableList != null && packTableList.get(0) != null)
                            PreferenceUtil.set(getApplicationContext(), "pack", packTableList.get(0).getId());

                        for (Pack pack : packTableList) {
                            try {
                                // The active flag comes from an integer preference keyed by the
                                // pack id, so it survives the table wipe above.
                                pack.setActive(
                                        PreferenceUtil.getInt(
                                                getApplicationContext(),
                                                pack.getId()));

                                // CONFLICT_REPLACE makes a row with a duplicate key overwrite the
                                // earlier one instead of failing. A reflection error on one pack
                                // is only logged, and the loop moves on to the next pack.
                                SwyftDBManager.getInstance(Splash.this).addRowsInTable(
                                        "pack_table",
                                        pack, SQLiteDatabase.CONFLICT_REPLACE);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // The toast is posted to the main looper so that it is shown on the UI
                        // thread, whichever thread delivers this callback.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "No pack available at server", Toast.LENGTH_LONG).show();
                            }
                        });
                        // finish() only schedules the activity to close, so the callback ends here.
                        finish();
                        return;
                    }

                    //insert groups in db
                    ArrayList<Group> groupTableList = AssetInfoUtil.getGroupTableList(allPacks);
                    if (groupTableList != null && groupTableList.size() > 0) {
                        for (Group group : groupTableList) {
                            // Groups without an SKU get one built from the pack id and group id;
                            // for example, pack "12" and group "3" give "12.3".
                            if (group.getSKU() == null) {
                                group.setSKU(group.getPackId() + "." + group.getGroupId());
                            }
                            try {
                                SwyftDBManager.getInstance(Splash.this).addRowsInTable("group_table", group, SQLiteDatabase.CONFLICT_REPLACE);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Groups not available.", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }

                    //insert assets in db
                    ArrayList<Asset> assetTableList = AssetInfoUtil.getAssetTableList(allPacks, allAssets, getApplicationContext());
                    if (assetTableList != null && assetTableList.size() > 0) {
                        for (Asset asset : assetTableList) {
                            try {
                                SwyftDBManager.getInstance(Splash.this).addRowsInTable("asset_table", asset, SQLiteDatabase.CONFLICT_REPLACE);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Assets not available.", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }

                    //pref for previous packs
                    Cursor allPacksCursor = SwyftDBManager.getInstance(getApplicationContext()).getAllPacks();
                    try {
                        ArrayList<Pack> allPacksList = DbUtil.getObjectListFromTable(allPacksCursor, new Pack());
                        if (allPacksList != null && allPacksList.size() > 0) {
                            HashMap<String, String> previousMap = Util.getPrevPacksFromSharedPref(getApplicationContext());
                            // A null map means nothing has been saved yet, so the loop starts from
                            // an empty map.
                            if (previousMap == null) {
                                previousMap = new HashMap<>();
                            }

                            for (Pack pack : allPacksList) {
                                if (!previousMap.containsKey(pack.getId())) {
                                    previousMap.put(pack.getId(), "untraversed");
                                }
                            }
                            Util.savePacksInSharedPref(getApplicationContext(), previousMap);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }

                    // With billing enabled, navigation waits for IABManager, which receives this
                    // activity as its notifier; without billing, successIAB runs at once.
                    if (GlobalUtil.getInstance().isInAppBilling(getApplicationContext())) {
                        // Connectivity is checked again because the network may have dropped while
                        // the packs were downloading.
                        if (Util.isNetworkAvailable(getApplicationContext())) {
                            IABManager.getInstance().setupIAB(Splash.this, true);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please turn on the internet connection.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        successIAB();
                    }

                }else {
                    Toast.makeText(getApplicationContext(), "Data not available at server", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onError(Exception error) {
                // Any SDK error finishes the activity before the tables are cleared, so the
                // previously stored data remains.
                Toast.makeText(getApplicationContext(), "Oops! Error while fetching data from server.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Updates the paid groups in the database and moves on to the next screen.
     */
    @Override
    public void successIAB() {
        // Paid groups are updated before any navigation, on both the new-version and same-version
        // paths.
        IABManager.getInstance().updateIsPaidGroupInDatabase(getApplicationContext());

        String prevAppVersion = Prefrences.get(getApplicationContext(), "APP_VERSION");//saved in shared pref
        String currentAppvversion = Util.getAppCurrentVersion(getApplicationContext());

        // Any difference between the stored and current version, in either direction, counts as a
        // new version.
        if(!prevAppVersion.equals(currentAppvversion)){

            //setting values in shared preference
            Prefrences.set(getApplicationContext(), "KEY_PACK_FILENAME", "packsjson.txt");
            Prefrences.set(getApplicationContext(), "KEY_PACK_VERSION", "1");

            //send batch analytics
            Runnable downloadAppEvent = new AnalyticsThread(getApplicationContext(),
                    "downloadApp", null,
                    AnalyticsConst.SEND_BATCH_ANALYTICS, null);
            new Thread(downloadAppEvent).start();

            // The new version is saved here, so the next launch takes the goToNextScreen branch.
            Prefrences.set(getApplicationContext(), "APP_VERSION", currentAppvversion);

            //send batch analytics
            String packId = PreferenceUtil.get(getApplicationContext(), "pack");
            Runnable downloadPackEvent = new AnalyticsThread(getApplicationContext(),
                    "downloadPack", null,
                    AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
                    null, packId, null);
            new Thread(downloadPackEvent).start();

            //start tutorial screen if has age gate cross then tutorial screen or goes to age gate.
            if(GlobalUtil.getInstance().isAgeGate(getApplicationContext())) {
                String ageGateCrossedPref = PreferenceUtil.get(getApplicationContext(),
                        "KEY_AGEGATECROSSED");
                if (ageGateCrossedPref.equals("true")) {
                    goTutorialScreen();
                } else {
                    goToAgeGateScreen(true);
                }
            } else {
                goTutorialScreen();
            }
        } else{
            // Same version: normal age-gate-then-home routing.
            goToNextScreen();
        }
    }


    private void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check if the permission is already available.
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                //Permission is not available
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // Opens this app's page in the overlay settings; the outcome returns to
                // onActivityResult under OVERLAYREQUEST_CODE.
                startActivityForResult(intent, OVERLAYREQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAYREQUEST_CODE) {
            Log.i("Permission Check", "Entered Activity for result");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A granted permission resumes at processDataToNavigate, as onCreate would. A
                // refusal ends the activity.
                if (Settings.canDrawOverlays(this)) {
                    Log.i("Permission Check", "Permission granted");
                    processDataToNavigate();
                }else {
                    Toast.makeText(this, "Overlay permission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }


    private void goTutorialScreen() {
        Intent intent = new Intent(Splash.this, TutorialScreen.class);
        intent.putExtra("openText", "Start using the app");
        startActivity(intent);
        this.finish();
        // finish only schedules the close, so the chat head service still starts after it.
        startChatHeadService();
    }

    @Override
    public void failIAB() {
        // Billing setup failure ends the activity after the tables have already been rewritten.
        Toast.makeText(getApplicationContext(), "Something wrong occured", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // R1 tracking runs only in builds whose isR1 resource is true. onStop applies the same
        // check so that start and stop stay paired.
        if (getResources().getBoolean(
                R.bool.isR1)) {
            R1Emitter.getInstance().setApplicationName(getApplicationContext().getPackageName());
            R1Emitter.getInstance().onStart(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getResources().getBoolean(
                R.bool.isR1)) {
            R1Emitter.getInstance().onStop(this);
        }

    }

    /**
     * Collects the assets of every group in every pack whose type is "MIS", compared
     * case-insensitively. It never returns null: on a reflection error, it returns whatever was
     * gathered before the error.
     */
    private ArrayList<Asset> getPreviousAssetList() {
        SwyftDBManager dbManager = SwyftDBManager.getInstance(getApplicationContext());

        ArrayList<Group> groupList;
        ArrayList<Asset> assetsList;
        ArrayList<Asset> addAssetList = new ArrayList<>();

        try {
            Cursor allPacksCursor = dbManager.getAllPacks();
            ArrayList<Pack> packList = DbUtil.getObjectListFromTable(allPacksCursor, new Pack());

            for (Pack pack : packList) {
                //check for the mis pack
                if( pack.getPackType().equalsIgnoreCase("MIS")) {
                    Cursor groupByPackId = dbManager.getGroupByPackId(pack.getId());

                    groupList = DbUtil.getObjectListFromTable(groupByPackId, new Group());
                    for (Group group : groupList) {
                        Cursor assetsByGroupId = dbManager.getAssetsByGroupId(group.getGroupId());
                        assetsList = DbUtil.getObjectListFromTable(assetsByGroupId, new Asset());
                        addAssetList.addAll(assetsList);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return addAssetList;
    }


    //show overlay permission dialog on Android 6.0+
    private void showOverlayPermissionDialog(){
        // The dialog is not cancelable, so only its OK label closes it. OK opens the settings
        // screen and then dismisses the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.overlay_dialog);
                dialog.setCancelable(false);

                TextView textViewOK = dialog.findViewById(R.id.textViewOK);
                TextView textView1 = dialog.findViewById(R.id.textView1);
                TextView heading = dialog.findViewById(R.id.heading);
                heading.setTypeface(avenirfont);
                textViewOK.setTypeface(avenirfont);
                textView1.setTypeface(avenirfont);

                textViewOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermission();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } else {
                // When the permission is already present, or on older Android versions, this goes
                // straight to successIAB without fetching server data.
                successIAB();
            }
        }else {
            successIAB(); //call to next screen
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the overlay dialog is showing.
        if(dialog == null || !dialog.isShowing()) {
            super.onBackPressed();
        }
    }

}
