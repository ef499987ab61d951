/*
 * Abstract base that wires the ad, analytics and music pieces into an Application. attach must run
 * first: it stores the application and callback, registers an ActivityTracker built with
 * subclass-supplied listeners, loads AdConfig and pre-initialises Umeng. initSdk then relies on
 * that stored application to record device activity and fully initialise Umeng. onForeground
 * starts a Timer that calls the subclass's refreshAds every 5 s. Nothing here assigns the ad
 * instance fields; pause, resume and destroy act only on those that are non-null, and destroy also
 * stops the timer and releases the music.
 */
package app.ads.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.core.music.MusicManager;
import com.umeng.commonsdk.UMConfigure;

import java.util.Timer;
import java.util.TimerTask;

import app.ads.api.AdLoader;
import app.ads.api.BannerAd;
import app.ads.api.DialogAd;
import app.ads.api.FullscreenAd;
import app.ads.api.InterstitialAd;
import app.ads.api.NativeAd;
import app.ads.api.NativeExpressAd;
import app.ads.api.RewardAd;
import app.ads.api.SplashAd;
import app.ads.api.VideoAd;
import app.ads.listener.AdActivityCallbacks;
import app.analytics2.AdTracker;
import app.common.AdLog;
import app.common.DeviceHelper;
import app.common.PrivacyHelper;
import app.common.SdkState;

/**
 * 广告基础包装类
 */
public abstract class AdManagerBase {
    public static final String logTag = "HT_AD_" + AdManagerBase.class.getSimpleName();

    public Application application;
    /**
     * Set in attach and false until then.
     */
    public boolean mainProcess;

    // Life cycle
    public ActivityTracker activityTracker;

    // 广告事件回调
    public AdActivityCallbacks adCallback;

    public Application getApplication() {
        return application;
    }

    public AdActivityCallbacks getAdCallback() {
        return adCallback;
    }

    //------------------------------------- 广告 SDK -------------------------------------//

    // 广告定时刷新任务
    public Timer refreshTimer;
    /**
     * Replaced by each startRefreshTimer; cancelRefreshTimer sets both fields to null.
     */
    public TimerTask refreshTask;

    /**
     * Called once per attach to build the listeners handed to the ActivityTracker.
     */
    public abstract ActivityTracker.LifecycleListener createLifecycleListener();

    public abstract ActivityTracker.ColdStartListener createColdStartListener();

