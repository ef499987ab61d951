package util;

import android.util.Log;

/**
 * The attribution SDK's log: debug and info only when debug is on, errors always.
 */
public class TurboLog {
    private static String tag = "KS_LOG";
    private static String version;
    private static boolean debug;

    /**
     * The fourth argument has no known use; it is accepted and ignored.
     */
    public static void init(String logTag, String sdkVersion, boolean isDebug, boolean unused) {
        tag = logTag;
        version = sdkVersion;
        debug = isDebug;
    }

    public static void debug(String subTag, String message) {
        if (debug) {
            Log.d(tag, "[" + subTag + "] " + message);
        }
    }

    public static void info(String subTag, String message) {
        if (debug) {
            Log.i(tag, "[" + subTag + "] " + message);
        }
    }

    public static void error(String subTag, String message) {
        Log.e(tag, "[" + subTag + "] " + message);
    }
}
