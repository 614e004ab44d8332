package com.welvario.android.swyftapi.network;

import java.util.List;
import java.util.Map;

/**
 * One HTTP request: its URL, headers, method, path segments appended to the URL and query
 * parameters. Any of header, pathParams and queryParams may be null.
 */
public class Request {

    private final String url;
    private final Map<String, String> header;
    private final String method;
    private final List<String> pathParams;
    private final Map<String, String> queryParams;

    public Request(String url, Map<String, String> header, String method, List<String> pathParams,
                   Map<String, String> queryParams) {
        this.url = url;
        this.header = header;
        this.method = method;
        this.pathParams = pathParams;
        this.queryParams = queryParams;
    }

    public String getUri() {
        return url;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public List<String> getPathParams() {
        return pathParams;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }
}
