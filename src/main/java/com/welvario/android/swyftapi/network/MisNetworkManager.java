/*
 * Fetches the font file and the spec JSON for a MIS asset, and each fetch checks the Asset first.
 * If the Asset already holds a usable value, the callback fires at once on the calling thread.
 * Otherwise, when the network is up, a GET runs on the inherited mExecutorService. The result is
 * stored on the Asset and saved through SwyftDBManager.updateAsset, and then the callback fires
 * from the worker thread. Every failure, including no connection, invalid JSON and thrown
 * exceptions, is reported through callBack.onError rather than thrown.
 */
package com.welvario.android.swyftapi.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.MisSpecs;
import com.welvario.android.swyftapi.util.Util;

import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Class to handle Mis related network operations
 */
public class MisNetworkManager<T> extends NetworkManager {
    /**
     * Lazily created and shared by all callers of getInstance.
     */
    private static MisNetworkManager instance;

    private MisNetworkManager() {}

    /**
     * @return instance of MisNetworkManager
     */
    public static final synchronized MisNetworkManager getInstance() {
        // The method is synchronized, so two threads cannot both see null here and build two
        // instances.
        if (instance == null) {
            instance = new MisNetworkManager();
        }
        return instance;
    }

    /**
     * Downloads Mis Font from fonts array of Pack Response
     *
     * @param context  Context object of the caller
     * @param callBack CallBack of calling object (Activity/Fragment)
     * @param url      Url of the font
     * @param asset    Asset object being passed
     * */
    public void getFont(final Context context, final CallBack callBack,
                        String url, final Asset asset) {
        try {
            final String[] fontUrlSplit = url.split(Pattern.quote("."));
            final Request apiRequest;
            // Counts as a cache hit when the stored path contains the URL's last dot segment or
            // the text "otf". For example, a stored ".../12_font.ttf" with a URL ending ".ttf" is
            // a hit. This is a substring test, not an exact extension match.
            if (asset.getMisFontPath() != null &&
                    (asset.getMisFontPath().contains(fontUrlSplit[fontUrlSplit.length - 1]) ||
                            asset.getMisFontPath().contains("otf"))) {
                // A hit skips both the network and the database, and the callback runs on the
                // caller's thread.
                callBack.onSuccess(asset.getMisFontPath());
            } else {
            if (Util.isNetworkAvailable(context)) {
                // A bare GET with no headers, path parameters or query parameters.
                apiRequest = new Request(url, null, "GET", null, null);
                // The download, file save and database update all run off the calling thread.
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream result = NetworkUtil.sendGetInputStreamRequest(apiRequest.getUri(),
                                    apiRequest.getHeader(), apiRequest.getPathParams(),
                                    apiRequest.getQueryParams());

                            String[] fontUrlSplit = url.split(Pattern.quote("."));

                            // Passes the name assetId + "_font" together with the URL's last dot
                            // segment. For asset "12" and a ".ttf" URL, these are "12_font" and
                            // "ttf".
                            String fontPath = Util.saveFontFile(context, result,
                                    asset.getAssetId() + "_font",
                                    fontUrlSplit[fontUrlSplit.length - 1]);
                            // The path is saved on the asset and persisted before onSuccess, so
                            // the next getFont call for this asset takes the cache branch.
                            asset.setMisFontPath(fontPath);
                            SwyftDBManager.getInstance(context).updateAsset(asset);
                            callBack.onSuccess(fontPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onError(e);
                        }
                    }
                });
            } else {
                // No connection is reported at once, on the caller's thread.
                callBack.onError(new Exception("No internet connection"));
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(ex);
        }
    }

    /**
     * Downloads Mis Spec from misSpecs url of Asset Response
     *
     * @param context       Context object of the caller
     * @param callBack      CallBack of calling object (Activity/Fragment)
     * @param url           Url of the mis specs
     * @param asset         Asset object being passed
     * */
    public void getSpecs(Context context, final CallBack callBack,
                         String url, final Asset asset) {
        try {
            // Any non-empty stored JSON counts as a hit and is not validated again here.
            // getAssetTableList clears it when the asset's spec URL changes, which forces a new
            // fetch.
            if (!TextUtils.isEmpty(asset.getMisSpecsJson())) {
                callBack.onSuccess(asset.getMisSpecsJson());
            } else {
                if (Util.isNetworkAvailable(context)) {
                    final Request apiRequest = new Request(url, null, "GET", null, null);
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = NetworkUtil.sendGetRequest(apiRequest.getUri(),
                                        apiRequest.getHeader(), apiRequest.getPathParams(),
                                        apiRequest.getQueryParams());
                                // Only JSON that parses as MisSpecs is stored. An invalid body
                                // goes to onError and leaves the asset untouched.
                                if (isJsonValid(result)) {
                                    asset.setMisSpecsJson(result);
                                    // Persisted before the callback, so later calls find the JSON
                                    // already on the asset.
                                    SwyftDBManager.getInstance(context).updateAsset(asset);
                                    callBack.onSuccess(result);
                                } else {
                                    callBack.onError(new Exception("Invalid misspec json returned."));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callBack.onError(e);
                            }
                        }
                    });
                } else {
                    callBack.onError(new Exception("No internet connection"));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(ex);
        }
    }

    /**
     * Checks whether mis specs json returned as the response is valid or not
     *
     * @param result Result
     * */
    private boolean isJsonValid(String result){
        // Null or empty text is rejected without trying to parse it.
        if(!TextUtils.isEmpty(result)){
            try {
                // The parsed object is thrown away. Only the fact that Gson can map the text onto
                // MisSpecs matters. Any runtime exception other than JsonSyntaxException
                // propagates to the caller's catch.
                Gson gson = new Gson();
                gson.fromJson(result, MisSpecs.class);
                return true;
            }catch (JsonSyntaxException ex){
                return false;
            }
        }
        return false;
    }
}
