package com.welvario.android.swyftapi.iab;

/**
 * Told by IABManager.setupIAB whether billing setup (and the inventory query) succeeded.
 */
public interface IABSetupNotifier {

    void successIAB();

    void failIAB();
}
