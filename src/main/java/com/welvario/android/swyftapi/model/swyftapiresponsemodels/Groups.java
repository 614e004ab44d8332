package com.welvario.android.swyftapi.model.swyftapiresponsemodels;

/**
 * One group of a pack in the all-packs response, with its hero assets and a page of assets.
 * type is Free, Paid, Free_With_Ad or Paid_With_Ad.
 */
public class Groups {
    private String group_id;
    private String group_name;
    private String display_order;
    private String type;
    private String price;
    private HeroAssets[] hero_assets;
    private Assets assets;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getDisplay_order() {
        return display_order;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public HeroAssets[] getHero_assets() {
        return hero_assets;
    }

    public Assets getAssets() {
        return assets;
    }
}
