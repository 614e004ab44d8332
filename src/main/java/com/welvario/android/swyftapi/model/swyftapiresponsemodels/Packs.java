/*
 * Holds one pack from the packs response: its identity, dates, groups of assets, hero and
 * background images, fonts, tags and type strings. AssetInfoUtil reads it through the getters to
 * build Pack, Group and Asset rows. The getters use camelCase, while most fields keep their
 * snake_case names.
 */
package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

import java.util.ArrayList;
import java.util.Arrays;

public class Packs {
    private String id;
    /**
     * These two fields are package-private and have no modifier, unlike the others.
     * getPackTableList converts created_date to epoch milliseconds but copies modified_date as is.
     */
    String created_date, modified_date;
    /**
     * The count is kept as text, not as a number.
     */
    private String assetCount;
    private String name;
    /**
     * getGroupTableList and getAssetTableList iterate this array directly, so they expect it to be
     * non-null.
     */
    private Groups[] groups;
    /**
     * Only the first entry is used, as the pack icon URL in getPackTableList.
     */
    private HeroAssets[] hero_assets;
    private String price;
    /**
     * getPackTableList stores this value as the pack's paid type.
     */
    private String type;
    /**
     * AssetInfoUtil stores the whole list as JSON on every asset and uses the first entry as the
     * MIS font URL.
     */
    private ArrayList<String> fonts;
    /**
     * Only the first entry's URL is stored. A null or empty array becomes an empty background URL.
     */
    public BackgroundImage[] background_image;
    private String pack_type;
    private String pack_video_url;
    private Tag[] tags;

    public String getPackVideoUrl() {
        return pack_video_url;
    }

    public void setPackVideoUrl(String packVideoUrl) {
        this.pack_video_url = packVideoUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAssetCount() {
        return assetCount;
    }

    public void setAssetCount(String assetCount) {
        this.assetCount = assetCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Groups[] getGroups() {
        return groups;
    }

    public void setGroups(Groups[] groups) {
        this.groups = groups;
    }

    public HeroAssets[] getHero_assets() {
        return hero_assets;
    }

    public void setHero_assets(HeroAssets[] hero_assets) {
        this.hero_assets = hero_assets;
    }

    public String getPrice() {
        return price;
    }


    public String getType() {
        return type;
    }


    public ArrayList<String> getFonts() {
        return fonts;
    }


    /**
     * Concatenating with "" turns a null type into the text "null". The result is therefore never
     * null, and callers can call equalsIgnoreCase on it without a check.
     */
    public String getPack_type() {
        return "" + pack_type;
    }

    @Override
    public String toString() {
        // Prints only id, assetCount, name and groups. The other fields are left out.
        return "ClassPojo [id = " + id + ", assetCount = " + assetCount + ", name = " + name + ", groups = " + Arrays.toString(groups) + "]";
    }

    public void setPack_type(String pack_type) {
        this.pack_type = pack_type;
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

    public BackgroundImage[] getBackground_image() {
        return background_image;
    }

    public void setBackground_image(BackgroundImage[] background_image) {
        this.background_image = background_image;
    }

    public Tag[] getTags() {
        return tags;
    }

    public void setTags(Tag[] tags) {
        this.tags = tags;
    }
}
