/*
 * Describes one alternate rendition of an asset image: its URL, its height and width as strings,
 * and a specs string. AssetInfoUtil picks a rendition by checking whether its URL contains a
 * density or size string. getAssetTableList then copies w and h onto sit and gst assets.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

import java.io.Serializable;

public class ResponseAltSizes implements Serializable
{
    private String url;

    private String h;

    private String w;

    /**
     * specs has a getter but no setter, so only deserialization or reflection can set it.
     */
    private String specs;

    public String getUrl ()
    {
        return url;
    }

    public void setUrl (String url)
    {
        this.url = url;
    }

    public String getH ()
    {
        return h;
    }

    public void setH (String h)
    {
        this.h = h;
    }

    public String getW ()
    {
        return w;
    }

    public void setW (String w)
    {
        this.w = w;
    }

    public String getSpecs ()
    {
        return specs;
    }

    @Override
    public String toString() {
        // Each string field is printed in single quotes, so a null field prints as 'null'.
        return "ResponseAltSizes{" +
                "url='" + url + '\'' +
                ", h='" + h + '\'' +
                ", w='" + w + '\'' +
                ", specs='" + specs + '\'' +
                '}';
    }
}
