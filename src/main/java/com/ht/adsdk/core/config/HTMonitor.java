package com.ht.adsdk.core.config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Run-time counters of the ad cycle: times, scene state and the number of full-screen ads shown.
 */
public class HTMonitor {
    public static long accumulateStartTime;
    public static long backgroundTime;
    public static long enterAppTime;
    public static long lastLeaveTime;
    public static long lastMonitorTime;
    public static long tickCount;
    public static int sceneType;
    public static int sceneTriggerCount;
    public static final AtomicInteger activeAdCount = new AtomicInteger();
    public static final AtomicInteger startedCount = new AtomicInteger();
    public static boolean configReady;

    public static void start() {
        lastMonitorTime = System.currentTimeMillis();
    }

    public static boolean isConfigReady() {
        return configReady;
    }

    /** True once the configured interval has passed since the last timed ad; then starts a new interval. */
    public static boolean isTimedAdEnabled() {
        int interval = AdSettings.unitConfig.getTimedAdInterval();
        long now = System.currentTimeMillis();
        if (interval > 0 && now - accumulateStartTime >= interval * 1000L) {
            accumulateStartTime = now;
            return true;
        }
        return false;
    }
}
