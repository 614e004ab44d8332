package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

/**
 * Stand-in for the app store's purchase screen (see InAppBillingService): it shows nothing and
 * answers at once, cancelled unless a test has set the service to paid.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer;
        try {
            answer = InAppBillingService.getInstance().purchase(getIntent().getStringExtra(InAppBillingService.EXTRA_SKU),
                    getIntent().getStringExtra(InAppBillingService.EXTRA_PAYLOAD));
        } catch (JSONException e) {
            answer = new Intent().putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_USER_CANCELED);
        }
        boolean bought = answer.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.RESULT_OK;
        setResult(bought ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
