/*
 * A read-only holder for one asset entry, exposing getters only. Nothing in it sets the fields.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

import java.util.Arrays;

/**
 * One asset entry: its URL with the alternative sizes, the MIS spec URL and its tags.
 */
public class Data {
    private String id;
    private String name;
    private String url;
    /**
     * May be null if no sizes were given; toString then prints "null" for it.
     */
    private ResponseAltSizes[] alt_sizes;
    private String specs;
    private Tag[] tags;
    private String clickable_stickers;
    private String redirection_url;
    /**
     * Kept as text, like Group's display_order, so any numeric ordering has to parse it first.
     */
    private String display_order;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ResponseAltSizes[] getAlt_sizes() {
        return alt_sizes;
    }

    public String getSpecs() {
        return specs;
    }

    public Tag[] getTags() {
        return tags;
    }

    public String getClickable_stickers() {
        return clickable_stickers;
    }

    public String getRedirection_url() {
        return redirection_url;
    }

    public String getDisplay_order() {
        return display_order;
    }

    @Override
    public String toString() {
        // Prints only id, name, url and alt_sizes. specs, tags, clickable_stickers,
        // redirection_url and display_order are left out.
        return "Data{id='" + id + "', name='" + name + "', url='" + url + "', alt_sizes=" + Arrays.toString(alt_sizes) + '}';
    }
}
