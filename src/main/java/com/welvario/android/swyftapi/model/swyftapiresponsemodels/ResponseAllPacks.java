/*
 * Holds the packs array, and getPacks returns the array itself, not a copy.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * The all-packs response: {"packs": [...]}.
 */
public class ResponseAllPacks {
    private Packs[] packs;

    public Packs[] getPacks() {
        return packs;
    }
}
