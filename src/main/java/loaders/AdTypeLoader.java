package loaders;

import android.app.Activity;

import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdError;

import ad.freshness.FreshnessChecker;
import app.ads.api.InterstitialAd;
import app.ads.listener.InterstitialListener;
import app.analytics2.AdTracker;
import app.common.AdLog;

/**
 * Full-screen insert (closable at once) or full video (5 s countdown). show/close show now,
 * loading first when needed; setMuted(b) preloads and shows when loaded if b.
 */
public class AdTypeLoader implements InterstitialAd, MMAd.Listener {
    public static final String TAG = "HT_AD_" + AdTypeLoader.class.getSimpleName();

    public final AdEnums.AdType type;
    public final Activity activity;
    public final String unitId;
    public final InterstitialListener listener;
    public final MMAd ad;
    public boolean loading;
    public boolean showWhenLoaded;
    public boolean showing;

    public AdTypeLoader(AdEnums.AdType type, Activity activity, String unitId, InterstitialListener listener) {
        this.type = type;
        this.activity = activity;
        this.unitId = unitId;
        this.listener = listener;
        this.ad = new MMAd(activity, unitId);
    }

    @Override
    public void load() {
        setMuted(false);
    }

    @Override
    public void setMuted(boolean showAfterLoad) {
        showWhenLoaded |= showAfterLoad;
        if (loading || ad.isLoaded() && !ad.isExpired()) {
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
        if (!ad.isLoaded() || ad.isExpired()) {
            setMuted(true);
            return;
        }
        showWhenLoaded = false;
        showing = true;
        HTMonitor.activeAdCount.incrementAndGet();
        ad.showFullScreen(activity, type == AdEnums.AdType.FULL_VIDEO ? 5 : 0, type == AdEnums.AdType.INSERT);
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
    public void destroy() {
        ad.destroy();
    }

    @Override
    public void onAdLoaded() {
        loading = false;
        listener.onFullVideoCached();
        if (showWhenLoaded) {
            show();
        }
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
        showing = false;
        HTMonitor.activeAdCount.decrementAndGet();
        FreshnessChecker.lastPrimaryTime = System.currentTimeMillis();
        listener.onInterstitialFullClosed();
    }

    @Override
    public void onError(MMAdError error) {
        AdLog.log(TAG, type + " error " + error);
        if (showing) {
            showing = false;
            HTMonitor.activeAdCount.decrementAndGet();
            listener.onInterstitialFullShowFail();
        } else {
            loading = false;
            showWhenLoaded = false;
            listener.onLoadError();
        }
    }
}
