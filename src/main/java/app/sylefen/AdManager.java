/*
 * Drives the app's ad slots from one singleton whose loader fields (expressAd, fullScreenAd,
 * interstitialAd, drawAd and others) are inherited from AdManagerBase. Setup has two phases:
 * initSdkConfig, reached from attachBaseContext, sets a per-process WebView suffix and initializes
 * Ads; later onForeground, called from the lifecycle listener's onCreated, rebuilds every loader
 * for that activity. HTMonitor.sceneType is shared state: isSlotReady records the requested slot
 * there, and each loader's close callback reads it to choose a follow-up call. The chain helpers
 * then reset it to 0. Many branches roll against percentage rates in AdSettings.unitConfig, and
 * deferred work is posted to TaskScheduler as a numeric code plus a delay in milliseconds.
 */
package app.sylefen;

import splash.SplashActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ht.adsdk.HTSplashActivity;
import com.ht.adsdk.core.config.AdSettings;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.core.constants.AdEnums;
import com.ht.adsdk.ya.Ads;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Random;

import loaders.AdTypeLoader;
import app.privacy.PrivacyPopupAd;
import loaders.ExpressAdLoader;
import loaders.FeedAdLoader;
import loaders.NativeAdLoader;
import loaders.RewardAdLoader;
import loaders.SplashLoader;
import loaders.VideoAdLoader;

import app.message.TaskScheduler;

import app.common.AdLog;
import app.common.SdkState;

import app.ads.api.FullscreenAd;

import ad.freshness.FreshnessChecker;

import app.ads.listener.AdActivityCallbacks;
import app.ads.listener.InterstitialListener;
import app.ads.listener.NativeAdListener;
import app.ads.listener.RewardListener;

import app.ads.startup.ActivityTracker;
import app.ads.startup.AdManagerBase;

import app.analytics2.AdTracker;

public class AdManager extends AdManagerBase implements app.ads.api.AdManager {

    /**
     * Created eagerly when the class loads, so the calls from the Application's attachBaseContext,
     * onCreate and onTerminate all reach this same object.
     */
    public static final AdManager instance = new AdManager();
    /**
     * Stays null until the first onForeground assigns it, which is why destroyAds checks for null
     * before destroying it.
     */
    public FullscreenAd nativeBannerAd;

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Returns true for every scene, including null.
     */
    public boolean isAdEnabled(Integer scene) {
        return true;
    }


    /**
     * Returns true at once without waiting for the exit callback; the callback's code is passed to
     * exitOnCode whenever it arrives.
     */
    @Override
    public boolean canShow(Activity activity) {
        MiCommplatform.getInstance().miAppExit(activity, errorCode -> {
            exitOnCode(errorCode);
        });
        return true;
    }

