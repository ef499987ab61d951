/*
 * Lays out a splash screen by orientation and reports splash ad show and click events to the
 * tracker. In landscape it loads a mediation splash ad into the container. Portrait shows the app
 * icon in a bottom logo strip and loads no ad. Ad dismiss, skip and error, portrait loading, and
 * the resume callback all lead to proceed. proceed uses hasResumed as a two-step gate, so the
 * screen closes once the ad flow has ended while the activity is in the foreground. setupLayout
 * must run before loadSplashAd because it sets orientation and splashContainer.
 */
package splash;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ht.adsdk.HTMainActivity;
import com.ht.adsdk.core.AdResources;
import com.ht.adsdk.core.config.AdSettings;
import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

import base.BaseActivity;

import app.common.AdLog;
import app.common.ScreenUtil;
import app.common.AppIconHelper;

import app.analytics2.AdTracker;

/**
 * Splash screen activity: orientation-aware layout and tracking of splash ad events.
 */
public abstract class SplashActivity extends BaseActivity
    implements MMAdSplash.SplashAdInteractionListener {

    public static final String TAG = "HT_AD_" + HTMainActivity.class.getSimpleName();
    /**
     * Passed to the ad config as its timeout, in milliseconds.
     */
    public static final int SPLASH_TIMEOUT_MS = 3000;

    /**
     * Created anew by each landscape loadSplashAd call; stays null in portrait, where no ad is
     * loaded.
     */
    public MMAdSplash splashAd;

    public FrameLayout splashContainer;
    public ViewGroup   logoView;
    /**
     * Gate shared by proceed, onPause and onResume: false after onPause and before the first
     * onResume; proceed only sets it while it is false, and closes only when it was already true.
     */
    public boolean     hasResumed;
    /**
     * Set in setupLayout; left at its default it is not portrait, so loadSplashAd would take the
     * ad path.
     */
    public int         orientation;
    public ViewGroup.LayoutParams logoLayoutParams;
    public ViewGroup.LayoutParams containerLayoutParams;

    /** Initialise orientation-aware container and logo views. */
    public void setupLayout() {
        orientation = getResources().getConfiguration().orientation;
        splashContainer = (FrameLayout) findViewById(AdResources.IdRes.com_ht_adsdk_main_splash_container);
        logoView        = (ViewGroup)   findViewById(AdResources.IdRes.com_ht_adsdk_main_splash_logo);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: container takes 85% of the screen height, logo area the rest
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Only a positive resource id is shown; otherwise the logo wrapper keeps the
            // visibility the layout gives it.
            int adLogo = AppIconHelper.getAppIconResId(this);
            if (adLogo > 0) {
                ImageView logoImg = (ImageView) findViewById(AdResources.IdRes.com_ht_adsdk_main_splash_logo_img);
                logoImg.setImageResource(adLogo);
                findViewById(AdResources.IdRes.com_ht_adsdk_main_splash_logo_wrapper).setVisibility(View.VISIBLE);
            }
            int screenWidth  = ScreenUtil.getScreenWidth(this);
            int screenHeight = ScreenUtil.getScreenHeight(this);
            containerLayoutParams = splashContainer.getLayoutParams();
            logoLayoutParams      = logoView.getLayoutParams();
            containerLayoutParams.width  = screenWidth;
            // Example: a 2001 px high screen gives a 1700 px container and a 300 px logo strip;
            // the int casts truncate, so the two can fall a pixel short of the height.
            containerLayoutParams.height = (int) (screenHeight * 0.85);
            logoLayoutParams.height      = (int) (screenHeight * 0.15);
        } else {
            // Landscape: no logo area
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            logoView.setVisibility(View.GONE);
        }
    }

    /** Finishes the splash screen. */
    public void closeSplash() {
        // onSplashEnd runs before finish, while the activity is still alive.
        onSplashEnd();
        this.finish();
    }

    /** Loads the splash ad in landscape; in portrait the splash proceeds without an ad. */
    public void loadSplashAd() {
        AdLog.log(TAG, "loadSplashAd");
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // If onResume has not run yet, this only arms the gate and the next onResume closes
            // the screen.
            proceed(false);
            return;
        }
        // Landscape: show splash ad
        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.splashAdTimeOut = SPLASH_TIMEOUT_MS;
        // The ad is handed this activity and the container it renders into, so splashContainer
        // must already be set.
        config.setSplashActivity(this);
        config.setSplashContainer(splashContainer);

        splashAd = new MMAdSplash(this, AdSettings.unitConfig.getSplashAdId());
        splashAd.onCreate();
        // Results come back through this activity's listener methods below.
        splashAd.load(config, this);
    }

    // The first call only marks the splash as ready; later calls close it.
    public void proceed(boolean delay) {
        // While paused or before the first resume, the close is deferred: the flag is set so the
        // next onResume calls proceed(false).
        if (!hasResumed) {
            hasResumed = true;
            return;
        }
        if (delay) {
            // Used for dismiss, skip and error: the close runs one second later on the UI thread
            // through the container's message queue.
            splashContainer.postDelayed(this::closeSplash, 1000);
        } else {
            closeSplash();
        }
    }

    @Override
    public void onAdClicked() {
        AdLog.log(TAG, "splash click");
        AdTracker.getInstance().reportClick(this, AdEnums.AdType.SPLASH, AdSettings.unitConfig.getSplashAdId(), null);
    }

    @Override
    public void onAdDismissed() {
        proceed(true);
    }

    @Override
    public void onAdShow() {
        AdLog.log(TAG, "splash show");
        AdTracker.getInstance().reportShow(this, AdEnums.AdType.SPLASH, AdSettings.unitConfig.getSplashAdId(), null);
    }

    @Override
    public void onAdSkip() {
        proceed(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(MMAdError error) {
        AdLog.log(TAG, "onError, code=" + error.errorCode + ",externalCode=" + error.externalErrorCode + ", msg=" + error.errorMessage);
        proceed(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so an ad end reported while the activity is in the background only arms the gate
        // instead of finishing.
        hasResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // True here means proceed already ran while paused, so the splash closes now; on a first
        // resume the flag is false and is only set.
        if (hasResumed) {
            proceed(false);
        }
        hasResumed = true;
    }
}
