/*
 * Base native ad callback: click, close and show handlers log under one tag through AdLog, while
 * ready and expiry do nothing.
 */
package app.ads.listener;

import app.common.AdLog;

public class NativeAdListener  {

    public static final String LOG_TAG = "HT_AD_" + NativeAdListener.class.getSimpleName();

    public void onNativeAdClick() {
        AdLog.log(LOG_TAG, "onNativeAdClick");
    }

    public void onNativeAdClose() {
        AdLog.log(LOG_TAG, "onNativeAdClose");
    }

    public void onNativeAdShow() {
        AdLog.log(LOG_TAG, "onNativeAdShow");
    }
    /**
     * Empty by default, so readiness is ignored unless a subclass overrides it.
     */
    public void onNativeAdReady() {

    }
    public void onNativeAdExpire() {

    }
}
