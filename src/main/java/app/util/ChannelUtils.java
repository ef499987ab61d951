/*
 * Reads and stores channel information for the app. loadChannelId reaches
 * ChannelReader.readChannelId through reflection and keeps the result in a static cache.
 * getChannelId, setChannelId and the personalized flag all go through one lazily created
 * PrefsWrapper on the channel_id_file store. The cached channel and the stored channel id are
 * separate values, and this class never copies one into the other. Each method first defers to the
 * patch proxy and returns its result when it reports support.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.channel.ChannelReader;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.reflect.Method;

/**
 * 渠道号工具类
 */
public class ChannelUtils {
    public static final String TAG = "ChannelUtils";

    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String CHANNEL_ID_FILE_NAME = "channel_id_file";
    /**
     * Holds the last value read by loadChannelId; a null result is stored as well, so a failed
     * read is tried again on the next call.
     */
    public static String channelCache;

    /**
     * Volatile so that the double-checked creation in getPrefs publishes a fully built wrapper to
     * other threads.
     */
    public static volatile PrefsWrapper prefs;
    public static final String KEY_IS_PERSONALIZED = "isPersonalized";
    public static ChangeQuickRedirect changeQuickRedirect;


    public static PrefsWrapper getPrefs(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 166,
                new Class[]{Context.class}, PrefsWrapper.class);
        if (result.isSupported) {
            return (PrefsWrapper) result.result;
        }
        // The outer test skips the lock once the wrapper exists, and the inner test stops two
        // threads that both saw null from each building one. The wrapper is built with the first
        // caller's context.
        if (prefs == null) {
            synchronized (ChannelUtils.class) {
                if (prefs == null) {
                    prefs = new PrefsWrapper(context, CHANNEL_ID_FILE_NAME);
                }
            }
        }
        return prefs;
    }

    /**
     * 得到channel
     */
    public static String loadChannelId(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 169,
                new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        //内存中读取channelId
        if (channelCache != null) {
            return channelCache;
        }

        String channel = null;
        try {
            // Any exception is swallowed and leaves channel null, including a missing method or an
            // exception thrown inside readChannelId, which reaches here wrapped by invoke.
            Method method = ChannelReader.class.getMethod("readChannelId", Context.class);
            channel = (String) method.invoke(null, context);
            MLog.d(TAG, "channel = " + channel);
        } catch (Exception e) {
        }
        channelCache = channel;
        return channel;
    }

    /**
     * 获取channelId
     */
    public static String getChannelId(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 168,
                new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Returns the empty string when no channel id has been stored yet.
        return getPrefs(context).getString(KEY_CHANNEL_ID, "");
    }

    public static void setChannelId(Context context, String channelId) {
        if (PatchProxy.proxy(new Object[]{context, channelId}, null, changeQuickRedirect, true, 167,
                new Class[]{Context.class, String.class}, void.class).isSupported) {
            return;
        }
        PrefsWrapper prefs = getPrefs(context);
        String stored = prefs.getString(KEY_CHANNEL_ID, "");
        // Writes only when the value differs, so setting the same id twice leaves the store
        // untouched; TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(stored, channelId)) {
            prefs.putString(KEY_CHANNEL_ID, channelId);
        }
    }

    /**
     * 个性化广告选项的个性化映射
     */
    public static void setPersonalized(Context context, boolean isPersonalized) {
        // The boolean is boxed as a Byte of 1 or 0 for the proxy's argument array, while the
        // declared parameter type stays boolean.
        if (PatchProxy.proxy(new Object[]{context, new Byte(isPersonalized ? (byte) 1 : (byte) 0)}, null,
                changeQuickRedirect, true, 170, new Class[]{Context.class, boolean.class}, void.class).isSupported) {
            return;
        }
        getPrefs(context).putBoolean(KEY_IS_PERSONALIZED, isPersonalized);
    }

    public static boolean isPersonalized(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 171,
                new Class[]{Context.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Defaults to true, so personalization counts as on until false has been stored through
        // setPersonalized.
        return getPrefs(context).getBoolean(KEY_IS_PERSONALIZED, true);
    }
}
