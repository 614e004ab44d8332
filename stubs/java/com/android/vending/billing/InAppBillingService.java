package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app store's in-app billing service, which no registry serves. It answers as
 * for a user who has bought nothing: billing is supported, every SKU asked is offered at the
 * price the app lists for it, no purchase is held and every purchase ends cancelled. Only a test
 * may switch it to paid, after which a purchase completes and is held as owned.
 */
public class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "payload";

    private static final InAppBillingService INSTANCE = new InAppBillingService();

    /** Unpaid; only code among the tests sets it (TestBilling, in the tests of this package). */
    boolean paid;
    final Map<String, String> purchases = new LinkedHashMap<>();

    public static InAppBillingService getInstance() {
        return INSTANCE;
    }

    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /**
     * One JSON object (productId, price, price_currency_code) per SKU asked; the map gives each
     * SKU the price the app lists for it, shown in dollars.
     */
    public ArrayList<String> getSkuDetails(String packageName, Map<String, String> listedPrices) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (Map.Entry<String, String> sku : listedPrices.entrySet()) {
            JSONObject json = new JSONObject();
            json.put("productId", sku.getKey());
            json.put("price", formatPrice(sku.getValue()));
            json.put("price_currency_code", "USD");
            details.add(json.toString());
        }
        return details;
    }

    /** One JSON object (productId, purchaseState, developerPayload, purchaseToken) per purchase held. */
    public synchronized ArrayList<String> getPurchases(String packageName) {
        return new ArrayList<>(purchases.values());
    }

    /** The store's purchase screen for sku; it answers through onActivityResult. */
    public Intent getBuyIntent(Context context, String sku, String payload) {
        return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku).putExtra(EXTRA_PAYLOAD, payload);
    }

    /** The answer PurchaseActivity returns: cancelled, or when paid the purchase made. */
    synchronized Intent purchase(String sku, String payload) throws JSONException {
        Intent answer = new Intent();
        if (!paid)
            return answer.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        JSONObject json = new JSONObject();
        json.put("productId", sku);
        json.put("purchaseState", 0);
        json.put("developerPayload", payload);
        json.put("purchaseToken", UUID.randomUUID().toString());
        purchases.put(sku, json.toString());
        return answer.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, json.toString());
    }

    private static String formatPrice(String listed) {
        try {
            return String.format(Locale.US, "$%.2f", Double.parseDouble(listed));
        } catch (NullPointerException | NumberFormatException e) {
            return listed;
        }
    }
}
