package com.welvario.android.swyftapi.iab;

/**
 * Told by IABManager.purchaseDialog whether the purchase went through.
 */
public interface IABPurchaseStatusNotifier {

    void successPurchase();

    void failPurchase(String errorMessage);
}