    /**
     * Kills the current process only for code 10001; any other code does nothing.
     */
    public static void exitOnCode(int code) {
        if (code == 10001) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Always returns true. In review mode it skips slot routing and calls showReviewingRandomAd
     * without recording the slot. A null slot fails on unboxing.
     */
    @Override
    public boolean isSlotReady(Integer slot) {
        if (AdSettings.isReviewing()) {
            showReviewingRandomAd();
            return true;
        }

        // 记录当前场景类型，并按类型调用各广告位
        HTMonitor.sceneType = slot;
        // Slots without a case, such as 3 or 5, only record sceneType. Cases 8, 10, 11 and 12
        // reset sceneType to 0 and post code 30 or 31 after 700 ms, so no close callback chains
        // from them.
        switch (slot) {
            case 1:
                fullScreenAd.close();
                break;
            case 2:
                fullScreenAd.close();
                interstitialAd.setMuted(false);
                break;
            case 4:
                interstitialAd.close();
                break;
            case 6:
                drawAd.close();
                break;
            case 7:
                expressAd.setSkippable(false);
                break;
            case 8:
                drawAd.close();
                HTMonitor.sceneType = 0;
                TaskScheduler.getInstance().schedule(30, 700);
                break;
            case 22:
                drawAd.close();
                break;
            case 9:
                expressAd.setSkippable(false);
                interstitialAd.setMuted(false);
                break;
            case 10:
                drawAd.close();
                HTMonitor.sceneType = 0;
                TaskScheduler.getInstance().schedule(31, 700);
                break;
            case 11:
                interstitialAd.close();
                HTMonitor.sceneType = 0;
                TaskScheduler.getInstance().schedule(30, 700);
                break;
            case 12:
                interstitialAd.close();
                HTMonitor.sceneType = 0;
                TaskScheduler.getInstance().schedule(31, 700);
                break;
            case 13:
                fullScreenAd.close();
                drawAd.setMuted(false);
                break;
            case 14:
                expressAd.setSkippable(false);
                drawAd.setMuted(false);
                break;
            case 15:
                expressAd.setSkippable(false);
                fullScreenAd.setMuted(false);
                break;
            case 16:
                fullScreenAd.close();
                expressAd.setMuted(false);
                break;
            case 17:
                // nextInt(100) yields 0 to 99, so a rate of 30 takes the first branch for 30 of
                // the 100 values. A rate of 0 or less never takes it, and 100 or more always does.
                if (new Random().nextInt(100) < AdSettings.unitConfig.getRandomRate()) {
                    expressAd.setSkippable(false);
                    interstitialAd.setMuted(false);
                } else {
                    interstitialAd.close();
                }
                drawAd.setMuted(false);
                break;
            case 18:
                if (new Random().nextInt(100) < AdSettings.unitConfig.getRandomRate()) {
                    expressAd.setSkippable(false);
                } else {
                    fullScreenAd.close();
                }
                // Whichever branch ran, the interstitial and draw setMuted(false) calls follow.
                interstitialAd.setMuted(false);
                drawAd.setMuted(false);
                break;
            case 19:
                interstitialAd.close();
                drawAd.setMuted(false);
                break;
            case 20:
                fullScreenAd.close();
                interstitialAd.setMuted(false);
                drawAd.setMuted(false);
                break;
            case 21:
                drawAd.close();
                interstitialAd.setMuted(false);
                break;
            case 23:
                if (new Random().nextInt(100) < AdSettings.unitConfig.getRandomRate()) {
                    expressAd.setSkippable(false);
                    drawAd.setMuted(false);
                } else {
                    drawAd.close();
                }
                interstitialAd.setMuted(false);
                break;

            // The two branches mirror each other on draw and full-screen, and interstitial
            // setMuted(false) runs in both.
            case 24:
                if (new Random().nextInt(100) < AdSettings.unitConfig.getRandomRate()) {
                    drawAd.close();
                    fullScreenAd.setMuted(false);
                } else {
                    fullScreenAd.close();
                    drawAd.setMuted(false);
                }
                interstitialAd.setMuted(false);
                break;
            case 25:
                if (new Random().nextInt(100) < AdSettings.unitConfig.getRandomRate()) {
                    fullScreenAd.close();
                    drawAd.setMuted(false);
                } else {
                    drawAd.close();
                }
                interstitialAd.setMuted(false);
                break;
            case 26:
                if (new Random().nextInt(100) < AdSettings.unitConfig.getRandomRate()) {
                    drawAd.close();
                    interstitialAd.setMuted(false);
                } else {
                    interstitialAd.close();
                    drawAd.setMuted(false);

                }
                break;

            case 27:
                if (new Random().nextInt(100) < AdSettings.unitConfig.getRandomRate()) {
                    interstitialAd.close();
                    drawAd.setMuted(false);
                } else {
                    drawAd.close();
                    interstitialAd.setMuted(false);

                }
                break;
        }
        return true;
    }

    /**
     * Returns early if an ad is active, if the primary ad is still fresh, or if the current scene
     * is empty or is neither "4" nor "6". sceneType is reset only once all these checks pass.
     */
    public void showReviewingRandomAd() {
        AdLog.log(logTag, "showReviewingRandomAd");
        if (HTMonitor.activeAdCount.get() > 0) {
            return;
        }

        if (FreshnessChecker.isPrimaryFresh()) {
            return;
        }

        String scene = Ads.getCurrScene();
        if (TextUtils.isEmpty(scene)) {
            return;
        }
        if (!scene.equals("4") && !scene.equals("6")) {
            return;
        }

        // nextInt(3) gives 0, 1 or 2, so each of the three actions has a one-in-three chance.
        switch (new Random().nextInt(3)) {
            case 0:
                postShowDrawAd();
                break;
            case 1:
                interstitialAd.close();
                break;
            case 2:
                fullScreenAd.close();
                break;
        }
        HTMonitor.sceneType = 0;
    }

    /**
     * Posts code 38 after 100 ms instead of acting directly. Every path that chains to the draw ad
     * goes through here.
     */
    public final void postShowDrawAd() {
        TaskScheduler.getInstance().schedule(38, 100);
    }

    /**
     * Android requires setDataDirectorySuffix before the process first uses a WebView; otherwise
     * it throws IllegalStateException. Running this from attachBaseContext puts it ahead of
     * activity code. Below API 28 nothing is set.
     */
    public final void setWebViewProcessSuffix() {
        // 仅在 Android P (API 28) 及以上版本设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            WebView.setDataDirectorySuffix(processName);
        }
    }

