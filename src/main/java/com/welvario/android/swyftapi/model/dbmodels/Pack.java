/*
 * A mutable bean for one pack row, filled through its setters. Every String field is null and
 * active is 0 until set, so a Pack built without setActive(1) counts as switched off.
 */
package com.welvario.android.swyftapi.model.dbmodels;

/**
 * One row of pack_table. active is 1 for a pack shown on the home screen, 0 for one switched off.
 */
public class Pack {

    private String id;
    private String name;
    /**
     * Stored as an int flag rather than a boolean, so values other than 0 and 1 are not rejected
     * here.
     */
    private int active;
    private String packVideoUrl;
    /**
     * The tags are held as JSON text and are neither parsed nor checked in this class.
     */
    private String jsonTags;
    /**
     * Both dates are plain Strings. No format is enforced, and nothing here orders packs by them.
     */
    private String created_date;
    private String modified_date;
    private String iconUrl;
    private String backgroundUrl;
    /**
     * packType and packPaidType are separate values. The setters apply no check to either.
     */
    private String packType;
    private String packPaidType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getPackVideoUrl() {
        return packVideoUrl;
    }

    public void setPackVideoUrl(String packVideoUrl) {
        this.packVideoUrl = packVideoUrl;
    }

    public String getJsonTags() {
        return jsonTags;
    }

    public void setJsonTags(String jsonTags) {
        this.jsonTags = jsonTags;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public String getPackPaidType() {
        return packPaidType;
    }

    public void setPackPaidType(String packPaidType) {
        this.packPaidType = packPaidType;
    }

}
