/*
 * Base reward callback whose handlers write fixed lines through AdLog, except onRewardVerified,
 * which does nothing; subclasses override the events they need.
 */
package app.ads.listener;

import app.common.AdLog;

public class RewardListener {

    /**
     * Built from RewardListener.class, so it reads HT_AD_RewardListener for every subclass too.
     */
    public static final String LOG_TAG = "HT_AD_" + RewardListener.class.getSimpleName();

    /**
     * Has an empty body, so any work on verification must come from a subclass override.
     */
    public void onRewardVerified() {

    }

    public void onVideoError() {
        AdLog.log(LOG_TAG, "onVideoError");
    }


    public void onRewardClick() {
        AdLog.log(LOG_TAG, "onRewardClick");
    }


    public void onRewardVideoCached() {
        AdLog.log(LOG_TAG, "RewardVideo ad cached!");
    }


    public void onRewardVideoLoadFail() {
        AdLog.log(LOG_TAG, "onRewardVideoLoadFail");
    }

    public void onRewardedAdClosed() {
        AdLog.log(LOG_TAG, "onRewardedAdClosed");
    }

    public void onRewardedAdShow() {
        AdLog.log(LOG_TAG, "onRewardedAdShow");
    }

    public void onSkippedVideo() {
        AdLog.log(LOG_TAG, "onSkippedVideo");
    }

    public void onVideoComplete() {
        AdLog.log(LOG_TAG, "onVideoComplete");
    }
}
