/*
 * Gathers the SDK's settings into static fields from several sources. initParams reads the asset
 * JSON and package info, load restores the saved privacy, review and city state, readDeviceIds
 * reads device ids, and loadConfig fetches the server config and lays it on through
 * applyServerConfig. Every JSON read keeps a field's current value when its key is absent, so a
 * later source overrides an earlier one only key by key. initParams must run before loadConfig or
 * applyServerConfig, because it creates the AdUnitIdConfig they write into.
 */
package com.ht.adsdk.core.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.HashMap;

import api.callback.HttpCallback;
import api.callback.HttpClient;
import app.common.AdLog;
import app.common.AppInfoUtils;
import app.common.AssetFileUtils;
import app.common.DeviceHelper;
import app.common.JsonUtil;
import app.common.SdkState;

/**
 * The SDK's configuration: the asset file ht/config.json, the package info, the saved state and
 * the server's reply.
 */
public class AdConfig {
    public static final String TAG = "HT_AD_" + AdConfig.class.getSimpleName();

    /** The launcher hands over to this screen by name; core cannot link the upper library. */
    public static final String MAIN_ACTIVITY_CLASS = "com.ht.adsdk.HTMainActivity";
    public static final String CONFIG_ASSET = "ht/config.json";
    public static final String CONFIG_API = "/api/ad/config";

    public static String appId;
    public static String appKey;
    /**
     * Empty string, not null, when the asset config has no channel key.
     */
    public static String channel = "";
    /**
     * Default 1; StringUtil.resolveHost looks up the company domain by this code when no apiHost
     * is configured.
     */
    public static int companyCode = 1;
    public static String apiHost;
    public static String rk;
    public static String mainActivityName;
    public static int storageMode;
    /**
     * Also returned by SdkState.useShortInterval.
     */
    public static boolean isDebug;
    /**
     * Both enabled and privacyRequired start true, so a config lacking these keys leaves ads
     * enabled and privacy required as SdkState reports them.
     */
    public static boolean enabled = true;
    public static boolean privacyRequired = true;
    public static boolean privacyHidden;
    public static String floatPos;
    public static String floatAlign;
    /**
     * Boxed so null can mean no margin configured; optInteger leaves it null until a non-null
     * value arrives.
     */
    public static Integer floatMargin;

    /**
     * These three come from the installed package in initParams, not from the asset JSON.
     */
    public static String packageName;
    public static String verCode;
    public static String verName;

    public static String adChannel;
    /**
     * Filled by readDeviceIds once consent is given.
     */
    public static String androidId;
    public static String oaid;
    public static String imei;
    public static String mac;
    /**
     * Restored by load from storage and updated by applyServerConfig, which also saves it.
     */
    public static String city;

    public static boolean isEnabled() {
        return enabled;
    }

