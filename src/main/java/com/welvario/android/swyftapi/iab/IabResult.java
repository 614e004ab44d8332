package com.welvario.android.swyftapi.iab;

/**
 * A billing service response code with the message shown for it.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }
}
