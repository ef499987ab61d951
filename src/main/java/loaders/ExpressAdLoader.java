package loaders;

import android.app.Activity;

import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.ArrayList;
import java.util.List;

import app.ads.api.SplashAd;
import app.ads.listener.RewardListener;
import app.analytics2.AdTracker;
import app.common.AdLog;

/**
 * Reward video (15 s). setSkippable(b) shows it now, closable early when b; setMuted(b) preloads
 * and shows when loaded if b. A listener given by setListener hears one show, next to the
 * constructor's listener.
 */
public class ExpressAdLoader extends MMAdLoader implements SplashAd {
    public static final String TAG = "HT_AD_" + ExpressAdLoader.class.getSimpleName();
    public static final int COUNTDOWN_SEC = 15;

    public final RewardListener listener;
    public final List<RewardListener> showListeners = new ArrayList<>();
    public boolean skippable;
    public boolean rewarded;

    public ExpressAdLoader(Activity activity, String unitId, RewardListener listener) {
        super(activity, unitId);
        this.listener = listener;
    }

    @Override
    public synchronized void setListener(RewardListener l) {
        showListeners.add(l);
    }

    private synchronized List<RewardListener> listeners(boolean clear) {
        List<RewardListener> all = new ArrayList<>();
        all.add(listener);
        all.addAll(showListeners);
        if (clear) {
            showListeners.clear();
        }
        return all;
    }

    @Override
    public void show() {
        if (canShow(isReady())) {
            rewarded = false;
            showFullScreen(COUNTDOWN_SEC, skippable);
        }
    }

    @Override
    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
        show();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean isExpired() {
        return ad.isExpired();
    }

    /** Dismisses the showing video. */
    @Override
    public void close() {
        ad.close();
    }

    @Override
    public void onAdLoaded() {
        loaded(() -> listeners(false).forEach(RewardListener::onRewardVideoCached));
    }

    @Override
    public void onAdShow() {
        for (RewardListener l : listeners(false)) {
            l.onRewardedAdShow();
        }
        AdTracker.getInstance().reportShow(activity, AdEnums.AdType.REWARD_VIDEO, unitId, null);
    }

    @Override
    public void onAdClicked() {
        for (RewardListener l : listeners(false)) {
            l.onRewardClick();
        }
        AdTracker.getInstance().reportClick(activity, AdEnums.AdType.REWARD_VIDEO, unitId, null);
    }

    @Override
    public void onAdReward() {
        rewarded = true;
        for (RewardListener l : listeners(false)) {
            l.onVideoComplete();
            l.onRewardVerified();
        }
    }

    @Override
    public void onAdClosed() {
        closed(true);
        for (RewardListener l : listeners(true)) {
            if (!rewarded) {
                l.onSkippedVideo();
            }
            l.onRewardedAdClosed();
        }
    }

    @Override
    public void onError(MMAdError error) {
        AdLog.log(TAG, "reward video error " + error);
        boolean showFailed = failed(true);
        for (RewardListener l : listeners(true)) {
            if (showFailed) {
                l.onVideoError();
            } else {
                l.onRewardVideoLoadFail();
            }
        }
    }
}