    /** Reads the asset config and the package info; runs from Application.attachBaseContext. */
    public static void initParams(Context context) {
        // Each opt call below falls back to the field's current value, so a missing key keeps the
        // initializer above or what an earlier call set.
        JSONObject json = JsonUtil.parseObject(AssetFileUtils.readAssetText(CONFIG_ASSET, context));
        appId = json.optString("appId", appId);
        appKey = json.optString("appKey", appKey);
        channel = json.optString("channel", channel);
        companyCode = json.optInt("companyCode", companyCode);
        apiHost = json.optString("apiHost", apiHost);
        rk = json.optString("rk", rk);
        mainActivityName = json.optString("mainActivity", mainActivityName);
        storageMode = json.optInt("storageMode", storageMode);
        isDebug = json.optBoolean("debug", isDebug);
        enabled = json.optBoolean("enabled", enabled);
        privacyRequired = json.optBoolean("privacyRequired", privacyRequired);
        privacyHidden = json.optBoolean("privacyHidden", privacyHidden);
        floatPos = json.optString("floatPos", floatPos);
        floatAlign = json.optString("floatAlign", floatAlign);
        // optInteger rather than optInt, so an absent or JSON null margin stays null instead of
        // becoming 0.
        floatMargin = optInteger(json, "floatMargin", floatMargin);
        // A fresh AdUnitIdConfig replaces any earlier one, so calling initParams again drops
        // values the server laid on; it must exist before copyUnitConfig dereferences it.
        AdSettings.unitConfig = new AdUnitIdConfig();
        copyUnitConfig(json);

        packageName = context.getPackageName();
        verCode = AppInfoUtils.getVersionCode(context);
        // A lookup failure is only logged; verName then keeps its previous value, which is null on
        // the first call.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            verName = info.versionName;
        } catch (Exception e) {
            AdLog.errorWithTagAndThrowable(TAG, "read package info fail", e);
        }
    }

    /** Restores the saved state. */
    public static void load(Context context) {
        // Puts the saved consent flag into SdkState.privacyAgreed, where SdkState.isPrivacyAgreed
        // reads it.
        setPrivacyAgreed(context, DeviceHelper.isPrivacyAccepted(context));
        AdSettings.reviewing = DeviceHelper.isReviewing(context);
        // The city already in memory is passed as the fallback for the value stored under cityKey,
        // where applyServerConfig saves it.
        city = DeviceHelper.getString(context, DeviceHelper.cityKey, city);
    }

    /**
     * Only sets the in-memory flag in SdkState; this method writes nothing to storage.
     */
    public static void setPrivacyAgreed(Context context, boolean agreed) {
        SdkState.privacyAgreed = agreed;
    }

    /** Device ids, read once the user has agreed. */
    public static void readDeviceIds(Context context, boolean mediaInit) {
        // Read fresh from the system's secure settings on each call; oaid instead is looked up
        // under oaidKey with its current value as the fallback.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        oaid = DeviceHelper.getString(context, DeviceHelper.oaidKey, oaid);
    }

    /** Lays the server's config over the file config; the callback runs on the main looper either way. */
    public static void loadConfig(Context context, Runnable callback) {
        // Posting through a main-looper Handler makes the callback run on the main thread
        // whichever thread HttpClient calls back on.
        final Handler main = new Handler(Looper.getMainLooper());
        // The request carries no parameters of its own.
        HttpClient.getInstance().sendPost(CONFIG_API, new HashMap<>(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                applyServerConfig(context, JsonUtil.parseObject(result));
                // Set only on success; on failure the file config and the saved state stay in
                // force.
                HTMonitor.configReady = true;
                main.post(callback);
            }

            @Override
            public void onFailure(String msg) {
                AdLog.logError(TAG, "load config fail, msg=" + msg);
                // The callback is posted on failure too, so the caller proceeds whether or not the
                // server answered.
                main.post(callback);
            }
        });
    }

    /**
     * Lays the server's JSON over the unit config and the review and login switches, then saves
     * the review flag and city so load can restore them; unitConfig must already exist.
     */
    public static void applyServerConfig(Context context, JSONObject data) {
        copyUnitConfig(data);
        AdSettings.reviewing = data.optBoolean("reviewing", AdSettings.reviewing);
        AdSettings.loginDisabled = data.optBoolean("loginDisabled", AdSettings.loginDisabled);
        city = data.optString("city", city);
        DeviceHelper.putBoolean(context, DeviceHelper.reviewingKey, AdSettings.reviewing);
        // A null city is not written, so the previously saved value stays.
        if (city != null) {
            DeviceHelper.putString(context, DeviceHelper.cityKey, city);
        }
    }

    /**
     * Copies each key only when present; for example, with bannerUnitId "b1" from the asset and a
     * server reply lacking that key, bannerUnitId stays "b1".
     */
    private static void copyUnitConfig(JSONObject json) {
        AdUnitIdConfig c = AdSettings.unitConfig;
        c.expressUnitId = json.optString("expressUnitId", c.expressUnitId);
        c.fullVideoUnitId = json.optString("fullVideoUnitId", c.fullVideoUnitId);
        c.insertUnitId = json.optString("insertUnitId", c.insertUnitId);
        c.drawUnitId = json.optString("drawUnitId", c.drawUnitId);
        c.nativeUnitId = json.optString("nativeUnitId", c.nativeUnitId);
        c.bannerUnitId = json.optString("bannerUnitId", c.bannerUnitId);
        c.mimoAppId = json.optString("mimoAppId", c.mimoAppId);
        c.mimoAppName = json.optString("mimoAppName", c.mimoAppName);
        c.splashAdId = json.optString("splashAdId", c.splashAdId);
        c.splashMode = optInteger(json, "splashMode", c.splashMode);
        c.refreshInterval = optInteger(json, "refreshInterval", c.refreshInterval);
        c.nativeRefreshInterval = json.optInt("nativeRefreshInterval", c.nativeRefreshInterval);
        c.randomRate = json.optInt("randomRate", c.randomRate);
        c.chainRate = json.optInt("chainRate", c.chainRate);
        c.insertRate = json.optInt("insertRate", c.insertRate);
        c.sceneCycle = json.optInt("sceneCycle", c.sceneCycle);
        c.followUpAdType = json.optInt("followUpAdType", c.followUpAdType);
        c.autoExpressSwitch = json.optInt("autoExpressSwitch", c.autoExpressSwitch);
        c.autoExpressDelay = json.optInt("autoExpressDelay", c.autoExpressDelay);
        c.timedAdInterval = json.optInt("timedAdInterval", c.timedAdInterval);
        c.cycleSceneAd = optInteger(json, "cycleSceneAd", c.cycleSceneAd);
        c.defaultSceneAd = optInteger(json, "defaultSceneAd", c.defaultSceneAd);
        // Replaced only when the key holds a JSON object; any other value, or no key, keeps the
        // previous object.
        if (json.optJSONObject("sceneConfig") != null) {
            c.sceneConfig = json.optJSONObject("sceneConfig");
        }
    }

    /**
     * Returns current when the key is missing or JSON null, otherwise optInt's number, which is 0
     * for a value that can't be read as an int; {"splashMode":2} gives 2, {"splashMode":null}
     * keeps current.
     */
    private static Integer optInteger(JSONObject json, String key, Integer current) {
        return json.has(key) && !json.isNull(key) ? Integer.valueOf(json.optInt(key)) : current;
    }
}
