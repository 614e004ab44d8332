/*
 * Parses one SKU offer. productId is required, so without it JSONException is thrown and
 * IabHelper.queryInventory fails as a whole.
 */
package com.welvario.android.swyftapi.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's offer for one SKU, read from the JSON the billing service returns.
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String currencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.getString("productId");
        // optString with a null fallback leaves price and currency null when the JSON omits them.
        price = object.optString("price", null);
        currencyCode = object.optString("price_currency_code", null);
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
