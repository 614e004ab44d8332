package com.welvario.android.swyftapi.iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.PreferenceUtil;
import com.welvario.android.swyftapi.util.Util;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-app billing for groups: sets up the store, keeps its inventory (the details of every group
 * SKU and the purchases held), buys a group's SKU and marks bought groups Free in the database.
 * A purchase in state 0 or 2 counts as owned.
 */
public class IABManager {

    private static final String TAG = "IABManager";
    static final int RC_REQUEST = 10001;

    private static IABManager instance;

    private IabHelper mHelper;
    private Inventory inventory = new Inventory();
    private Context mContext; // the Activity that shows the messages and buys

    public static synchronized IABManager getInstance() {
        if (instance == null)
            instance = new IABManager();
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    /** Empty until a setup has read the store. */
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Sets up the store and reads the details of every group SKU in the database and the
     * purchases held, then tells the notifier (an Activity). The launch screen (fromSplash)
     * finishes right after, so it is not kept as the context of the messages.
     */
    public void setupIAB(final IABSetupNotifier notifier, boolean fromSplash) {
        final Context context = (Context) notifier;
        if (!fromSplash)
            mContext = context;
        if (mHelper != null)
            mHelper.dispose();
        final IabHelper helper = new IabHelper(context);
        mHelper = helper;
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (helper != mHelper) // released meanwhile
                    return;
                if (!result.isSuccess()) {
                    Log.e(TAG, "Billing setup failed: " + result.getMessage());
                    mHelper = null;
                    notifier.failIAB();
                    return;
                }
                try {
                    inventory = helper.queryInventory(getListedPrices(context));
                } catch (JSONException e) {
                    Log.e(TAG, "Inventory could not be read", e);
                    mHelper = null;
                    notifier.failIAB();
                    return;
                }
                notifier.successIAB();
            }
        });
    }

    /**
     * Buys sku on the store's purchase screen; the activity, an IABPurchaseStatusNotifier,
     * hears the outcome once its onActivityResult has passed the answer to getmHelper().
     */
    public void purchaseDialog(Activity activity, final String sku, final String payload) {
        mContext = activity;
        final IABPurchaseStatusNotifier notifier = (IABPurchaseStatusNotifier) activity;
        mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (!result.isSuccess()) {
                    notifier.failPurchase(result.getMessage());
                } else if (!sku.equals(purchase.getSku()) || !payload.equals(purchase.getDeveloperPayload())) {
                    notifier.failPurchase("The purchase does not match the pack asked for.");
                } else {
                    inventory.addPurchase(purchase);
                    notifier.successPurchase();
                }
            }
        }, payload);
    }

    /** Tells the user the store does not offer this group; payload is the one a purchase would carry. */
    public void skuNotAvailableDialog(Activity activity, String payload) {
        mContext = activity;
        Log.d(TAG, "SKU not available, payload " + payload);
        alert("This pack is not available for purchase right now.");
    }

    public void complain(String message) {
        Log.e(TAG, message);
        alert(message);
    }

    public void complainPurchaseFailure(String errorMessage) {
        Log.e(TAG, "Purchase failed: " + errorMessage);
        alert("Purchase failed: " + errorMessage);
    }

    /** Releases the activity and the helper; the inventory read stays. */
    public void nullifyReferences() {
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
        mContext = null;
    }

    /** The featured pack is offered free while the user has not yet had it (first-time flag). */
    public boolean isFeaturedPackAvailableForUser(Context context) {
        return Util.isFirstTime(context);
    }

    /**
     * Each Paid or Paid_With_Ad group whose SKU the user owns becomes Free or Free_With_Ad in the
     * database, the preferences and the global lock status.
     */
    public void updateIsPaidGroupInDatabase(Context context) {
        for (Group group : getAllGroups(context)) {
            Purchase purchase = group.getSKU() == null ? null : inventory.getPurchase(group.getSKU());
            if (purchase == null || (purchase.getPurchaseState() != 0 && purchase.getPurchaseState() != 2))
                continue;
            if (group.getType().equals("Paid")) {
                group.setType("Free");
            } else if (group.getType().equals("Paid_With_Ad")) {
                group.setType("Free_With_Ad");
            } else {
                continue;
            }
            SwyftDBManager.getInstance(context).updateGroup(group);
            PreferenceUtil.set(context, group.getGroupId(), group.getType());
            GlobalUtil.getInstance().savePackLockStatus(context, group.getGroupId(), group.getType());
        }
    }

    /** The registered SKU and every group SKU, each with the group's listed price. */
    private Map<String, String> getListedPrices(Context context) {
        Map<String, String> prices = new LinkedHashMap<>();
        prices.put(context.getString(R.string.sku_registered), null);
        for (Group group : getAllGroups(context)) {
            if (group.getSKU() != null)
                prices.put(group.getSKU(), group.getPrice());
        }
        return prices;
    }

    private ArrayList<Group> getAllGroups(Context context) {
        ArrayList<Group> groups = new ArrayList<>();
        SwyftDBManager dbManager = SwyftDBManager.getInstance(context);
        try {
            ArrayList<Pack> packs = DbUtil.getObjectListFromTable(dbManager.getAllPacks(), new Pack());
            for (Pack pack : packs) {
                Cursor cursorGroups = dbManager.getGroupByPackId(pack.getId());
                groups.addAll(DbUtil.getObjectListFromTable(cursorGroups, new Group()));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return groups;
    }

    private void alert(String message) {
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton("OK", null).show();
        }
    }
}
