/*
 * Resolves channel data from the app's own installed APK once and caches it in a three-slot static
 * array: slot 0 for KEY_CHANNEL, slot 1 for KEY_FALLBACK, slot 2 for KEY_EXTRA. Each getter calls
 * loadChannelData on first use. That call takes the APK path from the Context and reads the three
 * IDs through ApkChannelReader. If both channel slots are empty it falls back to
 * ReportListener.readChannel, and it trims the extra string. getChannel prefers slot 0 over slot
 * 1, while getExtras and getChannelId parse the cached values as JSON.
 */
package hume.apk;

import channelinfo.ReportListener;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取APK中的渠道信息
 */
public class HumeChannelInfo {
    public static final String TAG = "HumeSDK";

    public static final int KEY_CHANNEL = -1721342362;

    public static final int KEY_FALLBACK = 1903654775;

    public static final int KEY_EXTRA = 1903654776;

    /**
     * 当前版本号
     */
    public static String getVersion() {
        return "1.0.0";
    }

    /**
     * Volatile, and rechecked inside the synchronized loadChannelData, so concurrent first calls
     * load the data only once.
     */
    public static volatile boolean initialized = false;
    /**
     * Replaced as a whole by loadChannelData, then patched in place at slots 0 and 2.
     */
    public static String[] cache = new String[3];

    /**
     * 获取渠道号
     */
    public static String getChannel(Context context) {
        if (!initialized) {
            loadChannelData(context);
            initialized = true;
        }
        if (!TextUtils.isEmpty(cache[0])) {
            return cache[0];
        }
        if (!TextUtils.isEmpty(cache[1])) {
            return cache[1];
        }
        return "";
    }

    /**
     * 将JSON字符串解析为Map
     */
    public static Map<String, String> parseJsonMap(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(jsonStr);
            Iterator<?> keys = object.keys();

            Map<String, String> result = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                String value = object.getString(key);
                result.put(key, value);
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null for empty input or any parse failure; getExtras turns that into an empty map.
        return null;
    }

    /**
     * 获取渠道参数列表
     */
    public static Map<String, String> getExtras(Context context) {
        if (!initialized) {
            loadChannelData(context);
            initialized = true;
        }
        Map<String, String> result = parseJsonMap(cache[2]);
        if (result == null) {
            result = new HashMap<>();
        }
        return result;
    }

    public static synchronized void loadChannelData(Context context) {
        if (initialized) {
            return;
        }
        int[] keys = new int[]{KEY_CHANNEL, KEY_FALLBACK, KEY_EXTRA};
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            cache = new String[]{"", "", ""};
        }
        File file = new File(apkPath);
        String[] result = ApkChannelReader.readStrings(file, keys);
        if (result == null) {
            // Keeps the previous cache when the APK yields nothing, which on first load is the
            // initial array of nulls.
            result = cache;
        }
        cache = result;
        // 两个渠道号都为空时从文件另行读取
        if (cache.length >= 2 && TextUtils.isEmpty(cache[0]) && TextUtils.isEmpty(cache[1])) {
            String v1channel = ReportListener.readChannel(file);
            if (v1channel == null) {
                v1channel = "";
            }
            // Only slot 0 takes this value, so getChannel returns it ahead of the empty fallback.
            cache[0] = v1channel;
        }
        // 去掉首尾各两个字符，过短则置空
        if (cache.length >= 3 && !TextUtils.isEmpty(cache[2])) {
            int length = cache[2].length();
            if (length > 4) {
                // For example a 9-character value keeps characters 2 to 6, five in all.
                cache[2] = cache[2].substring(2, length - 2);
            } else {
                cache[2] = "";
            }
        }
        initialized = true;
    }

    /**
     * 从渠道号中获取出渠道 id
     */
    public static String getChannelId(Context context) {
        if (!initialized) {
            loadChannelData(context);
            initialized = true;
        }
        // A channel that is not JSON makes parseJsonMap return null, giving an empty string. A
        // JSON channel without the key gives null.
        Map<String, String> channelMap = parseJsonMap(getChannel(context));
        if (channelMap != null && channelMap.size() > 0) {
            return channelMap.get("hume_channel_id");
        }
        return "";
    }

    public static String getApkPath(Context context) {
        try {
            // Any failure, including a null context, is caught and reported as null.
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo == null) {
                return null;
            }
            return appInfo.sourceDir;
        } catch (Throwable ignored) {
        }

        return null;
    }
}