    /**
     * Base setup runs first, then the WebView suffix, then Ads.init with this singleton and the
     * scheduler.
     */
    @Override
    public void initSdkConfig(Application application) {
        super.initSdkConfig(application);
        setWebViewProcessSuffix();
        Ads.init(getInstance(), TaskScheduler.getInstance());
    }

    @Override
    public void destroyAds(Activity activity) {
        // The base class releases its own ads first; nativeBannerAd is assigned here, so it is
        // destroyed separately.
        super.destroyAds(activity);
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }

    @Override
    public void refreshAds() {
        // When config is not ready, tickCount is not advanced either, so interval counting starts
        // only once config exists.
        if (!HTMonitor.isConfigReady()) {
            return;
        }

        // 间隔按每 5000 毫秒计数一次换算
        HTMonitor.tickCount++;
        long refreshInterval = AdSettings.unitConfig.getRefreshInterval() == null || AdSettings.unitConfig.getRefreshInterval() <= 0 ? 30 * 1000L : AdSettings.unitConfig.getRefreshInterval() * 1000L;
        if (videoAd.isEnabled() && HTMonitor.tickCount % Math.max(1, refreshInterval / 5000) == 0) {
            TaskScheduler.getInstance().schedule(6, 0);
        }
        // The native interval has no null or default handling. A value under 5 s fires code 17 on
        // every tick.
        if (nativeAd.isEnabled() && HTMonitor.tickCount % Math.max(1, (AdSettings.unitConfig.getNativeRefreshInterval() * 1000L) / 5000) == 0) {
            TaskScheduler.getInstance().schedule(17, 0);
        }

        // Refresh scheduling above still runs while an ad is active or in review; only scene
        // triggering below is skipped.
        if (HTMonitor.activeAdCount.get() > 0) {
            return;
        }

        if (AdSettings.isReviewing()) {
            return;
        }
        // A configured scene "0" takes precedence over timed ads and ends this tick.
        if (AdSettings.unitConfig.getSceneConfig() != null && AdSettings.unitConfig.getSceneConfig().has("0")) {
            Ads.triggerScene("0");
            return;
        }

        if (HTMonitor.isTimedAdEnabled()) {
            HTMonitor.sceneTriggerCount++;
            // With a cycle of 3, the cycle ad is chosen at counts 3, 6, 9 and the default ad at
            // all other counts. A cycle of 0 or less always picks the default.
            if (AdSettings.unitConfig.getSceneCycle() > 0 && HTMonitor.sceneTriggerCount > 0 && HTMonitor.sceneTriggerCount % AdSettings.unitConfig.getSceneCycle() == 0) {
                splashAd.showScene(AdSettings.unitConfig.getCycleSceneAd());
            } else {
                splashAd.showScene(AdSettings.unitConfig.getDefaultSceneAd());
            }
        }
    }


