package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * A search tag of a pack or an asset; stored on the rows as JSON.
 */
public class Tag {
    private String id;
    private String name;
}
