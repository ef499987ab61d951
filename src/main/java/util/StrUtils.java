/*
 * Wraps TextUtils.isEmpty, so both null and a zero-length string count as empty.
 */
package util;

import android.text.TextUtils;

public class StrUtils {
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
