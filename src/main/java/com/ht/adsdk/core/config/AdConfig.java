package com.ht.adsdk.core.config;

/**
 * The SDK's configuration: the asset file ht/config.json, the package info, the saved state and
 * the server's reply.
 */
public class AdConfig {

    /** The launcher hands over to this screen by name; core cannot link the upper library. */
    public static final String MAIN_ACTIVITY_CLASS = "com.ht.adsdk.HTMainActivity";

    public static String appId;
    public static String appKey;
    public static String channel = "";
    public static int companyCode = 1;
    public static String apiHost;
    public static String rk;
    public static String mainActivityName;
    public static int storageMode;
    public static boolean isDebug;
    public static boolean enabled = true;
    public static String floatPos;
    public static String floatAlign;
    public static Integer floatMargin;

    public static String packageName;
    public static String verCode;
    public static String verName;

    public static String adChannel;
    public static String androidId;
    public static String oaid;
    public static String imei;
    public static String mac;
    public static String city;
}
