/*
 * Base interstitial callback whose every handler only writes a fixed line through AdLog under one
 * tag, covering caching, click, show, show failure, close, skip, completion and load error events;
 * subclasses override the handlers they act on.
 */
package app.ads.listener;

import app.common.AdLog;

public class InterstitialListener {

    /**
     * Built from InterstitialListener.class rather than getClass(), so subclasses also log as
     * HT_AD_InterstitialListener.
     */
    public static final String LOG_TAG = "HT_AD_" + InterstitialListener.class.getSimpleName();

    public void onFullVideoCached() {
        AdLog.log(LOG_TAG, "onFullVideoCached....缓存成功！");
    }

    public void onInterstitialFullClick() {
        AdLog.log(LOG_TAG, "onInterstitialFullClick");
    }

    public void onInterstitialFullClosed() {
        AdLog.log(LOG_TAG, "onInterstitialFullClosed");
    }

    public void onLoadError() {
        AdLog.log(LOG_TAG, "load interaction ad error");
    }

    public void onInterstitialFullShowFail() {
        AdLog.log(LOG_TAG, "onInterstitialFullShowFail");
    }

    public void onInterstitialFullShow() {
        AdLog.log(LOG_TAG, "onInterstitialFullShow");
    }

    public void onSkippedVideo() {
        AdLog.log(LOG_TAG, "onSkippedVideo");
    }

    public void onVideoComplete() {
        AdLog.log(LOG_TAG, "onVideoComplete");
    }
}
