/*
 * Read-only text layout settings for a MIS asset: font size range, angle, colour, minimum size,
 * insets, padding and a line limit. It has no setters. MisNetworkManager.isJsonValid parses spec
 * JSON into this type with Gson, which fills the private fields by reflection. A spec counts as
 * valid only when that parse does not throw.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

import android.graphics.Rect;

public class MisSpecs {

    /**
     * Gson leaves any numeric field that is absent from the JSON at 0, and any absent object field
     * at null.
     */
    private float textAngle;
    private int minFontSize;
    private int maxFontSize;
    private String version;
    private int minWidth;
    private int minHeight;
    private String fontName;
    private int fontSize;
    private String fontColor;
    /**
     * Gson fills the Rect fields by reflection from their public left, top, right and bottom
     * fields.
     */
    private Rect misInsets;
    private Rect textAreaPadding;
    private int maxLines;

    public float getTextAngle() {
        return textAngle;
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    public String getVersion() {
        return version;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public Rect getMisInsets() {
        return misInsets;
    }

    public Rect getTextAreaPadding() {
        return textAreaPadding;
    }

    public int getMaxLines() {
        return maxLines;
    }

}