    public FullscreenAd getBannerAd3() {
        return nativeBannerAd;
    }

    @Override
    public ActivityTracker.ColdStartListener createColdStartListener() {
        // Cold-start handling is delegated to showSplashIfNeeded for the activity being started.
        return this::showSplashIfNeeded;
    }

    /**
     * Skipped for SplashActivity itself, in review mode, or before config exists. HTSplashActivity
     * starts on the application context only when splash mode is 2.
     */
    private void showSplashIfNeeded(Activity activity) {
        if (activity instanceof SplashActivity) {
            return;
        }
        if (AdSettings.isReviewing()) {
            return;
        }
        if (AdSettings.unitConfig == null) {
            return;
        }
        Integer splashMode = AdSettings.unitConfig.getSplashMode();
        if (splashMode.equals(2)) {
            HTSplashActivity.start(application);
        }
    }


    @Override
    public ActivityTracker.LifecycleListener createLifecycleListener() {
        // Creation builds the loaders for the activity and destruction releases them; the other
        // events forward to the base class's pause, resume and notify methods.
        return new ActivityTracker.LifecycleListener() {
            @Override
            public void onCreated(Activity activity) {
                onForeground(activity);
            }

            @Override
            public void onDestroyed(Activity activity) {
                destroyAds(activity);
            }

            @Override
            public void onStarted(Activity activity) {
                notifyActivityResume(activity);
            }

            @Override
            public void onPaused(Activity activity) {
                pauseAds(activity);
            }

            @Override
            public void onResumed(Activity activity) {
                resumeAds(activity);
            }

            @Override
            public void onStopped(Activity activity) {
                notifyActivityDestroy(activity);
            }
        };
    }

    @Override
    public void onForeground(Activity activity) {
        // Each call replaces every loader with new ones bound to this activity and reads unit IDs
        // from AdSettings.unitConfig, so config must already be loaded.
        super.onForeground(activity);

        // On close it does nothing while another ad is active. Otherwise it chains by sceneType:
        // 9, 14 and 15 make a single call and leave sceneType as it is, while 17, 18 and 23 go
        // through helpers that reset it.
        expressAd = new ExpressAdLoader(activity, AdSettings.unitConfig.getExpressUnitId(), new RewardListener() {
            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();

                if (HTMonitor.activeAdCount.get() > 0) {
                    return;
                }
                if (HTMonitor.sceneType == 9) {
                    interstitialAd.close();
                } else if (HTMonitor.sceneType == 14) {
                    postShowDrawAd();
                } else if (HTMonitor.sceneType == 15) {
                    fullScreenAd.close();
                } else if (HTMonitor.sceneType == 18) {
                    showChainedInsertOrDrawAd();
                } else if (HTMonitor.sceneType == 17) {
                    triggerRandomVideoAd();
                } else if (HTMonitor.sceneType == 23) {
                    showChainedInsertOrDrawAd();
                } else if ((AdSettings.unitConfig.getSceneConfig() == null || expressAd.isExpired()) && AdSettings.unitConfig.getFollowUpAdType() != 0) {
                    // 没有场景配置或广告已过期时，延迟补发指定类型的广告
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("adType", AdSettings.unitConfig.getFollowUpAdType());
                    msg.setData(bundle);
                    msg.what = 27;
                    TaskScheduler.getInstance().scheduleMessage(msg, 100);
                }
            }
        });
        // Chains after a full-screen close for scenes 2, 13, 16, 18, 20, 24 and 25. Scenes 18, 24
        // and 25 go through showChainedInsertOrDrawAd, which resets sceneType.
        fullScreenAd = new AdTypeLoader(AdEnums.AdType.FULL_VIDEO, activity, AdSettings.unitConfig.getFullVideoUnitId(), new InterstitialListener() {
            @Override
            public void onInterstitialFullClosed() {
                super.onInterstitialFullClosed();
                if (HTMonitor.activeAdCount.get() > 0) {
                    return;
                }
                if (HTMonitor.sceneType == 2) {
                    interstitialAd.close();
                } else if (HTMonitor.sceneType == 13) {
                    postShowDrawAd();
                } else if (HTMonitor.sceneType == 16) {
                    expressAd.setSkippable(false);
                } else if (HTMonitor.sceneType == 18) {
                    showChainedInsertOrDrawAd();
                } else if (HTMonitor.sceneType == 24) {
                    showChainedInsertOrDrawAd();
                } else if (HTMonitor.sceneType == 25) {
                    showChainedInsertOrDrawAd();
                } else if (HTMonitor.sceneType == 20) {
                    interstitialAd.close();
                }
            }
        });
        // Chains after an interstitial close: 19 and 20 post the draw ad, 17 rolls through
        // triggerRandomVideoAd, and 26 and 27 roll only for the draw ad.
        interstitialAd = new AdTypeLoader(AdEnums.AdType.INSERT, activity, AdSettings.unitConfig.getInsertUnitId(), new InterstitialListener() {
            @Override
            public void onInterstitialFullClosed() {
                super.onInterstitialFullClosed();
                if (HTMonitor.activeAdCount.get() > 0) {
                    return;
                }
                if (HTMonitor.sceneType == 19) {
                    postShowDrawAd();
                } else if (HTMonitor.sceneType == 20) {
                    postShowDrawAd();
                } else if (HTMonitor.sceneType == 17) {
                    triggerRandomVideoAd();
                } else if (HTMonitor.sceneType == 26) {
                    showChainedDrawAd();
                } else if (HTMonitor.sceneType == 27) {
                    showChainedDrawAd();
                }
            }
        });

