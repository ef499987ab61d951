/*
 * Null-tolerant helpers: safeString maps null to an empty string, and getDeviceId reads
 * ANDROID_ID, returning empty for a null context or a missing value.
 */
package util;

import android.content.Context;
import android.provider.Settings;

public class ReportListener {
    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    public static String getDeviceId(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return safeString(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
