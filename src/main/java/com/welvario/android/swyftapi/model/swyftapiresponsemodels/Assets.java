/*
 * Holds one page of Data entries together with the paging block that came with them.
 * getAssetTableList walks getData() for every group, so it expects a non-null array.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

import java.util.Arrays;

public class Assets
{
    private Data[] data;
    private ResponsePaging paging;

    public Data[] getData ()
    {
        return data;
    }

    public void setData (Data[] data)
    {
        this.data = data;
    }

    public ResponsePaging getPaging ()
    {
        return paging;
    }

    public void setPaging (ResponsePaging paging)
    {
        this.paging = paging;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints each entry and prints "null" for a null array instead of
        // throwing.
        return "Assets{" +
                "data=" + Arrays.toString(data) +
                ", paging=" + paging +
                '}';
    }
}