        // Passes true for the flag where nativeBannerAd passes false; both use the draw unit ID.
        drawAd = new RewardAdLoader(
                activity,
                AdSettings.unitConfig.getDrawUnitId(),
                true,
                new NativeAdListener() {
                    @Override
                    public void onNativeAdClose() {
                        super.onNativeAdClose();
                        // nativeBannerAd.show() runs before the active-ad check, so it happens
                        // even when further chaining is suppressed.
                        nativeBannerAd.show();
                        if (HTMonitor.activeAdCount.get() > 0) {
                            return;
                        }
                        if (HTMonitor.sceneType == 21) {
                            interstitialAd.close();
                        } else if (HTMonitor.sceneType == 25) {
                            showChainedInsertAd();
                        } else if (HTMonitor.sceneType == 23) {
                            showChainedInsertAd();
                        } else if (HTMonitor.sceneType == 24) {
                            showChainedInsertAd();
                        } else if (HTMonitor.sceneType == 27) {
                            showChainedInsertAd();
                        }

                    }

                    @Override
                    public void onNativeAdClick() {
                        super.onNativeAdClick();
                        nativeBannerAd.show();
                    }

                    @Override
                    public void onNativeAdExpire() {
                        // On expiry it posts code 40 with no delay; the base close and click
                        // behaviour is not invoked here.
                        TaskScheduler.getInstance().schedule(40, 0);
                    }
                });
        // Its listener overrides nothing, so it gets the NativeAdListener defaults.
        nativeBannerAd = new RewardAdLoader(
                activity,
                AdSettings.unitConfig.getDrawUnitId(),
                false,
                new NativeAdListener() {
                });


        videoAd = new VideoAdLoader(
                activity
        );

        nativeAd = new NativeAdLoader(activity, AdSettings.unitConfig.getNativeUnitId());
        bannerAd = new PrivacyPopupAd(activity);
        splashAd = new SplashLoader();
        feedAd = new FeedAdLoader();
        // Must follow the feedAd assignment above, because fetchOaid receives the new loader.
        AdTracker.getInstance().fetchOaid(feedAd);
        // The privacy popup loads for every activity that reaches onForeground.
        bannerAd.load();

