package com.xiaomi.ad.common.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the mediation SDK's request description (the SDK is not served): a method, a base
 * url and query parameters. Member names are the SDK's.
 */
public class HttpRequest {
    private final String method;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Adds a query parameter. */
    public void OooO0o(String key, String value) {
        params.put(key, value);
    }

    /** The method. */
    public String OooO0O0() {
        return method;
    }

    /** The base url. */
    public String OooO0o0() {
        return url;
    }

    /** The query parameters. */
    public Map<String, String> OooOO0() {
        return params;
    }

    /** The full url: base url and the encoded parameters. */
    public String OooO0oO() {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append('?');
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.charAt(sb.length() - 1) != '?') {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return method + " " + OooO0oO();
    }
}
