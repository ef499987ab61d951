/*
 * Reports whether three millisecond timestamps are no older than 30 seconds by the current clock.
 * Two are the public static fields here, which callers set, and one is HTMonitor.lastMonitorTime.
 * The primary and secondary checks also need AdConfig.isEnabled() and a positive timestamp. The
 * monitor check has neither guard.
 */
package ad.freshness;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.HTMonitor;

/**
 * 数据新鲜度检查器
 */
public class FreshnessChecker {

    public static final String TAG = "HT_AD_" + FreshnessChecker.class.getSimpleName();

    /**
     * 数据超时时间（毫秒）
     */
    public static final long TIMEOUT_MS = 30 * 1000;

    /**
     * 主时间戳（毫秒）
     */
    public static long lastPrimaryTime = 0;

    /**
     * 备用时间戳（毫秒）
     */
    public static long lastSecondaryTime = 0;

    /**
     * 检查主时间戳是否在超时时间内
     */
    public static boolean isPrimaryFresh() {
        // 检查开关
        if (!AdConfig.isEnabled()) {
            return false;
        }
        if (lastPrimaryTime <= 0) {
            // Zero is the field's initial value and means it has never been set, so it never
            // counts as fresh.
            return false;
        }
        // The window is inclusive. For example, if the time was set at 10000 and now is 40000, the
        // gap is 30000, which equals TIMEOUT_MS, so it is fresh. At 40001 it is stale.
        return (System.currentTimeMillis() - lastPrimaryTime) <= TIMEOUT_MS;
    }


    /**
     * 检查监控时间戳是否在超时时间内
     */
    public static boolean isMonitorFresh() {
        return (System.currentTimeMillis() - HTMonitor.lastMonitorTime) <= TIMEOUT_MS;
    }

    /**
     * 检查备用时间戳是否在超时时间内
     */
    public static boolean isSecondaryFresh() {
        // 检查开关
        if (!AdConfig.isEnabled()) {
            return false;
        }
        if (lastSecondaryTime <= 0) {
            return false;
        }
        return (System.currentTimeMillis() - lastSecondaryTime) <= TIMEOUT_MS;
    }
}
