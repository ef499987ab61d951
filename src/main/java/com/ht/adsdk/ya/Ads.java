package com.ht.adsdk.ya;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ht.adsdk.compat.HTApplovinCompact;
import com.ht.adsdk.compat.HTGoogleCompact;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdSettings;

import org.json.JSONObject;

import java.util.ArrayList;

import app.ads.api.AdManager;
import app.ads.api.DelayedMessenger;
import app.ads.listener.RewardListener;
import app.common.AdLog;

/**
 * The game's entry to the ads: scenes, follow-up ads and reward videos. The compat bridges find
 * this class by name.
 */
public class Ads {
    public static final String TAG = "HT_AD_Ads";
    public static final int TAG_APPLOVIN = 1;
    public static final int TAG_GOOGLE = 8;

    private static AdManager host;
    private static DelayedMessenger messenger;
    private static String currScene;

    public static void init(AdManager adHost, DelayedMessenger delayedMessenger) {
        host = adHost;
        messenger = delayedMessenger;
    }

    public static String getCurrScene() {
        return currScene;
    }

    /** Shows the ads of the slot the scene is configured to (slot 0: none, except in review mode). */
    public static void triggerScene(String id) {
        currScene = id;
        if (AdConfig.isDebug) {
            Message msg = new Message();
            msg.what = 28;
            Bundle bundle = new Bundle();
            bundle.putString("scene", id);
            msg.setData(bundle);
            messenger.scheduleMessage(msg, 0);
        }
        JSONObject cfg = AdSettings.unitConfig.getSceneConfig();
        int slot = cfg == null ? 0 : cfg.optInt(id, 0);
        new Handler(Looper.getMainLooper()).post(() -> host.isSlotReady(slot));
    }

    public static void showComplexAd(int type) {
        host.isSlotReady(type);
    }

    /** Shows the reward video; the bridge named by the first element gets the reward or the failure. */
    public static void showRewardVideo(ArrayList<Object> args) {
        host.getSplashAd().setListener(new RewardListener() {
            private boolean rewarded;
            private boolean done;

            @Override
            public void onRewardVerified() {
                rewarded = true;
                finish(args, true);
            }

            @Override
            public void onRewardVideoLoadFail() {
                finish(args, false);
            }

            @Override
            public void onVideoError() {
                finish(args, false);
            }

            @Override
            public void onRewardedAdClosed() {
                finish(args, rewarded);
            }

            private void finish(ArrayList<Object> args, boolean reward) {
                if (done) {
                    return;
                }
                done = true;
                deliver(args, reward);
            }
        });
        host.getSplashAd().setSkippable(false);
    }

    /** A game reward is claimed by watching a reward video. */
    public static void showGameNewReward(int id) {
        ArrayList<Object> args = new ArrayList<>();
        args.add(id);
        showRewardVideo(args);
    }

    private static void deliver(ArrayList<Object> args, boolean reward) {
        Object tag = args.isEmpty() ? null : args.get(0);
        AdLog.log(TAG, (reward ? "reward" : "failure") + ", tag=" + tag);
        if (Integer.valueOf(TAG_APPLOVIN).equals(tag)) {
            Object content = args.size() > 1 ? args.get(1) : null;
            if (reward) {
                HTApplovinCompact.doReward(content);
            } else {
                HTApplovinCompact.doFailure(content);
            }
        } else if (Integer.valueOf(TAG_GOOGLE).equals(tag)) {
            if (reward) {
                HTGoogleCompact.doReward();
            } else {
                HTGoogleCompact.doFailure();
            }
        }
    }
}
