/*
 * Flattens a ResponseAllPacks tree of packs, groups and asset data into database rows: one Pack
 * per pack, one Group per group and one Asset per data entry. Each row carries its parents' ids
 * and names. The pack type decides how URLs are chosen: the three MIS types swap "Original" for
 * the device density string. getAssetTableList also carries cached spec JSON, font path and local
 * file path over from stored assets, but only while the matching remote URL is unchanged. Some
 * methods read strings through FacebookSdk's application context, so that SDK must be set up
 * before they are called.
 */
package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Assets;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.BackgroundImage;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Data;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Groups;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.Packs;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.ResponseAllPacks;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.ResponseAltSizes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Util methods for asset(s),group(s) and packs(s) related operations
 */

public class AssetInfoUtil {
    /**
     * A null response gives an empty list. Every pack read from the response is marked active.
     */
    public static ArrayList<Pack> getPackTableList(ResponseAllPacks responseAllPacks) {
        ArrayList<Pack> packTablelist = new ArrayList<>();
        if (responseAllPacks != null) {
            Packs[] packs = responseAllPacks.getPacks();
            // Expects getPacks() to be non-null whenever the response itself is non-null.
            for (Packs pack : packs) {
                Pack packTable = new Pack();
                packTable.setId(pack.getId());
                packTable.setName(pack.getName());
                packTable.setActive(1);
                // The video URL is set only when it is non-empty. Otherwise the Pack keeps its
                // default value.
                if (!TextUtils.isEmpty(pack.getPackVideoUrl())) {
                    packTable.setPackVideoUrl(pack.getPackVideoUrl());
                }
                // Tags are stored as JSON array text, and as "" when there are none.
                if (pack.getTags() == null || pack.getTags().length == 0) {
                    packTable.setJsonTags("");
                } else {
                    packTable.setJsonTags(new Gson().toJson(pack.getTags()));
                }
                // A date that fails to parse is logged and the created date is left unset. The
                // rest of the row is still built and added.
                try {
                    packTable.setCreated_date(AssetInfoUtil.parseDate(pack.getCreated_date()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                packTable.setModified_date(pack.getModified_date());
                // The pack icon comes from the first hero asset only. Without one, the icon URL is
                // set explicitly to null.
                if (pack.getHero_assets() != null
                        && pack.getHero_assets().length > 0
                        && pack.getHero_assets()[0] != null) {
                    // getPack_type never returns null, so calling equalsIgnoreCase on it is always
                    // possible.
                    if (pack.getPack_type().equalsIgnoreCase(FacebookSdk.getApplicationContext().getString(R.string.mis)) ||
                            pack.getPack_type().equalsIgnoreCase(FacebookSdk.getApplicationContext().getString(R.string.mis_sit)) ||
                            pack.getPack_type().equalsIgnoreCase(FacebookSdk.getApplicationContext().getString(R.string.mis_gst))) {
                        // replaceAll treats "Original" as a regex, which here matches literally.
                        // If getDensity returns d, ".../Original/a.png" becomes ".../d/a.png".
                        String url = pack.getHero_assets()[0].getUrl().replaceAll("Original", Util.getDensity(FacebookSdk.getApplicationContext()));
                        packTable.setIconUrl(url);
                    } else {
                        packTable.setIconUrl(pack.getHero_assets()[0].getUrl());
                    }
                } else {
                    packTable.setIconUrl(null);
                }
                packTable.setPackType(pack.getPack_type());
                packTable.setPackPaidType(pack.getType());
                // Only the first background image is used. A null or empty array gives "".
                BackgroundImage[] background_image = pack.getBackground_image();
                if (background_image != null && background_image.length != 0) {
                    packTable.setBackgroundUrl(background_image[0].getUrl());
                } else {
                    packTable.setBackgroundUrl("");
                }

                packTablelist.add(packTable);
            }
        }
        return packTablelist;
    }

    /**
     * A new formatter is built on every call because SimpleDateFormat is not thread-safe. The
     * quoted 'Z' is matched as literal text, not as a zone, and no zone is set. The time is
     * therefore read in the device's default zone.
     */
    public static String parseDate(String date) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        Date parsedDate = simpleDateFormat.parse(date);
        // Returns epoch milliseconds as a decimal string.
        return "" + parsedDate.getTime();
    }


    /**
     * Builds one row per group, in pack order and then group order. A null response gives an empty
     * list.
     */
    public static ArrayList<Group> getGroupTableList(ResponseAllPacks responseAllPacks) {

        ArrayList<Group> groupTablelist = new ArrayList<>();
        if (responseAllPacks != null) {
            Packs[] packs = responseAllPacks.getPacks();
            for (Packs pack : packs) {
                Groups[] groups = pack.getGroups();
                for (Groups group : groups) {
                    Group groupTable = new Group();
                    groupTable.setPackId(pack.getId());
                    groupTable.setPackName(pack.getName());
                    groupTable.setGroupId(group.getGroup_id());
                    groupTable.setGroupName(group.getGroup_name());
                    groupTable.setDisplay_order(group.getDisplay_order());
                    groupTable.setType(group.getType());
                    groupTable.setPrice(group.getPrice());


                    // A group's own first hero asset supplies the URL. If it has none, MIS pack
                    // types get an explicit null, while other types leave the field at Group's
                    // default.
                    if (group.getHero_assets() != null && group.getHero_assets().length > 0
                            && group.getHero_assets()[0] != null) {
                        groupTable.setGroupHeroAssetUrl(group.getHero_assets()[0].getUrl());
                    } else if (pack.getPack_type().equalsIgnoreCase(FacebookSdk.getApplicationContext().getString(R.string.mis))
                            || pack.getPack_type().equalsIgnoreCase(FacebookSdk.getApplicationContext().getString(R.string.mis_sit))
                            || pack.getPack_type().equalsIgnoreCase(FacebookSdk.getApplicationContext().getString(R.string.mis_gst))) {
                        groupTable.setGroupHeroAssetUrl(null);
                    }

                    groupTablelist.add(groupTable);
                }
            }
        }
        return groupTablelist;
    }

    /**
     * allAssets is the previously stored list and may be null. In that case nothing is carried
     * over.
     */
    public static ArrayList<Asset> getAssetTableList(ResponseAllPacks responseAllPacks, ArrayList<Asset> allAssets, Context context) {
        ArrayList<Asset> assetTablelist = new ArrayList<>();
        if (responseAllPacks != null) {
            Packs[] packs = responseAllPacks.getPacks();
            for (Packs pack : packs) {
                Groups[] groups = pack.getGroups();
                for (Groups group : groups) {
                    Assets assets = group.getAssets();
                    for (Data assetData : assets.getData()) {
                        Asset assetTable = new Asset();
                        if (allAssets != null) {
                            // Carry over cached data of the stored asset with the same id
                            for (Asset asset : allAssets) {
                                // Linear scan of the stored assets for each new entry. The first
                                // stored asset with the same id is the only one used.
                                if (asset != null && asset.getAssetId().equals(assetData.getId())) {
                                    // The spec JSON is kept only if the spec URL is unchanged.
                                    // Otherwise it stays empty, and MisNetworkManager.getSpecs
                                    // treats that as a miss and downloads again.
                                    if (asset.getMisSpecsUrl() != null
                                            && asset.getMisSpecsUrl().equals(assetData.getSpecs())) {
                                        assetTable.setMisSpecsJson(asset.getMisSpecsJson());
                                    }
                                    // The font path is kept only if the stored font URL equals the
                                    // pack's first font.
                                    if (asset.getMisFontUrl() != null && pack.getFonts() != null
                                            && pack.getFonts().size() > 0
                                            && asset.getMisFontUrl().equals(pack.getFonts().get(0))) {
                                        assetTable.setMisFontPath(asset.getMisFontPath());
                                    }

                                    if (asset.getAssetUrl() != null && asset.getAssetUrl().equals(getAssetUrlByScreenDensity(pack , assetData , context))) {
                                        assetTable.setAsset_path(asset.getAsset_path());
                                    }
                                    // Stops at the first id match, so duplicates later in
                                    // allAssets are ignored.
                                    break;
                                }
                            }
                        }
                        // Only the sit and gst MIS types get width and height, taken from the alt
                        // size that matches the device density. Without one they are left empty, so
                        // the editors keep their layout's size.
                        if (pack.getPack_type().equalsIgnoreCase(FacebookSdk.getApplicationContext().getString(R.string.mis_sit))
                                || pack.getPack_type().equalsIgnoreCase(FacebookSdk.getApplicationContext().getString(R.string.mis_gst))) {
                            ResponseAltSizes altSize = getAltSizeByScreenDensity(assetData , context);
                            assetTable.setWidth(altSize != null ? altSize.getW() : "");
                            assetTable.setHeight(altSize != null ? altSize.getH() : "");
                        }
                        // The asset type is the pack type, which is the text "null" when the pack
                        // has no type.
                        assetTable.setAssetType(pack.getPack_type());

                        assetTable.setPackId(pack.getId());
                        assetTable.setPackName(pack.getName());
                        assetTable.setGroupId(group.getGroup_id());
                        assetTable.setGroupName(group.getGroup_name());
                        assetTable.setAssetId(assetData.getId());
                        assetTable.setAssetName(assetData.getName());
                         // Tags are stored the same way as for packs: JSON array text, or "" when
                         // there are none.
                         if (assetData.getTags() == null || assetData.getTags().length == 0) {
                             assetTable.setJsonTags("");
                        } else {
                             assetTable.setJsonTags(new Gson().toJson(assetData.getTags()));
                        }
                        assetTable.setAssetUrl(getAssetUrlByScreenDensity(pack , assetData , context));
                        assetTable.setMisSpecsUrl(assetData.getSpecs());
                        assetTable.setClickable_stickers(assetData.getClickable_stickers());
                        assetTable.setRedirection_url(assetData.getRedirection_url());
                        // The pack's whole font list is stored on every asset. Gson writes a null
                        // list as "null".
                        assetTable.setFonts(new Gson().toJson(pack.getFonts()));
                        if (pack.getFonts() != null && pack.getFonts().size() > 0) {
                            // The first font becomes the MIS font URL. With no fonts the field is
                            // left unset.
                            assetTable.setMisFontUrl(pack.getFonts().get(0));
                        }
                        // The asset's display order is copied from its data entry.
                        assetTable.setDisplay_order(assetData.getDisplay_order());
                        assetTablelist.add(assetTable);
                    }
                }
            }
        }
        return assetTablelist;
    }

    /**
     * MIS types swap "Original" for the density string. Other types swap lowercase "original" for
     * the configured alt-size string. Failing that, they take an alt-size URL that contains it,
     * and the last match wins. With no match or no alt sizes, the data URL is returned unchanged;
     * null data or URL gives null.
     */
    public static String getAssetUrlByScreenDensity(Packs pack , Data data  , Context context) {
        String url = null;
        if (data != null) {
            url = data.getUrl();
            if (url != null) {
                // Unlike getPackTableList, the type strings are read through the context that was
                // passed in.
                if (pack.getPack_type().equalsIgnoreCase(context.getString(R.string.mis)) ||
                        pack.getPack_type().equalsIgnoreCase(context.getString(R.string.mis_sit)) ||
                        pack.getPack_type().equalsIgnoreCase(context.getString(R.string.mis_gst))) {
                    url = url.replaceAll("Original", Util.getDensity(context));
                } else {
                    // This match is case-sensitive, so a URL containing only "Original" falls
                    // through to the alt-size search.
                    if (url.contains("original")) {
                        url = url.replaceAll("original", context.getString(R.string.image_alt_size));
                    }
                    else {
                        // Null alt sizes are treated as an empty array, so the loop is skipped and
                        // the data URL stays.
                        ResponseAltSizes[] altSizes = data.getAlt_sizes() != null ? data.getAlt_sizes() : new ResponseAltSizes[0];
                        String resolution = context.getString(R.string.image_alt_size);
                        for (ResponseAltSizes size : altSizes) {
                            String tempUrl = size.getUrl();
                            // Each alt size is expected to have a non-null URL.
                            if (tempUrl.contains(resolution)) {
                                url = tempUrl;
                            }
                        }
                    }
                }

            }
        }

        return url;
    }

    /**
     * Returns the first alt size whose URL contains the density string. It returns null for null
     * data or context, for no alt sizes, or when nothing matches.
     */
    public static ResponseAltSizes getAltSizeByScreenDensity(Data data , Context context)
    {
        ResponseAltSizes size = null;
        if (data != null && context != null)
        {
            ResponseAltSizes[] altSizes = data.getAlt_sizes();
            if (altSizes != null && altSizes.length > 0)
            {
                String density = Util.getDensity(context);
                for (ResponseAltSizes altsize : altSizes)
                {
                    String url = altsize.getUrl();
                    if (url.contains(density))
                    {
                        size = altsize;
                        // Breaks on the first match, unlike the alt-size loop in
                        // getAssetUrlByScreenDensity, where the last match wins.
                        break;
                    }
                }
            }
        }
        return size;
    }

}
