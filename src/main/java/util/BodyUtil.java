/*
 * Builds a form-encoded body from a map, in the map's iteration order.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class BodyUtil {

    /**
     * application/x-www-form-urlencoded text: k=v pairs joined by '&', keys and values UTF-8 encoded.
     */
    public static String encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first, so no '&' leads or trails.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into '+': for example, key "a b" and value "x&y" give
                // a+b=x%26y.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