    public void startRefreshTimer() {
        // Cancelling first keeps at most one timer alive; without it, a second onForeground would
        // leave the old Timer thread also calling refreshAds.
        cancelRefreshTimer();
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                refreshAds();
            }
        };
        // First run 5 s after scheduling, then every 5 s until cancelled.
        refreshTimer.schedule(refreshTask, 5*1000, 5*1000);
    }

    public abstract void refreshAds();

    /**
     * Does nothing when nothing is scheduled, since both fields are null-checked.
     */
    public void cancelRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * 参数配置
     */
    public void initSdkConfig(Application application) {
        AdConfig.initParams(application);
    }

    // 子类可按activity决定是否显示广告
    public boolean canShow(Activity activity) {
        return true;
    }

    /**
     * 绑定 Application 并注册生命周期回调
     * @param adCallback 广告回调接口
     */
    public void attach(Application application, AdActivityCallbacks adCallback) {
        this.application = application;
        this.adCallback = adCallback;
        // 生命周期回调
        activityTracker = new ActivityTracker(AdConfig.mainActivityName, createLifecycleListener(), createColdStartListener());
        AdConfig.load(application.getApplicationContext());
        // 注册应用的生命周期回调
        application.registerActivityLifecycleCallbacks(activityTracker);
        AdTracker.getInstance().setApplication(application);
        mainProcess = PrivacyHelper.isMainProcess(application);

        // 友盟预初始化
        UMConfigure.preInit(application.getApplicationContext(), AdConfig.appKey, AdConfig.channel);
    }

    public void unregisterLifecycle() {
        // Needs attach to have run; before that, application and activityTracker are null.
        application.unregisterActivityLifecycleCallbacks(activityTracker);
    }

    /**
     * 初始化SDK
     */
    public void init(Context context) {
        // Passes mediaInit as false to AdConfig.readDeviceIds.
        initSdk(context, false);
    }

    public void initSdk(Context context, boolean mediaInit) {
        // Works through the stored application, not the context argument, so attach must come
        // first.
        DeviceHelper.recordActiveTime(application.getApplicationContext());
        // 记录累计时长的起点
        HTMonitor.accumulateStartTime = System.currentTimeMillis();
        AdConfig.readDeviceIds(application.getApplicationContext(), mediaInit);
        UMConfigure.init(application.getApplicationContext(), AdConfig.appKey, AdConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        DeviceHelper.recordEnterApp(application.getApplicationContext());
    }

    //------------------------------------- 应用生命周期 SDK -------------------------------------//

    /**
     * 1. 启动监控
     * 2. 开始定时刷新广告
     * 3. 播放背景音乐
     */
    public void onForeground(Activity activity) {
        // When ads are disabled, neither monitoring, the refresh timer nor music starts.
        if (!SdkState.isAdEnabled()) {
            return;
        }

        HTMonitor.start();

        startRefreshTimer();                // 开启刷新广告定时器
        MusicManager.getInstance().init(activity);
    }

    /**
     * 暂停广告和背景音乐
     */
    public void pauseAds(Activity activity) {
        // Only these five instances are paused, and the same five are resumed; the others are left
        // as they are.
        if (nativeAd != null) nativeAd.pause();
        if (offerAd != null) offerAd.pause();
        if (drawAd != null) drawAd.pause();
        if (cardAd != null) cardAd.pause();
        if (pageAd != null) pageAd.pause();

        MusicManager.getInstance().pause();
    }

    /**
     * 恢复广告和背景音乐
     */
    public void resumeAds(Activity activity) {
        if (nativeAd != null) nativeAd.resume();
        if (offerAd != null) offerAd.resume();
        if (drawAd != null) drawAd.resume();
        if (cardAd != null) cardAd.resume();
        if (pageAd != null) pageAd.resume();

        MusicManager.getInstance().resume();
    }

    /**
     * 销毁所有广告，取消刷新定时器并销毁背景音乐
     */
    public void destroyAds(Activity activity) {
        // The fields are not set to null afterwards, so the getters still return the destroyed
        // instances.
        if (videoAd != null) videoAd.destroy();
        if (rewardVideoAd != null) rewardVideoAd.destroy();
        if (interstitialAd != null) interstitialAd.destroy();
        if (fullScreenAd != null) fullScreenAd.destroy();
        if (expressAd != null) expressAd.destroy();
        if (feedAd != null) feedAd.destroy();
        if (nativeExpressAd != null) nativeExpressAd.destroy();
        if (bannerAd != null) bannerAd.destroy();
        if (nativeAd != null) nativeAd.destroy();
        if (offerAd != null) offerAd.destroy();
        if (drawAd != null) drawAd.destroy();
        if (splashAd != null) splashAd.destroy();
        if (cardAd != null) cardAd.destroy();
        if (pageAd != null) pageAd.destroy();

        cancelRefreshTimer();

        MusicManager.getInstance().release();
    }

    /**
     * 传递Activity恢复
     */
    public void notifyActivityResume(Activity activity) {
        // Skipped when attach received a null callback or has not run yet.
        if (adCallback != null) {
            adCallback.onActivityResume(activity);
        }
    }

    /**
     * 传递Activity销毁
     */
    public void notifyActivityDestroy(Activity activity) {
        if (adCallback != null) {
            adCallback.onActivityDestroy(activity);
        }
    }

    //------------------------------------- 广告实例 -------------------------------------//

    public BannerAd videoAd;

    /**
     * Getter and field names do not line up: getBannerAd returns videoAd, getSplashAd returns
     * expressAd and getNativeAd returns splashAd, so go by the returned field.
     */
    public BannerAd getBannerAd() {
        return videoAd;
    }

    public BannerAd rewardVideoAd;

    public BannerAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    public FullscreenAd drawAd;

    public FullscreenAd getDrawAd() {
        return drawAd;
    }

    public InterstitialAd fullScreenAd;

    public InterstitialAd getFullScreenAd() {
        return fullScreenAd;
    }

    public InterstitialAd interstitialAd;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public SplashAd expressAd;

    public SplashAd getSplashAd() {
        return expressAd;
    }

    public AdLoader feedAd;

    public AdLoader getFeedAd() {
        return feedAd;
    }

    public NativeExpressAd nativeExpressAd;

    public NativeExpressAd getNativeExpressAd() {
        return nativeExpressAd;
    }

    public DialogAd bannerAd;

    public DialogAd getBannerAd2() {
        return bannerAd;
    }

    public RewardAd nativeAd;

    public RewardAd getNativeAd2() {
        return nativeAd;
    }

    public RewardAd offerAd;

    public RewardAd getOfferAd() {
        return offerAd;
    }

    public NativeAd splashAd;

    public NativeAd getNativeAd() {
        return splashAd;
    }

    public VideoAd cardAd;

    public VideoAd getCardAd() {
        return cardAd;
    }

    public VideoAd pageAd;

    public VideoAd getPageAd() {
        return pageAd;
    }

    /**
     * 检查广告是否能展示
     */
    public boolean canShowAds() {
        // The global switch is checked first, so a disabled SDK returns false before the review
        // check.
        if (!SdkState.isAdEnabled()) {
            return false;
        }

        if (DeviceHelper.isReviewing(application.getApplicationContext())) {
            // Only while the device is under review: channel "toutiao", or any channel starting
            // with "bytedance", blocks ads, and every other channel still returns true.
            if ("toutiao".equals(AdConfig.channel)
                    || AdConfig.channel.startsWith("bytedance")) {
                AdLog.debug("ad not init, channel: " + AdConfig.channel);
                return false;
            }
        }

        return true;
    }
}
