package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * A pack's background image.
 */
public class BackgroundImage {
    private String url;

    public String getUrl() {
        return url;
    }
}
