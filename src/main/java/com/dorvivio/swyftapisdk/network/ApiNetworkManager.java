/*
 * Builds the SDK's HTTP requests and returns each result through a CallBack. Public methods build
 * a URL with query(), which adds the app id, advertising id, device IP and stored access token.
 * Some widen it with paged(), then pass it to send(), which runs on a pool thread and posts
 * onSuccess or onError to the main looper. getAccessTokenAsync stores the token that query() later
 * reads, so requests built after it succeeds carry that token. getGuidelines stores the device IP
 * that query() uses in place of a local lookup. A BodyHandler lets a call parse and store the body
 * before the callback sees it.
 */
package com.dorvivio.swyftapisdk.network;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.dorvivio.swyftapisdk.model.guidelines.Data;
import com.dorvivio.swyftapisdk.util.NetworkConst;
import com.dorvivio.swyftapisdk.util.NetworkUtil;
import com.dorvivio.swyftapisdk.util.SDKPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's requests with HttpURLConnection on a background pool. Every result, success or
 * error, is posted to the main looper. An I/O error or a non-2xx answer reaches onError.
 */
public class ApiNetworkManager {
    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static ApiNetworkManager instance;
    private final Context context;
    /**
     * At most four requests run at the same time; further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Callbacks are posted here so they run on the UI thread and may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Turns a 2xx body into what onSuccess receives, storing what the SDK keeps. */
    private interface BodyHandler {
        /**
         * Runs on the pool thread; anything it throws is caught in send and delivered to onError,
         * so a parse or storage failure counts as a failed request.
         */
        String handle(String body) throws Exception;
    }

