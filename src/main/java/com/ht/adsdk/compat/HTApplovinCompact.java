/*
 * Static bridge that forwards interstitial, full-screen video and rewarded-video requests to Ads,
 * doing nothing when that class cannot be loaded.
 */
package com.ht.adsdk.compat;

import com.ht.adsdk.ya.Ads;

import java.util.ArrayList;

public class HTApplovinCompact {
    private static final String TAG = "HT_AD_APPLOVIN";


    /**
     * Holds the last content passed to showRewardVideo, stored even when Ads is unavailable.
     */
    public static String mCurrentObject;

    /**
     * 展示插屏
     */
    public static void showInsert() {
        if (isSdkAvailable()) {
            Ads.triggerScene("7");
        }
    }

    /**
     * 展示视频
     */
    public static void showFullVideo() {
        if (isSdkAvailable()) {
            // Full video triggers the same scene as showInsert.
            Ads.triggerScene("7");
        }
    }

    public static void showRewardVideo(String content) {
        mCurrentObject = content;
        if (isSdkAvailable()) {
            // The list carries the provider tag first, then the content string.
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(Ads.TAG_APPLOVIN);
            list.add(content);
            Ads.showRewardVideo(list);
        }
    }

    public static void doReward(Object obj) {

    }

    public static void doFailure(Object obj) {
    }

    /**
     * Probes Ads by name with Class.forName on every call, returning false on
     * ClassNotFoundException instead of failing the caller.
     */
    private static boolean isSdkAvailable() {
        try {
            Class.forName("com.ht.adsdk.ya.Ads");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }
}
