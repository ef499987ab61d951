package app.task;

import android.util.Base64;

/**
 * Base64 text of bytes without line breaks, so it fits a query, a form body and a TEXT column.
 */
public class StringCodec {

    public static String encodeBytes(byte[] src) {
        return Base64.encodeToString(src, Base64.NO_WRAP);
    }

    public static String encode(byte[] src) {
        return encodeBytes(src);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
