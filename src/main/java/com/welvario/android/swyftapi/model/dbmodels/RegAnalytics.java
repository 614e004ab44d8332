package com.welvario.android.swyftapi.model.dbmodels;

/**
 * One queued analytics event: the event's JSON text, as kept in memory and in analytics_table.
 */
public class RegAnalytics {

    private String JSON_COLOUMN;

    public String getJSON_COLOUMN() {
        return JSON_COLOUMN;
    }

    public void setJSON_COLOUMN(String JSON_COLOUMN) {
        this.JSON_COLOUMN = JSON_COLOUMN;
    }

}
