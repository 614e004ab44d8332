/*
 * Singleton entry point for the SDK's data requests. Every public request method first runs
 * authenticate, which reads a client id and secret from the app's manifest meta-data, asks
 * ApiNetworkManager for an access token, stores it, and then hands a continuation callback to
 * getGuidelines. The requested network call runs only inside that continuation's onSuccess, and
 * only after a connectivity check, so each request repeats authentication first. Results and
 * failures from every stage reach the caller through the one CallBack it passed in.
 */
package com.dorvivio.swyftapisdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.dorvivio.swyftapisdk.model.Response;
import com.dorvivio.swyftapisdk.network.ApiNetworkManager;
import com.dorvivio.swyftapisdk.util.NetworkUtil;

public class SwyftSDK {
    /**
     * Created lazily by getInstance, which is synchronized, so two threads making the first call
     * at the same time still get a single instance.
     */
    private static SwyftSDK _instance = null;
    /**
     * Holds the Context from the first getInstance call only, because the constructor runs once;
     * contexts passed on later calls are ignored.
     */
    private static Context context;
    /**
     * Overwritten on every successful token request; this class writes it but never reads it.
     */
    private static String accessToken;

    public static synchronized SwyftSDK getInstance(Context context) {
        if (_instance == null) {
            _instance = new SwyftSDK(context);
        }
        return _instance;
    }

    private SwyftSDK(final Context context) {
        SwyftSDK.context = context;
    }

    /**
     * Failures in the meta-data lookup reach callBack.onError synchronously, before any network
     * call; later failures arrive through the asynchronous token callback.
     */
    private void authenticate(final Context context, final CallBack callBack) {
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // If the app has no meta-data bundle, this line throws the NullPointerException caught
            // below, which goes to the caller's onError.
            String client_id = bundle.getString("SwyftClientId");
            // Bundle.getString returns null for an absent key instead of throwing, so a missing
            // secret or id goes on to the token request as null.
            String client_secret = bundle.getString("SwyftClientSecret");
            getAccessToken(client_id, client_secret, new CallBack() {
                @Override
                public void onSuccess(String response) {
                    // The token is saved before guidelines are requested, so it is in place by the
                    // time the caller's continuation can run.
                    accessToken = response;
                    // The callBack here is the continuation built by a public method, so the
                    // requested data call runs only if this stage reports success.
                    ApiNetworkManager.getInstance(context).getGuidelines(callBack);

                }

                @Override
                public void onError(Exception error) {
                    // A token failure stops the chain here: neither guidelines nor the data
                    // request are attempted.
                    callBack.onError(error);
                    Log.e("Swyft_Api_SDK", "Failed while initializing swyft sdk" + error.getMessage());
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Swyft_Api_SDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
            callBack.onError(e);
        } catch (NullPointerException e) {
            Log.e("Swyft_Api_SDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
            callBack.onError(e);
        }
    }

    /**
     * Returns immediately; the token or error arrives later through callBack.
     */
    private void getAccessToken(String client_id, String client_secret, CallBack callBack) {
        ApiNetworkManager.getInstance(context).getAccessTokenAsync(client_id, client_secret, callBack);

    }

    /**
     * Each call re-authenticates before fetching; on success the caller's callBack receives the
     * asset result, passed along with Response.class as the target type.
     */
    public void getAllAssets(final CallBack callBack) {
        authenticate(context, new CallBack() {
            @Override
            public void onSuccess(String response) {
                // Connectivity is checked only after authentication succeeds, so an offline device
                // still attempts authentication first and then gets the "No internet connection"
                // error.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    ApiNetworkManager.getInstance(context).getAllAssetsAsyc(callBack, Response.class);
                } else
                    callBack.onError(new Exception("No internet connection"));
            }

            @Override
            public void onError(Exception error) {
                callBack.onError(error);
            }
        });
    }
    /**
     * Same authenticate-then-fetch sequence as getAllAssets, requesting trending assets.
     */
    public void getTrendingAssets(final CallBack callBack) {
        authenticate(context, new CallBack() {
            @Override
            public void onSuccess(String response) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    ApiNetworkManager.getInstance(context).getTrendingAssetsAsyc(callBack, Response.class);
                } else
                    callBack.onError(new Exception("No internet connection"));
            }

            @Override
            public void onError(Exception error) {
                callBack.onError(error);
            }
        });
    }
    /**
     * Same sequence, requesting the category list.
     */
    public void getCategories(final CallBack callBack) {
        authenticate(context, new CallBack() {
            @Override
            public void onSuccess(String response) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    ApiNetworkManager.getInstance(context).getCategoriesAsyc(callBack,Response.class);
                } else
                    callBack.onError(new Exception("No internet connection"));
            }

            @Override
            public void onError(Exception error) {
                callBack.onError(error);
            }
        });
    }

    /**
     * Same sequence; categoryId is captured by the anonymous callback and used only after
     * authentication succeeds.
     */
    public void getCategory(final CallBack callBack, final int categoryId) {
        authenticate(context, new CallBack() {
            @Override
            public void onSuccess(String response) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    ApiNetworkManager.getInstance(context).getCategoryAsyc(callBack,Response.class, categoryId);
                } else
                    callBack.onError(new Exception("No internet connection"));
            }

            @Override
            public void onError(Exception error) {
                callBack.onError(error);
            }
        });
    }
    /**
     * Same sequence, fetching the assets of the category given by categoryId.
     */
    public void getCategoryAssets(final CallBack callBack, final int categoryId) {
        authenticate(context, new CallBack() {
            @Override
            public void onSuccess(String response) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    ApiNetworkManager.getInstance(context).getCategoryAssetsAsyc(callBack,Response.class, categoryId);
                } else
                    callBack.onError(new Exception("No internet connection"));
            }

            @Override
            public void onError(Exception error) {
                callBack.onError(error);
            }
        });
    }
    /**
     * Same sequence, requesting all packs.
     */
    public void getAllPacks(final CallBack callBack) {
        authenticate(context, new CallBack() {
            @Override
            public void onSuccess(String response) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    ApiNetworkManager.getInstance(context).getPacksAsyc(callBack,Response.class);
                } else
                    callBack.onError(new Exception("No internet connection"));
            }

            @Override
            public void onError(Exception error) {
                callBack.onError(error);
            }
        });
    }
    /**
     * Same sequence; packId is a String here, unlike the int category ids, and is forwarded
     * unchanged.
     */
    public void getPack(final CallBack callBack, final String packId) {
        authenticate(context, new CallBack() {
            @Override
            public void onSuccess(String response) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    ApiNetworkManager.getInstance(context).getPackAsyc(callBack,Response.class, packId);
                } else
                    callBack.onError(new Exception("No internet connection"));
            }

            @Override
            public void onError(Exception error) {
                callBack.onError(error);
            }
        });
    }
    /**
     * Same sequence, fetching the assets of the pack given by packId.
     */
    public void getPackAssets(final CallBack callBack, final String packId) {
        authenticate(context, new CallBack() {
            @Override
            public void onSuccess(String response) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    ApiNetworkManager.getInstance(context).getPackAssetsAsyc(callBack,Response.class, packId);
                } else
                    callBack.onError(new Exception("No internet connection"));
            }

            @Override
            public void onError(Exception error) {
                callBack.onError(error);
            }
        });
    }
}