        loginIfNeeded(activity);

        // canShowAds is read on the calling thread, and only the resulting boolean is handed to
        // the background thread.
        if (SdkState.isFirstLaunch()) {
            boolean canShowAd = canShowAds();
            new Thread(() -> handleStartup(canShowAd)).start();
        }
    }

    /**
     * 处理登录
     *
     * @param activity
     */
    public final void loginIfNeeded(Activity activity) {
        // 不是review 并且登录开关无效 不登录
        if (AdSettings.isReviewing() || !AdSettings.loginDisabled) {
            // Login runs in review mode, or outside review when loginDisabled is false. The result
            // code and account info are ignored.
            OnLoginProcessListener listener = new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {

                }
            };
            MiCommplatform.getInstance().miLogin(activity, listener);
        }
    }

    private void handleStartup(boolean canShowAd) {
        // Runs on the background thread started in onForeground, so it reads whichever expressAd
        // that call assigned.
        if (!canShowAd) {
            return;
        }
        expressAd.setMuted(false);
        if (AdSettings.unitConfig.getAutoExpressSwitch() != 0) {
            // The delay is in seconds: a value of 5 posts code 19 after 5000 ms.
            TaskScheduler.getInstance().schedule(19, AdSettings.unitConfig.getAutoExpressDelay() * 1000);
        }
    }

    /**
     * Initializes the SDK with the application context and debug turned off. onUserAgreed is
     * called right away without waiting for the init listener.
     */
    public void initMiMoSdk(Context context, IMediationConfigInitListener listener) {
        MiMoNewSdk.init(context.getApplicationContext(), AdSettings.unitConfig.getMimoAppId(),
                AdSettings.unitConfig.getMimoAppName(),
                new MIMOAdSdkConfig.Builder().setDebug(false).build(), listener);
        // 在适当的时机主动发送UserAgreed

        MiCommplatform.getInstance().onUserAgreed(context);
    }

    @Override
    public void attach(Application application, AdActivityCallbacks callbacks) {
        // Adds nothing beyond the base attach.
        super.attach(application, callbacks);
    }

    /**
     * Makes two rolls. For example, a chain rate of 50 and an insert rate of 40 give a 20%
     * interstitial close, a 30% draw post and a 50% chance of nothing. sceneType is reset in every
     * outcome so the next close callback does not chain again.
     */
    public final void triggerRandomVideoAd() {
        if (new Random().nextInt(100) < AdSettings.unitConfig.getChainRate()) {
            if (new Random().nextInt(100) < AdSettings.unitConfig.getInsertRate()) {
                interstitialAd.close();
            } else {
                postShowDrawAd();
            }
        }
        HTMonitor.sceneType = 0;
    }

    /**
     * Uses the same two-roll logic and reset as triggerRandomVideoAd.
     */
    public final void showChainedInsertOrDrawAd() {
        if (new Random().nextInt(100) < AdSettings.unitConfig.getChainRate()) {
            if (new Random().nextInt(100) < AdSettings.unitConfig.getInsertRate()) {
                interstitialAd.close();
            } else {
                postShowDrawAd();
            }
        }
        HTMonitor.sceneType = 0;
    }

    /**
     * One roll against the chain rate decides the draw post; sceneType is reset either way.
     */
    public final void showChainedDrawAd() {
        if (new Random().nextInt(100) < AdSettings.unitConfig.getChainRate()) {
            postShowDrawAd();
        }
        HTMonitor.sceneType = 0;
    }

    /**
     * One roll against the chain rate decides the interstitial close; sceneType is reset either
     * way.
     */
    public final void showChainedInsertAd() {
        if (new Random().nextInt(100) < AdSettings.unitConfig.getChainRate()) {
            interstitialAd.close();
        }
        HTMonitor.sceneType = 0;
    }
}
