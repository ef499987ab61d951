/*
 * Keeps at most one native MMAd for the unit in the ad field and replaces it on every load.
 * load(waitMs) destroys the current ad and creates a new one. Once the SDK reports the new ad
 * loaded, it posts an embedded show at the top of the screen, delayed by waitMs, on the main
 * looper. The posted show runs only if that ad is still the current one, so a later load or
 * destroy in effect cancels it. Show and click callbacks go to AdTracker as NATIVE_XXL; the other
 * callbacks only log.
 */
package loaders;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdError;

import app.ads.api.RewardAd;
import app.analytics2.AdTracker;
import app.common.AdLog;

/**
 * Native "XXL" ad at the top of the screen. load(waitMs) loads a fresh ad in place of the old
 * one and shows it waitMs after loading; show() shows one at once.
 */
public class NativeAdLoader implements RewardAd {
    public static final String TAG = "HT_AD_" + NativeAdLoader.class.getSimpleName();

    public final Activity activity;
    public final String unitId;
    public final Handler main = new Handler(Looper.getMainLooper());
    public MMAd ad;

    public NativeAdLoader(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    @Override
    public boolean isEnabled() {
        return !TextUtils.isEmpty(unitId);
    }

    @Override
    public void load(long waitMs) {
        // The old ad is destroyed before its replacement is created, so each loader has only one
        // native ad alive.
        if (ad != null) {
            ad.destroy();
        }
        final MMAd xxl = new MMAd(activity, unitId);
        ad = xxl;
        xxl.load(new MMAd.Listener() {
            @Override
            public void onAdLoaded() {
                main.postDelayed(() -> {
                    // Identity check against the field: if load ran again, or destroy set ad to
                    // null during the wait, this stale ad is not shown.
                    if (ad == xxl) {
                        xxl.showEmbedded(activity, Gravity.TOP);
                    }
                }, waitMs);
            }

            @Override
            public void onAdShow() {
                AdTracker.getInstance().reportShow(activity, AdEnums.AdType.NATIVE_XXL, unitId, null);
            }

            @Override
            public void onAdClicked() {
                AdTracker.getInstance().reportClick(activity, AdEnums.AdType.NATIVE_XXL, unitId, null);
            }

            @Override
            public void onAdReward() {
                AdLog.log(TAG, "native watched");
            }

            @Override
            public void onAdClosed() {
                AdLog.log(TAG, "native closed");
            }

            @Override
            public void onError(MMAdError error) {
                AdLog.log(TAG, "native error " + error);
            }
        });
    }

    @Override
    public boolean isReady() {
        return ad != null && ad.isLoaded() && !ad.isExpired();
    }

    @Override
    public void show() {
        // Loads a new ad with no extra wait, so the show happens when the load callback arrives
        // rather than during this call.
        load(0);
    }

    @Override
    public void close() {
        if (ad != null) {
            ad.close();
        }
    }

    @Override
    public void skip() {
        close();
    }

    @Override
    public boolean isShowing() {
        return ad != null && ad.isShowing();
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            // Clearing the field makes isReady and isShowing false and stops any posted show from
            // running.
            ad = null;
        }
    }

    /** A native ad has no playback to pause. */
    @Override
    public void pause() {
        AdLog.log(TAG, "pause");
    }

    @Override
    public void resume() {
        AdLog.log(TAG, "resume");
    }
}
