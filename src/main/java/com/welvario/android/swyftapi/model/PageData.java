/*
 * Holds one home-screen page's values. They are set once through the constructor and read back
 * through getters, and with no setters a built instance keeps them unchanged.
 */
package com.welvario.android.swyftapi.model;

/**
 * One page of the home screen: a group of a pack, with the pack-level fields copied in. The asset
 * type is the group's name, which titles the page's tab.
 */
public class PageData {

    private String packId;
    private String packName;
    private String assetType;
    private String iconUrl;
    private String backgroundUrl;
    private String groupId;
    private String groupHeroAssetUrl;
    private String sku;
    private String type;
    private String packVideoUrl;
    private String packPaidType;

    /**
     * All eleven arguments are Strings, so the compiler cannot catch two that are swapped. Callers
     * must keep this exact order, e.g. groupId sixth, sku eighth and packPaidType last.
     */
    public PageData(String packId, String packName, String assetType, String iconUrl, String backgroundUrl,
                    String groupId, String groupHeroAssetUrl, String sku, String type, String packVideoUrl,
                    String packPaidType) {
        // Each field is copied as given, with no null or format check, so a null argument comes
        // back as null from its getter.
        this.packId = packId;
        this.packName = packName;
        this.assetType = assetType;
        this.iconUrl = iconUrl;
        this.backgroundUrl = backgroundUrl;
        this.groupId = groupId;
        this.groupHeroAssetUrl = groupHeroAssetUrl;
        this.sku = sku;
        this.type = type;
        this.packVideoUrl = packVideoUrl;
        this.packPaidType = packPaidType;
    }

    public String getPackId() {
        return packId;
    }

    public String getPackName() {
        return packName;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupHeroAssetUrl() {
        return groupHeroAssetUrl;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPackVideoUrl() {
        return packVideoUrl;
    }

    public String getPackPaidType() {
        return packPaidType;
    }
}
