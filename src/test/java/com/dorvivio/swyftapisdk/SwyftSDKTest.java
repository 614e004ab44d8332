/*
 * Drives the SwyftSDK calls against the server that TestServer starts, and checks what reaches
 * each CallBack. setUp takes the application context and the SDK instance. run passes a fresh
 * Result to one call and pumps the main looper until that Result holds a body or an error. ids
 * then reduces a JSON body to a comparable string. The success test runs eight calls in the order
 * they are listed and then reads two values the SDK stored in its shared preferences. The error
 * tests change package metadata or connectivity before one call and expect onError instead.
 */
package com.dorvivio.swyftapisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvario.android.swyftapi.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The eight SwyftSDK calls against the stub server: token, guidelines, then the request itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SwyftSDKTest {
    private Context context;
    private SwyftSDK sdk;

    /** What one call handed to its CallBack. */
    private static final class Result implements CallBack {
        /**
         * Volatile, so a write made on another thread is seen by run's polling loop; run stops as
         * soon as either field is non-null.
         */
        volatile String body;
        volatile Exception error;

        @Override
        public void onSuccess(String response) {
            body = response;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        // TestServer.start returns at once when the server already accepts connections, so calling
        // it before every test costs little; otherwise it waits up to 60 seconds for one to come
        // up.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // TestApp nulls SwyftSDK's static self-typed fields each time a test's application is
        // created, so this instance is bound to the current test's context.
        sdk = SwyftSDK.getInstance(context);
    }

    /** Runs a call and lets the main looper deliver its result. */
    private static Result run(Consumer<CallBack> call) throws InterruptedException {
        Result result = new Result();
        call.accept(result);
        // The wait is bounded at 20 seconds. On timeout both fields stay null, and the caller's
        // assertNotNull or error checks fail.
        long end = System.currentTimeMillis() + 20000;
        while (result.body == null && result.error == null && System.currentTimeMillis() < end) {
            // idle runs the tasks already posted to the main looper, where results are delivered.
            // The short sleep leaves time for background work to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    /** The ids of a response's packs or data list, or the name of a single data object. */
    private static String ids(String json) {
        JsonObject root = new Gson().fromJson(json, JsonObject.class);
        // A packs key wins over data. For example, a data object with name Cool yields "Cool", and
        // a data array of objects with ids 1 and 2 yields "1,2".
        JsonElement list = root.has("packs") ? root.get("packs") : root.get("data");
        if (list.isJsonObject()) {
            return list.getAsJsonObject().get("name").getAsString();
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement item : list.getAsJsonArray()) {
            ids.add(item.getAsJsonObject().get("id").getAsString());
        }
        // Array order is kept, so an expected key such as "s3,s1,m1" also checks the server's
        // ordering; an empty array gives "".
        return String.join(",", ids);
    }

    @Test
    public void eachCallHandsItsJsonToOnSuccess() throws Exception {
        // The LinkedHashMap keeps insertion order, so the calls run one after another as listed.
        // Each key is both the expected ids string and the assertion message, and so must be
        // distinct.
        Map<String, Consumer<CallBack>> calls = new LinkedHashMap<>();
        calls.put("p1,p2,p3,p4", sdk::getAllPacks);
        calls.put("p2", cb -> sdk.getPack(cb, "p2"));
        calls.put("s1,s2,s3,s4", cb -> sdk.getPackAssets(cb, "p1"));
        calls.put("s1,s2,s3,s4,m1,t1,a1", sdk::getAllAssets);
        calls.put("s3,s1,m1", sdk::getTrendingAssets);
        calls.put("1,2", sdk::getCategories);
        calls.put("Cool", cb -> sdk.getCategory(cb, 2));
        calls.put("s1,s2,m1", cb -> sdk.getCategoryAssets(cb, 1));
        for (Map.Entry<String, Consumer<CallBack>> call : calls.entrySet()) {
            Result result = run(call.getValue());
            // The error is put in the message so that a failing call shows its exception.
            assertNull(call.getKey() + ": " + result.error, result.error);
            assertNotNull(call.getKey(), result.body);
            assertEquals(call.getKey(), ids(result.body));
        }
        // the guidelines step stored what HomeScreen reads
        assertTrue(context.getSharedPreferences("SwyftApiSdk", Context.MODE_PRIVATE).getBoolean("IS_RETARGATED", false));
        // The stored device_ip must equal the loopback host that TestServer binds the server to.
        assertEquals("127.0.0.1", context.getSharedPreferences("SwyftApiSdk", Context.MODE_PRIVATE).getString("device_ip", null));
    }

    @Test
    public void wrongSecretReachesOnError() throws Exception {
        // Edits the metadata bundle Robolectric serves for this package, so the SDK's next request
        // carries this secret; the HTTP status 401 is expected in the error message.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("SwyftClientSecret", "wrong-secret");
        Result result = run(sdk::getAllPacks);
        assertNull(result.body);
        assertTrue(String.valueOf(result.error), result.error.getMessage().contains("401"));
    }

    @Test
    public void missingMetaDataReachesOnError() throws Exception {
        // Removes the whole metaData bundle. The resulting NullPointerException must reach onError
        // rather than escape from the call.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = null;
        Result result = run(sdk::getAllPacks);
        assertNull(result.body);
        assertTrue(String.valueOf(result.error), result.error instanceof NullPointerException);
    }

    @Test
    public void noNetworkReachesOnError() throws Exception {
        // With no active network the call must fail with exactly this message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Result result = run(cb -> sdk.getPack(cb, "p1"));
        assertNull(result.body);
        assertEquals("No internet connection", result.error.getMessage());
    }
}
