/*
 * Builds the request URL from a base, encoded path segments and encoded query parameters, then
 * opens an HttpURLConnection with fixed timeouts. sendGetInputStreamRequest returns the raw body
 * stream. sendGetRequest calls it, reads the whole body into a String and closes the stream
 * itself.
 */
package com.welvario.android.swyftapi.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP GET helpers; callers run them on a pool thread. A non-2xx answer throws an
 * IOException naming the status.
 */
public class NetworkUtil {

    /**
     * In milliseconds, so both the connect and read waits give up after 15 seconds.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Sends a GET request and returns the response body as UTF-8 text.
     */
    public static String sendGetRequest(String uri, Map<String, String> header, List<String> pathParams,
                                        Map<String, String> queryParams) throws IOException {
        InputStream in = sendGetInputStreamRequest(uri, header, pathParams, queryParams);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole body is decoded at once, so a multi-byte UTF-8 character split across two
            // reads is still decoded correctly.
            return out.toString("UTF-8");
        } finally {
            // Runs even when a read throws, so the stream is never left open by this method.
            in.close();
        }
    }

    /**
     * Sends a GET request and returns the open response stream; the caller closes it.
     */
    public static InputStream sendGetInputStreamRequest(String uri, Map<String, String> header, List<String> pathParams,
                                                        Map<String, String> queryParams) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl(uri, pathParams, queryParams)).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // Getting the code sends the request and waits for the status line.
        int status = connection.getResponseCode();
        if (status < 200 || status > 299) {
            // Disconnecting before the throw is needed because the caller gets no stream it could
            // close.
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + uri);
        }
        // The stream stays tied to the open connection until the caller closes it.
        return connection.getInputStream();
    }

    private static String buildUrl(String uri, List<String> pathParams, Map<String, String> queryParams)
            throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(uri);
        if (pathParams != null) {
            for (String segment : pathParams) {
                // Each segment is encoded whole, so "a/b" becomes "a%2Fb", one segment, and a
                // space becomes "+".
                url.append('/').append(URLEncoder.encode(segment, "UTF-8"));
            }
        }
        if (queryParams != null && !queryParams.isEmpty()) {
            char separator = uri.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        return url.toString();
    }
}
