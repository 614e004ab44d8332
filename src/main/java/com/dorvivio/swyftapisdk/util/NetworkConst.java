/*
 * Holds the fixed strings and numbers the SDK uses to build requests: base addresses, query and
 * path parameter names, header names and values, preference keys and timeouts. END_POINT and
 * URL_ACCESS_TOKEN pass through onServer while the class initializes. So the swyft.server property
 * must be set before this class is first touched for a redirect to apply, and later changes to the
 * property do not affect them. getSharingUrl joins SHARING_END_POINT with ids, and APP_GUID is the
 * only value that differs from one run to the next.
 */
package com.dorvivio.swyftapisdk.util;

import java.util.UUID;

public final class NetworkConst {

    public static final String END_POINT = onServer("https://api.vendor.example");
    /**
     * Used as written, without onServer, so it keeps its host even when swyft.server is set.
     */
    public static final String SHARING_END_POINT ="http://apps.vendor.example/asset";
    public static final String KEY_IS_COPPA = "is_coppa";
    public static final String KEY_IS_RETARGATED = "IS_RETARGATED";
    public static final String KEY_IS_RETARGATED_SELECTED = "KEY_IS_RETARGATED_SELECTED";
    public static final String KEY_DEVICE_IP = "device_ip";
    public static final String KEY_ADVERTISING_id = "advertisingId";
    public static final String KEY_NA = "N/A";
    public static final String ALL = "all";
    public static final String LIMIT = "100";
    public static final String FIELDS = "packs,alt_sizes";
    public static final String FIELDS_PACKS = "group,assets,group.display_order,asset.display_order,group.type,group.price,asset.alt_sizes,hero_asset";

    /**
     * Drawn once when the class is initialized, so it stays the same for the whole process and is
     * different in every new process.
     */
    public static final String APP_GUID = UUID.randomUUID().toString();
    /**
     * Joins the parts without encoding or null checks: assetId "a1" and packId "p2" give
     * SHARING_END_POINT followed by "/a1/p2", and a null id becomes the text "null".
     */
    public static String getSharingUrl(String assetId,String packId){
        return SHARING_END_POINT+"/"+assetId+"/"+packId;
    }
    //Common headers
    public static final String ACCESS_TOKEN = "access_token";

    public static final String URL_GET_CATEGORIES_PATH_PARAM_1 = "categories";

    public static final String SHARED_PREF_NAME = "SwyftApiSdk";

    //Get All Assets API
    public static final String URL_GET_ALL_ASSETS_PARAM_LIMIT = "limit";
    public static final String URL_GET_ALL_ASSETS_PARAM_FIELDS = "fields";
    public static final String URL_GET_ALL_ASSETS_PARAM_OFFSET = "offset";
    public static final String URL_GET_ALL_ASSETS_PARAM_UID = "u_id";
    public static final String URL_GET_ALL_ASSETS_PARAM_AD_ID = "ad_id";
    public static final String URL_GET_ALL_ASSETS_PARAM_DEVICE_IP = "device_ip";
    public static final String URL_GET_ALL_ASSETS_PARAM_ACCESS_TOKEN = "access_token";
    public static final String URL_GET_ALL_ASSETS_PATH_PARAM_ASSETS = "assets";

    public static final String URL_GET_PACKS_PATH_PARAM_1 = "packs";
    public static final String URL_GET_TRENDING_ASSETS_PATH_PARAM_1 = "assets/trending";

    public static final String INTENTTYPE_PNG= "image/png";
    public static final String INTENTTYPE_PLAIN = "text/plain";

    public static final String URL_GUIDELINES = "apps/guidelines";


    //Get Access Token API
    public static final String URL_ACCESS_TOKEN = onServer("https://api.vendor.example/oauths/token");
    public static final String URL_ACCESS_TOKEN_HEADER_AUTHORIZATION_KEY = "Authorization";
    public static final String URL_ACCESS_TOKEN_HEADER_CONTENT_TYPE_KEY = "Content-Type";
    public static final String URL_ACCESS_TOKEN_HEADER_VALUE = "application/x-www-form-urlencoded";
    public static final String URL_ACCESS_TOKEN_PARAM_CLIENT_ID_KEY = "client_id";
    public static final String URL_ACCESS_TOKEN_PARAM_CLIENT_SECRET_KEY = "client_secret";
    public static final String URL_ACCESS_TOKEN_PARAM_GRANT_TYPE_KEY = "grant_type";
    public static final String URL_ACCESS_TOKEN_PATH_PARAMS_1 = "oauth";
    public static final String URL_ACCESS_TOKEN_PATH_PARAMS_2 = "token";

    public static final String VALUE_COPPA_TRUE = "1";
    public static final String VALUE_COPPA_FALSE = "0";

    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    /**
     * With the system property swyft.server set (e.g. http://127.0.0.1:8089), swaps the scheme and
     * host of a vendor URL for that address; without it the URL is returned unchanged.
     */
    public static String onServer(String vendorUrl) {
        String server = System.getProperty("swyft.server");
        if (server == null || server.isEmpty()) {
            return vendorUrl;
        }
        return server.replaceAll("/+$", "") + vendorUrl.replaceFirst("^[A-Za-z]+://[^/]*", "");
    }
}
