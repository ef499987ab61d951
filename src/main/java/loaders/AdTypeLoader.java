package loaders;

import android.app.Activity;

import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAdError;

import app.ads.api.InterstitialAd;
import app.ads.listener.InterstitialListener;
import app.analytics2.AdTracker;
import app.common.AdLog;

/**
 * Full-screen insert (closable at once) or full video (5 s countdown). show/close show now,
 * loading first when needed; setMuted(b) preloads and shows when loaded if b.
 */
public class AdTypeLoader extends MMAdLoader implements InterstitialAd {
    public static final String TAG = "HT_AD_" + AdTypeLoader.class.getSimpleName();

    public final AdEnums.AdType type;
    public final InterstitialListener listener;

    public AdTypeLoader(AdEnums.AdType type, Activity activity, String unitId, InterstitialListener listener) {
        super(activity, unitId);
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void show() {
        if (canShow(isReady())) {
            showFullScreen(type == AdEnums.AdType.FULL_VIDEO ? 5 : 0, type == AdEnums.AdType.INSERT);
        }
    }

    @Override
    public void close() {
        show();
    }

    @Override
    public boolean isLoaded() {
        return ad.isLoaded();
    }

    @Override
    public void onAdLoaded() {
        loaded(() -> listener.onFullVideoCached());
    }

    @Override
    public void onAdShow() {
        listener.onInterstitialFullShow();
        AdTracker.getInstance().reportShow(activity, type, unitId, null);
    }

    @Override
    public void onAdClicked() {
        listener.onInterstitialFullClick();
        AdTracker.getInstance().reportClick(activity, type, unitId, null);
    }

    @Override
    public void onAdReward() {
        if (type == AdEnums.AdType.FULL_VIDEO) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onAdClosed() {
        closed(true);
        listener.onInterstitialFullClosed();
    }

    @Override
    public void onError(MMAdError error) {
        AdLog.log(TAG, type + " error " + error);
        if (failed(true)) {
            listener.onInterstitialFullShowFail();
        } else {
            listener.onLoadError();
        }
    }
}
