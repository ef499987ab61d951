package com.xiaomi.ad.common.util;

import android.content.Context;

/**
 * Stand-in for the mediation SDK's app-info helper (the SDK is not served).
 */
public class AndroidUtils {

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
