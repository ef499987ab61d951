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

    public static void debug(String t, String m) {
        if (debug) {
            Log.d(tag, "[" + t + "] " + m);
        }
    }

    public static void info(String t, String m) {
        if (debug) {
            Log.i(tag, "[" + t + "] " + m);
        }
    }

    public static void error(String t, String m) {
        Log.e(tag, "[" + t + "] " + m);
    }
}
