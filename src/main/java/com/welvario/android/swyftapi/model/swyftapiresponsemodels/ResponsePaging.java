package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * Where a page of assets sits in the whole list.
 */
public class ResponsePaging {
    private int limit;
    private int offset;
    private int total;

    @Override
    public String toString() {
        return "ResponsePaging{limit=" + limit + ", offset=" + offset + ", total=" + total + '}';
    }
}
