package app.common;

import com.ht.adsdk.core.config.AdConfig;

/**
 * The SDK's switches as the rest of the code asks for them.
 */
public class SdkState {
    /** Set through AdConfig.setPrivacyAgreed. */
    public static boolean privacyAgreed;
    public static boolean launched;

    public static boolean isPrivacyRequired() {
        return AdConfig.privacyRequired;
    }

    public static boolean isPrivacyHidden() {
        return AdConfig.privacyHidden;
    }

    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public static boolean isAdEnabled() {
        return AdConfig.enabled;
    }

    public static boolean useShortInterval() {
        return AdConfig.isDebug;
    }

    /** True on the first call in this process, false afterwards. */
    public static synchronized boolean isFirstLaunch() {
        boolean first = !launched;
        launched = true;
        return first;
    }
}
