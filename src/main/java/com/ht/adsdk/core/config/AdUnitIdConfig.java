/*
 * Mutable holder that AdConfig.copyUnitConfig fills from JSON keys named like its fields, first
 * from the asset and then from the server; each getter returns its field unchanged.
 */
package com.ht.adsdk.core.config;

import org.json.JSONObject;

/**
 * Ad unit ids and ad-cycle settings: the asset config, overlaid by the server's reply.
 * The refresh timer ticks every 5 seconds, so a refresh interval under 5 seconds refreshes on
 * every tick.
 */
public class AdUnitIdConfig {

    public enum Pos {TOP, CENTER}

    public enum Align {RIGHT}

    public String expressUnitId;
    public String fullVideoUnitId;
    public String insertUnitId;
    public String drawUnitId;
    public String nativeUnitId;
    public String bannerUnitId;
    public String mimoAppId;
    public String mimoAppName;
    public String splashAdId;
    /**
     * Starts at 0, and optInteger only replaces it with a parsed number, so when filled through
     * AdConfig it never becomes null.
     */
    public Integer splashMode = 0;
    /**
     * No initializer, so null until a config supplies a refresh interval.
     */
    public Integer refreshInterval;
    /**
     * Stays 30 when neither the asset nor the server sets it.
     */
    public int nativeRefreshInterval = 30;
    public int randomRate;
    public int chainRate;
    public int insertRate;
    public int sceneCycle;
    public int followUpAdType;
    public int autoExpressSwitch;
    public int autoExpressDelay;
    public int timedAdInterval;
    /**
     * Null until a config holds an object under sceneConfig; other values are ignored.
     */
    public JSONObject sceneConfig;
    /**
     * Both scene ad fields stay null until a config gives a non-null number.
     */
    public Integer cycleSceneAd;
    public Integer defaultSceneAd;

    public String getExpressUnitId() {
        return expressUnitId;
    }

    public String getFullVideoUnitId() {
        return fullVideoUnitId;
    }

    public String getInsertUnitId() {
        return insertUnitId;
    }

    public String getDrawUnitId() {
        return drawUnitId;
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public String getBannerUnitId() {
        return bannerUnitId;
    }

    public String getMimoAppId() {
        return mimoAppId;
    }

    public String getMimoAppName() {
        return mimoAppName;
    }

    public String getSplashAdId() {
        return splashAdId;
    }

    public Integer getSplashMode() {
        return splashMode;
    }

    public Integer getRefreshInterval() {
        return refreshInterval;
    }

    public int getNativeRefreshInterval() {
        return nativeRefreshInterval;
    }

    public int getRandomRate() {
        return randomRate;
    }

    public int getChainRate() {
        return chainRate;
    }

    public int getInsertRate() {
        return insertRate;
    }

    public int getSceneCycle() {
        return sceneCycle;
    }

    public int getFollowUpAdType() {
        return followUpAdType;
    }

    public int getAutoExpressSwitch() {
        return autoExpressSwitch;
    }

    public int getAutoExpressDelay() {
        return autoExpressDelay;
    }

    public int getTimedAdInterval() {
        return timedAdInterval;
    }

    public JSONObject getSceneConfig() {
        return sceneConfig;
    }

    public Integer getCycleSceneAd() {
        return cycleSceneAd;
    }

    public Integer getDefaultSceneAd() {
        return defaultSceneAd;
    }
}
