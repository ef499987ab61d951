/*
 * Builds an MD5 request signature from the method, the URL, the key-sorted parameters and the app
 * token, joined with '&'.
 */
package app.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名
 */
public final class UrlSigner {

    /**
     * md5(method&url&k=v&...&appToken)，参数按 key 排序
     */
    public static String sign(String method, String url, Map<String, String> params, String appToken) {
        StringBuilder sb = new StringBuilder(method).append('&').append(url);
        // With null params the token follows the URL directly.
        if (params != null) {
            // TreeMap sorts the keys, so the signature doesn't depend on map order; for example,
            // GET, /x, {b=2, a=1} and token t sign "GET&/x&a=1&b=2&t".
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append('&').append(appToken);
        return HashUtils.md5(sb.toString());
    }
}
