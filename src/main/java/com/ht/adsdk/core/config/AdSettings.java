package com.ht.adsdk.core.config;

/**
 * The ad settings in force: the unit config (asset, then server) and the server's switches.
 */
public class AdSettings {
    /** Set by AdConfig.initParams, never null after it. */
    public static AdUnitIdConfig unitConfig;
    public static boolean reviewing;
    public static boolean loginDisabled;

    public static boolean isReviewing() {
        return reviewing;
    }
}
