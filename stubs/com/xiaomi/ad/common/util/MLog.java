package com.xiaomi.ad.common.util;

import android.util.Log;

/**
 * Stand-in for the mediation SDK's logger (the SDK is not served): writes to android.util.Log.
 */
public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable th) {
        Log.e(tag, msg, th);
    }

    public static String getStackTraceString(Throwable th) {
        return Log.getStackTraceString(th);
    }
}
