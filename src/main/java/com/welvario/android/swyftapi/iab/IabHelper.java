/*
 * Wraps the billing service for one store session: startSetup must run first, because it fetches
 * the service that queryInventory and launchPurchaseFlow use, and dispose drops it again. A
 * purchase takes two calls: launchPurchaseFlow records the request code and listener, and
 * handleActivityResult, fed from the activity's onActivityResult, matches the request code, takes
 * the listener and turns the store's answer into an IabResult. Only one purchase can be pending at
 * a time, since a second launch replaces the stored listener. The setup outcome is posted to the
 * main thread rather than returned.
 */
package com.welvario.android.swyftapi.iab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.Map;

/**
 * The app's billing helper: sets up the store's billing service, reads its inventory, starts a
 * purchase on the store's screen and takes the store's answer from onActivityResult.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    /**
     * IabResult.isSuccess compares against this code, so only this service response counts as
     * success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = InAppBillingService.RESULT_OK;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = InAppBillingService.RESULT_USER_CANCELED;
    /**
     * Code for failures found in this helper rather than reported by the service: missing result
     * data, unreadable purchase JSON or a store screen that could not be opened.
     */
    public static final int IABHELPER_ERROR = -1000;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context mContext;
    private InAppBillingService mService;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        // The application context is kept, so the helper holds no activity; it is only used for
        // the package name sent to the service.
        mContext = context.getApplicationContext();
    }

    /**
     * Connects to the billing service; the listener hears the outcome on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mService = InAppBillingService.getInstance();
        // Support is checked at once on the calling thread; only the listener call is deferred.
        final int response = mService.isBillingSupported(mContext.getPackageName());
        // Posting means the listener runs after startSetup has returned, even on the main thread,
        // so IABManager has already stored this helper when its check against mHelper runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing is not supported."));
            }
        });
    }

    /**
     * The store's details for the SKUs asked (each with the price the app lists) and every
     * purchase it holds.
     */
    public Inventory queryInventory(Map<String, String> listedPrices) throws JSONException {
        // A new inventory on each call, so a caller replaces its old one rather than merging into
        // it.
        Inventory inventory = new Inventory();
        // A JSON error in any entry ends the whole query with JSONException, so no partial
        // inventory is returned.
        for (String json : mService.getSkuDetails(mContext.getPackageName(), listedPrices))
            inventory.addSkuDetails(new SkuDetails(json));
        for (String json : mService.getPurchases(mContext.getPackageName()))
            inventory.addPurchase(new Purchase(json));
        return inventory;
    }

    /**
     * Opens the store's purchase screen for sku; handleActivityResult passes its answer to listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        // Both are stored before the store screen opens, so handleActivityResult can match the
        // answer to this call.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            activity.startActivityForResult(mService.getBuyIntent(activity, sku, payload), requestCode);
        } catch (ActivityNotFoundException e) {
            // Cleared so a later result with the same request code is not passed to a listener
            // that has already been told of this failure.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "The store could not be opened."), null);
        }
    }

    /**
     * Returns false when the result is not the answer to a purchase this helper started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // false lets the caller handle the result as its own: either another request code, or no
        // purchase pending.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each purchase is reported once, even if the
        // listener starts another purchase.
        mPurchaseListener = null;

        // Missing data gives IABHELPER_ERROR and a null purchase string, so the success test below
        // fails.
        int response = data == null ? IABHELPER_ERROR
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, IABHELPER_ERROR);
        String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.PURCHASE_DATA);
        Log.d(TAG, "Purchase answer: result " + resultCode + ", response " + response);
        // Success needs all three: RESULT_OK from the activity, an OK response code and purchase
        // data to parse.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful."), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "The purchase could not be read."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            // A cancel shown by either the activity result or the service code is reported with
            // the user-cancelled code, so isSuccess is false.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase cancelled."), null);
        } else {
            // Every other outcome carries the service's own response code, or IABHELPER_ERROR when
            // the data was missing.
            listener.onIabPurchaseFinished(new IabResult(response, "The store did not complete the purchase."), null);
        }
        // true even when the purchase failed, because the answer belonged to this helper and has
        // been handled.
        return true;
    }

    public void dispose() {
        // After this, queryInventory and launchPurchaseFlow need startSetup to run again.
        mService = null;
        mPurchaseListener = null;
    }
}
