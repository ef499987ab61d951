package util;

import java.util.Map;
import java.util.TreeMap;

import app.common.CryptoUtils;
import http.HttpRequest;

public class SignUtil {

    /**
     * MD5 (lowercase hex) of the non-null params sorted by key as k=v, then timestamp and nonce,
     * all joined by '&'. Values are written un-encoded. The request is not read.
     */
    public static String sign(HttpRequest request, String timestamp, String nonce, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (entry.getValue() != null) {
                sb.append(entry.getKey()).append('=').append(entry.getValue().toString()).append('&');
            }
        }
        sb.append("timestamp=").append(timestamp).append("&nonce=").append(nonce);
        return CryptoUtils.md5Hex(sb.toString());
    }
}
