/*
 * Manages a bottom banner for the unit id read from AdSettings at construction. load, show and
 * refresh each discard the current MMAd and load a new one through loadFresh. Only show and
 * refresh ask for an embedded show once the SDK reports the new banner loaded. Show and click
 * callbacks go to AdTracker as BANNER; the rest only log. hide closes the current banner but keeps
 * the object, while destroy destroys it.
 */
package loaders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.ht.adsdk.core.config.AdSettings;
import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdError;

import app.ads.api.BannerAd;
import app.analytics2.AdTracker;
import app.common.AdLog;

/**
 * Banner at the bottom of the screen. show/refresh load a fresh banner in place of the old one.
 */
public class VideoAdLoader implements BannerAd {
    public static final String TAG = "HT_AD_" + VideoAdLoader.class.getSimpleName();

    public final Activity activity;
    public final String unitId;
    public MMAd ad;

    public VideoAdLoader(Activity activity) {
        this.activity = activity;
        this.unitId = AdSettings.unitConfig.getBannerUnitId();
    }

    @Override
    public boolean init() {
        // The MMAd made here is destroyed and replaced by the first loadFresh; the result only
        // reports whether a unit id is set.
        ad = new MMAd(activity, unitId);
        return isEnabled();
    }

    @Override
    public boolean isEnabled() {
        return !TextUtils.isEmpty(unitId);
    }

    /** Loads a banner without showing it. */
    @Override
    public void load() {
        loadFresh(false);
    }

    @Override
    public void show() {
        loadFresh(true);
    }

    @Override
    public void refresh() {
        loadFresh(true);
    }

    private void loadFresh(boolean show) {
        if (ad != null) {
            // Destroying the previous banner before creating the next keeps one live banner per
            // loader.
            ad.destroy();
        }
        final MMAd banner = new MMAd(activity, unitId);
        ad = banner;
        banner.load(new MMAd.Listener() {
            @Override
            public void onAdLoaded() {
                // Each listener captures its own banner and show flag, so it shows the banner it
                // loaded, not whatever the field holds later.
                if (show) {
                    banner.showEmbedded(activity, Gravity.BOTTOM);
                }
            }

            @Override
            public void onAdShow() {
                AdTracker.getInstance().reportShow(activity, AdEnums.AdType.BANNER, unitId, null);
            }

            @Override
            public void onAdClicked() {
                AdTracker.getInstance().reportClick(activity, AdEnums.AdType.BANNER, unitId, null);
            }

            @Override
            public void onAdReward() {
                AdLog.log(TAG, "banner watched");
            }

            @Override
            public void onAdClosed() {
                AdLog.log(TAG, "banner closed");
            }

            @Override
            public void onError(MMAdError error) {
                AdLog.log(TAG, "banner error " + error);
            }
        });
    }

    @Override
    public boolean isShowing() {
        return ad != null && ad.isShowing();
    }

    @Override
    public void hide() {
        if (ad != null) {
            ad.close();
        }
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
        }
    }
}
