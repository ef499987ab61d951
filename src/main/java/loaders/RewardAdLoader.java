package loaders;

import android.app.Activity;
import android.view.Gravity;

import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdError;

import ad.freshness.FreshnessChecker;
import app.ads.api.FullscreenAd;
import app.ads.listener.NativeAdListener;
import app.analytics2.AdTracker;
import app.common.AdLog;

/**
 * Native ad: full screen (draw, closable at once) or a card at the bottom of the screen.
 * show/close show now, loading first when needed; an expired ad is reported instead of shown.
 */
public class RewardAdLoader implements FullscreenAd, MMAd.Listener {
    public static final String TAG = "HT_AD_" + RewardAdLoader.class.getSimpleName();

    public final Activity activity;
    public final String unitId;
    public final boolean fullScreen;
    public final NativeAdListener listener;
    public final AdEnums.AdType type;
    public final MMAd ad;
    public boolean loading;
    public boolean showWhenLoaded;
    public boolean showing;

    public RewardAdLoader(Activity activity, String unitId, boolean fullScreen, NativeAdListener listener) {
        this.activity = activity;
        this.unitId = unitId;
        this.fullScreen = fullScreen;
        this.listener = listener;
        this.type = fullScreen ? AdEnums.AdType.DRAW : AdEnums.AdType.NATIVE_BANNER;
        this.ad = new MMAd(activity, unitId);
    }

    @Override
    public void load() {
        setMuted(false);
    }

    @Override
    public boolean isReady() {
        return ad.isLoaded() && !ad.isExpired();
    }

    @Override
    public void setMuted(boolean showAfterLoad) {
        showWhenLoaded |= showAfterLoad;
        if (loading || isReady()) {
            if (showWhenLoaded && !loading) {
                show();
            }
            return;
        }
        loading = true;
        ad.load(this);
    }

    @Override
    public void show() {
        if (showing) {
            return;
        }
        if (!ad.isLoaded()) {
            setMuted(true);
            return;
        }
        showWhenLoaded = false;
        if (ad.isExpired()) {
            listener.onNativeAdExpire();
            return;
        }
        showing = true;
        if (fullScreen) {
            HTMonitor.activeAdCount.incrementAndGet();
            ad.showFullScreen(activity, 0, true);
        } else {
            ad.showEmbedded(activity, Gravity.BOTTOM);
        }
    }

    @Override
    public void close() {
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

    @Override
    public void destroy() {
        ad.destroy();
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
        loading = false;
        listener.onNativeAdReady();
        if (showWhenLoaded) {
            show();
        }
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
        showing = false;
        if (fullScreen) {
            HTMonitor.activeAdCount.decrementAndGet();
            FreshnessChecker.lastPrimaryTime = System.currentTimeMillis();
        }
        listener.onNativeAdClose();
    }

    @Override
    public void onError(MMAdError error) {
        AdLog.log(TAG, type + " error " + error);
        if (showing) {
            showing = false;
            if (fullScreen) {
                HTMonitor.activeAdCount.decrementAndGet();
            }
        } else {
            loading = false;
            showWhenLoaded = false;
        }
    }
}
