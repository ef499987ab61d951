/*
 * Drives one native ad unit through MMAdLoader's load and show bookkeeping, either as a closable
 * full-screen draw ad or as an embedded card at the bottom. show passes only isLoaded to canShow,
 * so a loaded but expired ad reaches the expiry branch and is reported to the listener instead of
 * shown. SDK callbacks come back through loaded, closed and failed, which update the shared flags.
 * They are also forwarded to the NativeAdListener and AdTracker.
 */
package loaders;

import android.app.Activity;
import android.view.Gravity;

import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAdError;

import app.ads.api.FullscreenAd;
import app.ads.listener.NativeAdListener;
import app.analytics2.AdTracker;
import app.common.AdLog;

/**
 * Native ad: full screen (draw, closable at once) or a card at the bottom of the screen.
 * show/close show now, loading first when needed; an expired ad is reported instead of shown.
 */
public class RewardAdLoader extends MMAdLoader implements FullscreenAd {
    public static final String TAG = "HT_AD_" + RewardAdLoader.class.getSimpleName();

    public final boolean fullScreen;
    public final NativeAdListener listener;
    public final AdEnums.AdType type;

    public RewardAdLoader(Activity activity, String unitId, boolean fullScreen, NativeAdListener listener) {
        super(activity, unitId);
        this.fullScreen = fullScreen;
        this.listener = listener;
        // The type labels tracking reports and log lines: DRAW for full screen and NATIVE_BANNER
        // for embedded.
        this.type = fullScreen ? AdEnums.AdType.DRAW : AdEnums.AdType.NATIVE_BANNER;
    }

    @Override
    public void show() {
        if (!canShow(ad.isLoaded())) {
            return;
        }
        if (ad.isExpired()) {
            listener.onNativeAdExpire();
        } else if (fullScreen) {
            showFullScreen(0, true);
        } else {
            // Embedded shows set showing directly and skip HTMonitor.activeAdCount, which counts
            // only full-screen shows.
            showing = true;
            ad.showEmbedded(activity, Gravity.BOTTOM);
        }
    }

    @Override
    public void close() {
        // close takes the same path as show: it shows the ad, or it loads the ad and shows it once
        // loaded.
        show();
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    /** A native ad has no playback to pause. */
    @Override
    public void pause() {
        AdLog.log(TAG, "pause " + type);
    }

    @Override
    public void resume() {
        AdLog.log(TAG, "resume " + type);
    }

    @Override
    public void onAdLoaded() {
        loaded(() -> listener.onNativeAdReady());
    }

    @Override
    public void onAdShow() {
        listener.onNativeAdShow();
        AdTracker.getInstance().reportShow(activity, type, unitId, null);
    }

    @Override
    public void onAdClicked() {
        listener.onNativeAdClick();
        AdTracker.getInstance().reportClick(activity, type, unitId, null);
    }

    @Override
    public void onAdReward() {
        AdLog.log(TAG, type + " watched");
    }

    @Override
    public void onAdClosed() {
        closed(fullScreen);
        listener.onNativeAdClose();
    }

    @Override
    public void onError(MMAdError error) {
        AdLog.log(TAG, type + " error " + error);
        // failed clears showing when a show was running and otherwise clears the loading flags;
        // its result is not used here.
        failed(fullScreen);
    }
}
