package com.welvario.android.swyftapi.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase held by the store, read from the JSON the billing service returns.
 * A purchase state of 0 or 2 counts as owned.
 */
public class Purchase {

    private final String sku;
    private final int purchaseState;
    private final String developerPayload;

    public Purchase(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.getString("productId");
        purchaseState = object.optInt("purchaseState", 1);
        developerPayload = object.optString("developerPayload", null);
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