    private ApiNetworkManager(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized, so two threads making the first call at once still create a single instance.
     */
    public static synchronized ApiNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiNetworkManager(context);
        }
        return instance;
    }

    /**
     * Client-credentials token request. onSuccess receives the token itself, which is also stored
     * under SDKPreference.ACCESS_TOKEN for the requests that follow.
     */
    public void getAccessTokenAsync(String clientId, String clientSecret, CallBack callBack) {
        // The three key=value pairs are URL-encoded and joined with '&', giving the form body that
        // send writes for the POST.
        String form = new Uri.Builder()
                .appendQueryParameter(NetworkConst.URL_ACCESS_TOKEN_PARAM_CLIENT_ID_KEY, clientId)
                .appendQueryParameter(NetworkConst.URL_ACCESS_TOKEN_PARAM_CLIENT_SECRET_KEY, clientSecret)
                .appendQueryParameter(NetworkConst.URL_ACCESS_TOKEN_PARAM_GRANT_TYPE_KEY, "client_credentials")
                .build().getEncodedQuery();
        // The same credentials also go in an HTTP Basic header as Base64 of
        // "clientId:clientSecret". NO_WRAP keeps the encoder from adding a line break, which would
        // end up inside the header value.
        String basic = "Basic " + Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP);
        // A non-null form makes send set the content type and write the body.
        send("POST", NetworkConst.URL_ACCESS_TOKEN, basic, form, callBack, new BodyHandler() {
            @Override
            public String handle(String body) {
                // If the token field is missing, get returns null and getAsString throws; send
                // reports that through onError, and nothing is stored.
                String token = new Gson().fromJson(body, JsonObject.class).get(NetworkConst.ACCESS_TOKEN).getAsString();
                // Stored on the pool thread before the result is posted, so the token is saved by
                // the time onSuccess runs.
                SDKPreference.set(context, SDKPreference.ACCESS_TOKEN, token);
                return token;
            }
        });
    }

    /**
     * Fetches the app guidelines ({"data": {...}}) and stores is_retargeted, is_coppa and device_ip
     * in the SDK's preferences; onSuccess receives the response JSON.
     */
    public void getGuidelines(CallBack callBack) {
        // No header and no body: this request identifies itself only through the query parameters
        // that query() adds.
        send("GET", query(NetworkConst.URL_GUIDELINES).build().toString(), null, null, callBack, new BodyHandler() {
            @Override
            public String handle(String body) {
                Gson gson = new Gson();
                // Only the "data" member is mapped onto Data. When it is absent, data is null and
                // the next statement throws into onError.
                Data data = gson.fromJson(gson.fromJson(body, JsonObject.class).get("data"), Data.class);
                // A flag value of 1 becomes true, or the coppa "true" string; any other value
                // becomes false. commit writes synchronously, which is fine on this pool thread.
                // The stored device IP is what query() sends from then on.
                context.getSharedPreferences(NetworkConst.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean(NetworkConst.KEY_IS_RETARGATED, data.getIs_retargeted() == 1)
                        .putString(NetworkConst.KEY_IS_COPPA, data.getIs_coppa() == 1
                                ? NetworkConst.VALUE_COPPA_TRUE : NetworkConst.VALUE_COPPA_FALSE)
                        .putString(NetworkConst.KEY_DEVICE_IP, data.getDevice_ip())
                        .commit();
                // The callback receives the raw JSON, not the parsed Data.
                return body;
            }
        });
    }

    /**
     * First page of packs, limited to the pack field set. Like the getters below, onSuccess
     * receives the response body as a String.
     */
    public <T> void getPacksAsyc(CallBack callBack, Class<T> responseClass) {
        get(paged(query(NetworkConst.URL_GET_PACKS_PATH_PARAM_1), NetworkConst.FIELDS_PACKS), callBack);
    }

    /**
     * One pack by id: the fields parameter is added, but no limit or offset.
     */
    public <T> void getPackAsyc(CallBack callBack, Class<T> responseClass, String packId) {
        get(query(NetworkConst.URL_GET_PACKS_PATH_PARAM_1 + "/" + packId)
                .appendQueryParameter(NetworkConst.URL_GET_ALL_ASSETS_PARAM_FIELDS, NetworkConst.FIELDS_PACKS), callBack);
    }

    /**
     * A pack's assets, at the path packs/packId/assets, paged like the lists.
     */
    public <T> void getPackAssetsAsyc(CallBack callBack, Class<T> responseClass, String packId) {
        get(paged(query(NetworkConst.URL_GET_PACKS_PATH_PARAM_1 + "/" + packId + "/"
                + NetworkConst.URL_GET_ALL_ASSETS_PATH_PARAM_ASSETS), NetworkConst.FIELDS), callBack);
    }

    public <T> void getAllAssetsAsyc(CallBack callBack, Class<T> responseClass) {
        get(paged(query(NetworkConst.URL_GET_ALL_ASSETS_PATH_PARAM_ASSETS), NetworkConst.FIELDS), callBack);
    }

    public <T> void getTrendingAssetsAsyc(CallBack callBack, Class<T> responseClass) {
        get(paged(query(NetworkConst.URL_GET_TRENDING_ASSETS_PATH_PARAM_1), NetworkConst.FIELDS), callBack);
    }

    /**
     * Categories are fetched without fields, limit or offset.
     */
    public <T> void getCategoriesAsyc(CallBack callBack, Class<T> responseClass) {
        get(query(NetworkConst.URL_GET_CATEGORIES_PATH_PARAM_1), callBack);
    }

    /**
     * The int id is appended to the path; for example, 7 gives the categories path followed by
     * "/7".
     */
    public <T> void getCategoryAsyc(CallBack callBack, Class<T> responseClass, int categoryId) {
        get(query(NetworkConst.URL_GET_CATEGORIES_PATH_PARAM_1 + "/" + categoryId), callBack);
    }

    public <T> void getCategoryAssetsAsyc(CallBack callBack, Class<T> responseClass, int categoryId) {
        get(paged(query(NetworkConst.URL_GET_CATEGORIES_PATH_PARAM_1 + "/" + categoryId + "/"
                + NetworkConst.URL_GET_ALL_ASSETS_PATH_PARAM_ASSETS), NetworkConst.FIELDS), callBack);
    }

    /**
     * The device's IPv4 address: the Wi-Fi address when there is one, else the first non-loopback
     * address of any interface, else null.
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 0 means there is no Wi-Fi address, and it sends the lookup on to the interface scan.
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            // getIpAddress keeps the first octet in the lowest byte, so octets are read from low
            // to high. For example, 0x0101A8C0 gives 192.168.1.1. The & 0xff masks away the sign
            // bits that >> copies in.
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            // Returns the first IPv4 non-loopback address in enumeration order. If
            // getNetworkInterfaces returns null, Collections.list throws, and the catch falls
            // through to null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // query() sends KEY_NA in place of a null address.
        return null;
    }

    /** END_POINT/path with the query parameters every request carries. */
    private Uri.Builder query(String path) {
        // The IP stored from the guidelines wins. getLocalIpAddress still runs on every call,
        // because it is evaluated as the default argument.
        String deviceIp = context.getSharedPreferences(NetworkConst.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString(NetworkConst.KEY_DEVICE_IP, getLocalIpAddress(context));
        // Uri.Builder encodes each value. The parameters come in this fixed order, ahead of any
        // that callers append.
        return Uri.parse(NetworkConst.END_POINT + "/" + path).buildUpon()
                .appendQueryParameter(NetworkConst.URL_GET_ALL_ASSETS_PARAM_UID, NetworkConst.APP_GUID)
                .appendQueryParameter(NetworkConst.URL_GET_ALL_ASSETS_PARAM_AD_ID, NetworkUtil.getAdvertisingId(context))
                .appendQueryParameter(NetworkConst.URL_GET_ALL_ASSETS_PARAM_DEVICE_IP, deviceIp == null ? NetworkConst.KEY_NA : deviceIp)
                .appendQueryParameter(NetworkConst.URL_GET_ALL_ASSETS_PARAM_ACCESS_TOKEN,
                        SDKPreference.get(context, SDKPreference.ACCESS_TOKEN));
    }

    private static Uri.Builder paged(Uri.Builder builder, String fields) {
        // Always the first page: offset 0 and LIMIT entries.
        return builder.appendQueryParameter(NetworkConst.URL_GET_ALL_ASSETS_PARAM_FIELDS, fields)
                .appendQueryParameter(NetworkConst.URL_GET_ALL_ASSETS_PARAM_LIMIT, NetworkConst.LIMIT)
                .appendQueryParameter(NetworkConst.URL_GET_ALL_ASSETS_PARAM_OFFSET, "0");
    }

    private void get(Uri.Builder url, CallBack callBack) {
        // With no handler, the body reaches onSuccess unchanged.
        send("GET", url.build().toString(), null, null, callBack, null);
    }

    /**
     * Runs the request on the pool; the body (through handler when given) goes to onSuccess, any
     * failure to onError, both on the main looper.
     */
    private void send(final String method, final String url, final String authorization, final String form,
                      final CallBack callBack, final BodyHandler handler) {
        // Everything below, including opening the connection, runs off the main thread. Any
        // exception thrown, the handler's included, ends up in the catch.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(NetworkConst.CONNECTION_TIMEOUT);
                    connection.setReadTimeout(NetworkConst.READ_TIMEOUT);
                    connection.setRequestMethod(method);
                    if (authorization != null) {
                        connection.setRequestProperty(NetworkConst.URL_ACCESS_TOKEN_HEADER_AUTHORIZATION_KEY, authorization);
                    }
                    if (form != null) {
                        connection.setRequestProperty(NetworkConst.URL_ACCESS_TOKEN_HEADER_CONTENT_TYPE_KEY,
                                NetworkConst.URL_ACCESS_TOKEN_HEADER_VALUE);
                        // setDoOutput and the request headers must be set before getOutputStream,
                        // because that call connects. Setting properties after it throws.
                        connection.setDoOutput(true);
                        OutputStream os = connection.getOutputStream();
                        os.write(form.getBytes("UTF-8"));
                        os.close();
                    }
                    // Blocks until the status line arrives, or until the timeouts elapse.
                    int code = connection.getResponseCode();
                    // Any status outside 200–299, for example 401 or 500, becomes an IOException
                    // so it reaches onError like a network failure. The error body is not read.
                    if (code < 200 || code > 299) {
                        connection.disconnect();
                        // Only the part of the URL before '?' goes into the message, so the query
                        // parameters, the access token among them, are left out.
                        throw new IOException("HTTP " + code + " from " + method + " " + url.split("\\?")[0]);
                    }
                    String body = read(connection.getInputStream());
                    connection.disconnect();
                    // Runs before the post, so whatever the handler stores is in place when
                    // onSuccess fires.
                    final String result = handler == null ? body : handler.handle(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    // The exception is final so the posted Runnable can capture it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the whole stream into memory in 8 KB chunks until read returns -1.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded once, at the end, so a UTF-8 character split across two chunks
        // still decodes correctly.
        return out.toString("UTF-8");
    }
}
