/*
 * Stores SDK flags, counters and strings in one private SharedPreferences file, which is opened
 * lazily and cached in a static field. A few typed queries and recorders are built on the generic
 * get/put helpers. Writes use apply(), so they reach disk asynchronously. The flag getters return
 * false for any key that has never been written.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ht.adsdk.core.config.HTMonitor;

public class DeviceHelper {
    /**
     * Cached handle shared by every helper; it stays null until the first getPreferences call.
     */
    public static SharedPreferences preferences;
    public final static String prefsName = "ht_ad_sdk_sp_data";

    public final static String activeKey = "KEY_ACTIVE";
    public final static String unzipDataKey = "KEY_UNZIP_DATA";
    public final static String activeTimeKey = "KEY_ACTIVE_TIME";
    public final static String enterAppTimesKey = "KEY_ENTER_APP_TIMES";
    public final static String trTotalKey = "KEY_TR_TOTAL";
    public final static String oaidKey = "KEY_OAID";
    public final static String privacyKey = "KEY_PRIVACY";
    public final static String orientationKey = "KEY_ORIENTATION";
    public final static String reqPermitTimesKey = "KEY_REQ_PERMIT_TIMES";
    public final static String cityKey = "KEY_CITY";
    public final static String reviewingKey = "KEY_REVIEWING";
    public final static String skipAntiAddictKey = "KEY_SKIP_ANTI_ADDICT";
    public final static String trackChannelKey = "KEY_TRACK_CHANNEL";

    public static final String TAG = "HT_AD_" + DeviceHelper.class.getSimpleName();

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The first caller's context opens the file; later calls return the cached instance and ignore
     * their context argument.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences != null) return preferences;
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences;
    }

    public static boolean isPrivacyAccepted(Context context) {
        // When privacy consent is not required, the stored flag is never read and consent counts
        // as given.
        if (!SdkState.isPrivacyRequired()) return true;
        return getBoolean(context, privacyKey, false);
    }

    public static boolean isUnzipDataDone(Context context) {
        return getBoolean(context, unzipDataKey, false);
    }

    public static boolean isReviewing(Context context) {
        return getBoolean(context, reviewingKey, false);
    }

    public static boolean isSkipAntiAddict(Context context) {
        return getBoolean(context, skipAntiAddictKey, false);
    }

    // Stores the first activation time only once
    public static void recordActiveTime(Context context) {
        // Zero doubles as "not yet recorded", so once a time is stored, later calls leave it
        // unchanged.
        long activeTime = getLong(context, DeviceHelper.activeTimeKey, 0);
        if (activeTime == 0) {
            putLong(context, DeviceHelper.activeTimeKey, System.currentTimeMillis());
        }
    }

    public static void recordEnterApp(Context context) {
        // This is a read-increment-write: a missing key reads as 0, so the first visit stores 1
        // and the third stores 3.
        long enterTimes = getLong(context, enterAppTimesKey, 0) + 1;
        putLong(context, enterAppTimesKey, enterTimes);
        // Also stamps the current time on HTMonitor.enterAppTime; only the counter is written to
        // preferences.
        HTMonitor.enterAppTime = System.currentTimeMillis();
    }
}
