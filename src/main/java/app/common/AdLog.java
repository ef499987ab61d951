/*
 * Static logging helpers that write under a shared tag or a caller's tag. Debug-level messages are
 * written only while AdConfig.isDebug is set. Error messages, with or without a throwable, are
 * always written.
 */
package app.common;

import android.util.Log;

import com.ht.adsdk.core.config.AdConfig;

public class AdLog {

    public final static String TAG = "HT_AD_" + AdLog.class.getSimpleName();

    public static void debug(String msg) {
        if (AdConfig.isDebug) Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (AdConfig.isDebug) Log.d(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errorWithThrowable(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void errorWithTagAndThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
