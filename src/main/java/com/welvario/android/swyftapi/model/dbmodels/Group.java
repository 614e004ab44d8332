/*
 * A mutable bean for one group row, filled through its setters. Its natural order is display_order
 * read as an integer, so sorting a list of groups puts them in display order.
 */
package com.welvario.android.swyftapi.model.dbmodels;

/**
 * One row of group_table. Groups sort by display_order, as numbers.
 */
public class Group implements Comparable<Group> {

    private String packId;
    private String packName;
    private String groupId;
    private String groupName;
    /**
     * Kept as text and parsed again on every comparison, so it must hold a decimal integer before
     * groups are sorted.
     */
    private String display_order;
    private String type;
    private String price;
    private String groupHeroAssetUrl;
    private String SKU;

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(String display_order) {
        this.display_order = display_order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGroupHeroAssetUrl() {
        return groupHeroAssetUrl;
    }

    public void setGroupHeroAssetUrl(String groupHeroAssetUrl) {
        this.groupHeroAssetUrl = groupHeroAssetUrl;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    @Override
    public int compareTo(Group another) {
        // Parsing makes "2" sort before "10", where plain string comparison would put "10" first.
        // Integer.compare also avoids the overflow that subtracting the two values could cause. A
        // null or non-numeric display_order on either side throws NumberFormatException. Two
        // groups with the same display_order compare as equal.
        return Integer.compare(Integer.parseInt(display_order), Integer.parseInt(another.display_order));
    }
}
