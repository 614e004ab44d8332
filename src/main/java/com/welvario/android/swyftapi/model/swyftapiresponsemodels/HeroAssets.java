package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * A pack's or group's hero image.
 */
public class HeroAssets {
    private String url;

    public String getUrl() {
        return url;
    }
}
