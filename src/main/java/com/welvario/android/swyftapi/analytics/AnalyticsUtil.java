/*
 * Builds, batches and posts analytics events for the app. addAnalyticsInList turns an event into a
 * JSON data object and appends it to the static analyticsList. sendAnalytics then posts the list
 * as one JSON array once it reaches AnalyticsConst.THRESHOLD, or at session end whatever its size.
 * Events that cannot be posted at session end are written to the database, and
 * restoreAnalyticsInArrayList moves them back into the list later. The static synchronized
 * methods, including adding and sending, share the class lock, so those two do not interleave.
 */
package com.welvario.android.swyftapi.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvivio.swyftapisdk.network.ApiNetworkManager;
import com.dorvivio.swyftapisdk.util.NetworkConst;
import com.dorvivio.swyftapisdk.util.NetworkUtil;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.iab.IABManager;
import com.welvario.android.swyftapi.iab.SkuDetails;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.dbmodels.RegAnalytics;
import com.welvario.android.swyftapi.util.GlobalUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsUtil {
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	/**
	 * Cached install id; null until id() first runs, then reused as every event's userId.
	 */
	private static String uniqueID = null;
    /**
     * In-memory queue of pending events, each holding its JSON text; AnalyticsThread passes this
     * same list into sendAnalytics.
     */
    public static ArrayList<RegAnalytics> analyticsList = new ArrayList<RegAnalytics>();

    /**
     * True only when an active network exists and reports itself connected; the request methods
     * use it to skip work offline.
     */
    public synchronized static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo InternetInfo = cm.getActiveNetworkInfo();
        return InternetInfo != null && InternetInfo.isConnected();
    }

	/**
	 * Returns a random UUID kept in SharedPreferences, so the same userId is reported across
	 * launches. The first call creates it and commits it synchronously; later calls read the
	 * static cache.
	 */
	public synchronized static String id(Context context) {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}

	/**
	 * Posts one event wrapped with the app name and token. Returns null when offline, true on HTTP
	 * 200 and false on any other status, so callers must handle three outcomes.
	 */
	public static Boolean makeSingleRequest(Context context, JSONObject data)
			throws Exception {
		if (!isNetworkAvailable(context)) {
			return null;
		}

		Resources r = context.getResources();
		String path = NetworkConst.onServer(r.getString(R.string.analytics_url));

		URL url = new URL(path);

		// Create connection
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");

		JSONObject OS = new JSONObject();
		OS.put("OS", "Android");
		OS.put("Version", android.os.Build.VERSION.RELEASE);

		JSONObject requestBody = new JSONObject();
		requestBody.put("app", r.getString(R.string.analytics_name));
		requestBody.put("token", r.getString(R.string.app_token));
		requestBody.put("data", data);

		// log only the payload so the app token stays out of the log
		Log.d("Analytics", String.valueOf(data));

		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("Content-Type", " application/json");
		connection.setRequestProperty("charsets", "utf-8");

		connection.setDoOutput(true);

		OutputStream os = connection.getOutputStream();
		os.write(requestBody.toString().getBytes("UTF8"));
		os.flush();
		os.close();

		return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
	}

	/**
	 * Posts a batch to the analytics URL with the token in the authorization header. Returns null
	 * when offline and false on a non-200 status; on 200 it returns true once the response body
	 * has been read to the end.
	 */
	public static Boolean makeMultipleRequest(Context context, String event, JSONArray data) throws Exception {

		if (!isNetworkAvailable(context)) {
			return null;
		}

		Resources r = context.getResources();
		String path = NetworkConst.onServer(r.getString(R.string.analytics_url));

		URL url = new URL(path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");

		JSONObject events = new JSONObject();
		String analytics_name = r.getString(R.string.analytics_name);
		events.put("appName", analytics_name);

		JSONObject geoLocation = new JSONObject();
		geoLocation.put("city", "");
		geoLocation.put("state", "");
		geoLocation.put("country", getCountry(context));
		String geoLocationJsonString = geoLocation.toString();
		// Nested objects are sent as strings with double quotes swapped for single ones, e.g.
		// {"city":""} becomes {'city':''}; createDataObject flattens serials, location, OS and
		// client the same way.
		geoLocationJsonString = geoLocationJsonString.replace("\"", "'");

		events.put("events", data);
		events.put("eventOrigin", "kb");
		events.put("geoLocation", geoLocationJsonString);
		Log.d("Analytics", events.toString());
		String analytics_token = context.getResources().getString(R.string.app_token);

		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("Content-Type", " application/json");
		connection.setRequestProperty("charsets", "utf-8");
		connection.setRequestProperty("authorization", analytics_token);

		connection.setDoOutput(true);

		OutputStream os = connection.getOutputStream();
		os.write(events.toString().getBytes("UTF8"));
		os.flush();
		os.close();

		int responseCode = connection.getResponseCode();

		if(responseCode == HttpURLConnection.HTTP_OK){
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nRead;
			byte[] bytedata = new byte[1024];
			while ((nRead = is.read(bytedata, 0, bytedata.length)) != -1) {
				buffer.write(bytedata, 0, nRead);
			}
			buffer.flush();
			is.close();
			connection.disconnect();
			if (buffer.toByteArray() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the SIM's ISO country code to its display name in the default locale, e.g. "fr" to
	 * "France" in an English locale; an empty code gives an empty string.
	 */
	private static Object getCountry(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		Locale l = new Locale("", countryCode);
		String country = l.getDisplayCountry();

		if (TextUtils.isEmpty(country)) {
			country = "";
		}

		return country;
	}

	/**
	 * Builds one event record holding eventName, userId, eventTime, and the serials, location,
	 * client and meta objects as strings. Non-interaction events put the brand and teamId (as
	 * pack) in serials, plus the asset id for sendAsset; interaction events carry only the brand.
	 */
	public static JSONObject createDataObject(Context context, String event,
                                              String assetid, String assetType, String from, String teamName,
                                              String teamId, String groupID, String feedback,
                                              String interactionType) throws Exception {

        JSONObject total = new JSONObject();
        JSONObject client = new JSONObject();
        String localIpAddress = ApiNetworkManager.getLocalIpAddress(context);
        client.put("ip", localIpAddress);
        client.put("deviceMake", Build.MANUFACTURER );
        client.put("deviceModel", Build.MODEL);
        client.put("OSName", "Android");
        client.put("OSVersion", Build.VERSION.RELEASE);
        String advertisingId = NetworkUtil.getAdvertisingId(context);
        client.put("adid", advertisingId);
        String clientJsonString = client.toString();
        // This string is rebuilt after OS is added to client below, so only the later client text
        // reaches the record.
        clientJsonString = clientJsonString.replace("\"","'");
        String serialsJsonString;
        if (!event.equalsIgnoreCase(AnalyticsEvent.INTERACTION)) {
            JSONObject serials = new JSONObject();
            serials.put("brand", context.getResources().getString(R.string.brand));
            serials.put("pack", teamId);
            if (event.equals("sendAsset")) {
                serials.put("asset", assetid);
            }
            serialsJsonString = serials.toString();
            serialsJsonString = serialsJsonString.replace("\"", "'");
        } else {
            JSONObject serials = new JSONObject();
            serials.put("brand", context.getResources().getString(R.string.brand));
            serialsJsonString = serials.toString();
            serialsJsonString = serialsJsonString.replace("\"", "'");
        }

        JSONObject location = new JSONObject();
        // update lat & lon
        location.put("lat", "");
        location.put("lng", "");
        String locationJsonString = location.toString();
        locationJsonString = locationJsonString.replace("\"", "'");
        JSONObject OS = new JSONObject();
        OS.put("OSName", "Android");
        OS.put("OSVersion", android.os.Build.VERSION.RELEASE);
        String osJsonString = OS.toString();
        osJsonString = osJsonString.replace("\"", "'");

        total.put("eventName", event);
        total.put("userId", id(context));
        total.put("eventTime", getCurrentTimeStamp());
        total.put("serials", serialsJsonString);
        total.put("location", locationJsonString);
        client.put("OS", osJsonString);
        clientJsonString = client.toString().replace("\"","'");
        total.put("client", clientJsonString);

        //add meta object
        JSONObject meta = new JSONObject();
        // Price comes from the first paid group found across the active packs, or 0 when none has
        // SKU details; getPrice runs twice here and queries the database each time.
        if (getPrice(context, teamId) != null) {
            meta.put("price", getPrice(context, teamId));
        } else {
            meta.put("price", 0);
        }
        // A currency code stored in GlobalUtil takes precedence; otherwise the currency of the
        // default locale is used.
        if (GlobalUtil.getInstance().getmCurrencyCode() != null) {
            meta.put("currencyCode", GlobalUtil.getInstance().getmCurrencyCode());
        } else {
            meta.put("currencyCode", Currency.getInstance(Locale.getDefault()).getCurrencyCode());
        }
        meta.put("interactionType", interactionType);
        if (event.equals(AnalyticsEvent.SEND_ASSET)) {
            if (assetType != null && assetType.equalsIgnoreCase("MIS") ){
                // The stored MIS character length is reported once and then cleared, so a later
                // MIS send carries it only if it was set again.
                meta.put(AnalyticsEvent.META_CHAR_LENGTH, GlobalUtil.getInstance().getMisCharLength());
                GlobalUtil.getInstance().setMisCharLength(null);
            }
        }
        // feedback and groupId are added only for their own interaction types, so other events
        // omit those keys.
        if (interactionType != null && interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_FEEDBACK)) {
            meta.put("feedback", feedback);
        }

        if (interactionType != null && interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_TAB_IMPRESSION)) {
            meta.put("groupId", groupID);
        }
        // meta is sent as a JSON string that keeps its double quotes, unlike the other nested
        // objects.
        total.put("meta", meta.toString());
        return total;
    }

    /**
     * Walks every active pack and its groups in sorted order. Returns the price of the first Paid
     * or Paid_With_Ad group whose SKU has details in the IAB inventory. Returns null when nothing
     * matches, or when building rows from a cursor throws InstantiationException or
     * IllegalAccessException.
     */
    private static String getPrice(Context context, String packId) {
        Cursor cursorActivePacks = SwyftDBManager.getInstance(context).getActivePacks();
        try {
            ArrayList<Pack> objectPackListFromTable = DbUtil.getObjectListFromTable(cursorActivePacks, new Pack());
            for (int i = 0; i < objectPackListFromTable.size(); i++) {
                // retrieving groups of this pack
                Cursor cursorGroups = SwyftDBManager.getInstance(context).getGroupByPackId(
                        objectPackListFromTable.get(i).getId());
                ArrayList<Group> objectListFromTable = DbUtil.getObjectListFromTable(cursorGroups, new Group());
                Collections.sort(objectListFromTable);
                for (int j = 0; j < objectListFromTable.size(); j++) {
                    if (objectListFromTable.get(j).getType().equals("Paid")
                            || objectListFromTable.get(j).getType().equals("Paid_With_Ad")) {
                        SkuDetails skuDetails = IABManager.getInstance().getInventory().getSkuDetails(objectListFromTable.get(j).getSKU());
                        if(skuDetails!=null){
                            return skuDetails.getPrice();
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in the zone with id "IST"; returns null only
     * if formatting throws.
     */
    public static String getCurrentTimeStamp() {
        String currentTimeStamp = null;
        try {
            SimpleDateFormat sdfDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            sdfDate.setTimeZone(TimeZone.getTimeZone("IST"));
            Date now = new Date();
            currentTimeStamp = sdfDate.format(now);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentTimeStamp;
    }

    /**
     * Copies the list first so that, after a successful post, only entries present at that moment
     * are removed. With any interactionType other than endSession, or a null one, it sends once
     * the list holds at least THRESHOLD entries. With endSession it sends whatever is queued when
     * online; when offline it moves everything to the database and empties the list.
     */
    public synchronized static void sendAnalytics(Context context, String eventName, String interactionType, ArrayList<RegAnalytics> analyticsList) throws Exception {
        ArrayList<RegAnalytics> regAnalyticsListToSend = new ArrayList<RegAnalytics>();
        regAnalyticsListToSend.addAll(analyticsList);
        if (interactionType != null && !interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_END_SESSION)) {
            if (analyticsList.size() >= AnalyticsConst.THRESHOLD) {
                sendAnalyticsFromList(context, eventName, interactionType, analyticsList, regAnalyticsListToSend);
            }
        } else if (interactionType != null && interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_END_SESSION)) {
            if (!isNetworkAvailable(context)) {
                storeAnalyticsToDB(context, analyticsList);
            } else {
                sendAnalyticsFromList(context, eventName, interactionType, analyticsList, regAnalyticsListToSend);
            }
        } else if(interactionType == null && analyticsList.size() >= AnalyticsConst.THRESHOLD) {
            sendAnalyticsFromList(context, eventName, null, analyticsList, regAnalyticsListToSend);
        }
    }

    /**
     * Sends nothing when offline. On success the sent entries leave memory and the whole analytics
     * table is emptied. On a false or null result at endSession, the list is saved to the
     * database; otherwise it stays queued for the next attempt.
     */
    private static void sendAnalyticsFromList(Context context, String event, String interactionType, ArrayList<RegAnalytics> analyticsList, ArrayList<RegAnalytics> regAnalyticsListToSend) throws Exception {
        if (isNetworkAvailable(context)) {
            JSONArray json_arr = new JSONArray();
            for (RegAnalytics regAnalytics : analyticsList) {
                // Each queued entry holds a serialized data object, which is parsed back so the
                // batch is a JSON array of objects.
                JSONObject jsonObject = new JSONObject(regAnalytics.getJSON_COLOUMN());
                json_arr.put(jsonObject);
            }

            Boolean result = makeMultipleRequest(context, event, json_arr);
            if (Boolean.TRUE.equals(result)) {
                deleteSentAnalytics(analyticsList, regAnalyticsListToSend);
                SwyftDBManager.getInstance(context).deleteAnalyticsData();
            } else if (interactionType != null && interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_END_SESSION)) {
                storeAnalyticsToDB(context, analyticsList);
            }
        }
    }

    /**
     * Copies each entry's JSON into a new row and then clears the list, so those events exist only
     * in the database until they are restored; an empty or null list is left untouched.
     */
    private static void storeAnalyticsToDB(Context context, ArrayList<RegAnalytics> analyticsList) throws IllegalAccessException {
        if (analyticsList != null && analyticsList.size() > 0) {
            for (RegAnalytics regAnalytics : analyticsList) {
                RegAnalytics analytics = new RegAnalytics();
                analytics.setJSON_COLOUMN(regAnalytics.getJSON_COLOUMN());
                long rowId = SwyftDBManager.getInstance(context).addNewAnalytics(analytics);
                System.out.print(rowId);
            }
            analyticsList.clear();
        }
    }

    /**
     * Removes each in-memory entry whose JSON text equals that of some snapshot entry. Matching is
     * by string, so an identical event queued after the snapshot is removed too.
     */
    private static void deleteSentAnalytics(ArrayList<RegAnalytics> analyticsList, ArrayList<RegAnalytics> regAnalyticsListToSend) {
        Iterator<RegAnalytics> iteratorAnalytics = analyticsList.iterator();
        while (iteratorAnalytics.hasNext()) {
            RegAnalytics regAnalytics = iteratorAnalytics.next();

            Iterator<RegAnalytics> iteratorSentAnalytics = regAnalyticsListToSend.iterator();
            while (iteratorSentAnalytics.hasNext()) {
                RegAnalytics sentRegAnalytics = iteratorSentAnalytics.next();
                if (regAnalytics.getJSON_COLOUMN().equals(sentRegAnalytics.getJSON_COLOUMN())) {
                    iteratorAnalytics.remove();
                    break;
                }
            }
        }
    }

    /**
     * Moves every stored row into analyticsList and then deletes the table, so afterwards the rows
     * exist only in memory. They go out with the next batch, or are saved again when an endSession
     * send cannot post them. Unlike the add and send methods, this one is not synchronized.
     */
    public static void restoreAnalyticsInArrayList(Context context) {
        Cursor cursorAllAnalytics = SwyftDBManager.getInstance(context).getAllAnalytics();
        try {
            ArrayList<RegAnalytics> objectListFromTable = DbUtil.getObjectListFromTable(cursorAllAnalytics, new RegAnalytics());
            if(objectListFromTable != null && objectListFromTable.size() > 0){
                for (RegAnalytics regAnalytics : objectListFromTable) {
                    AnalyticsUtil.analyticsList.add(regAnalytics);
                }
            }
            SwyftDBManager.getInstance(context).deleteAnalyticsData();
            cursorAllAnalytics.close();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the data object now, so eventTime and the device fields reflect the moment of
     * queueing, then appends its JSON text to the shared list under the class lock.
     */
    public static synchronized void addAnalyticsInList(Context context, String event, String assetid, String assetType, String from, String teamName, String teamId, String groupId, String feedback, String interactionType) throws Exception {
        System.out.println("event is addAnalyticsInList: " + event + teamName);

        JSONObject dataObject = createDataObject(context, event, assetid, assetType, from, teamName, teamId, groupId, feedback, interactionType);
        RegAnalytics analytics = new RegAnalytics();
        analytics.setJSON_COLOUMN(dataObject.toString());
        analyticsList.add(analytics);
    }
}
