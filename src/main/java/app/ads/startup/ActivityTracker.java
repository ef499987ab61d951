/*
 * Receives every activity lifecycle event of the application and forwards the six main ones to a
 * LifecycleListener, but only for the activity whose local class name equals the configured name.
 * Started and stopped events, for any activity, keep a shared count of visible activities in
 * HTMonitor. When that count drops to zero the background time is stamped, and a later start after
 * the interval is reported to the ColdStartListener. It also keeps a weak reference to the most
 * recently started activity, so other code can read it without keeping it alive.
 */
package app.ads.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ht.adsdk.core.config.HTMonitor;

import java.lang.ref.WeakReference;

import app.common.AdLog;
import app.common.SdkState;

/**
 * Application 生命周期
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final String logTag = "HT_AD_" + ActivityTracker.class.getSimpleName();
    /**
     * Static, so it is shared by all instances; weak, so a stopped or finished activity can still
     * be garbage collected.
     */
    public static WeakReference<Activity> currentActivity;

    /**
     * Compared with Activity.getLocalClassName(), so it must have exactly that form or no events
     * are forwarded.
     */
    public final String activityClassName;
    public LifecycleListener lifecycleListener;
    public ColdStartListener coldStartListener;

    public interface LifecycleListener {
        void onCreated(Activity activity);
        void onDestroyed(Activity activity);
        void onStarted(Activity activity);
        void onPaused(Activity activity);
        void onResumed(Activity activity);
        void onStopped(Activity activity);
    }
    public interface ColdStartListener {
        void onColdStart(Activity activity);
    }

    public ActivityTracker(String activityClassName, LifecycleListener lifecycleListener, ColdStartListener coldStartListener) {
        this.activityClassName = activityClassName;
        this.lifecycleListener = lifecycleListener;
        this.coldStartListener = coldStartListener;
    }

    /**
     * Returns null when nothing is recorded or the activity has been collected.
     */
    public static Activity getCurrentActivity() {
        if (currentActivity != null && currentActivity.get() != null) {
            return currentActivity.get();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            lifecycleListener.onCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            lifecycleListener.onStarted(activity);
            // Example: a stop at T followed by a start at T plus 4 minutes gives 240000 > 180000
            // ms, so accumulation restarts now. A lastLeaveTime of 0 skips the reset.
            if (HTMonitor.lastLeaveTime > 0 && System.currentTimeMillis() - HTMonitor.lastLeaveTime > 3 * 60 * 1000) {
                // 如果离开时间超过3分钟，则重置之前的时间记录
                AdLog.debug("离开游戏时间过长，重新计算累计时长");
                HTMonitor.accumulateStartTime = System.currentTimeMillis();
            }
        }
        long interval = SdkState.useShortInterval()
                ? 1000
                : 10*1000;
        // Runs for any activity and sees the count before this start's increment. With the 10 s
        // interval, a return 12 s after going to background reports a cold start; a return after 5
        // s does not.
        if (HTMonitor.startedCount.get() == 0 && (System.currentTimeMillis() - HTMonitor.backgroundTime > interval)) {
            // 冷启动（游戏退到后台，再回来算冷启动）
            coldStartListener.onColdStart(activity);
        }
        // 记录已启动的activity数量
        HTMonitor.startedCount.getAndIncrement();

        // 记录当前activity
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            lifecycleListener.onResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            lifecycleListener.onPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 记录已启动的activity数量
        HTMonitor.startedCount.getAndDecrement();
        if (activity.getLocalClassName().equals(activityClassName)) {
            lifecycleListener.onStopped(activity);

            // 离开游戏的时间
            HTMonitor.lastLeaveTime = System.currentTimeMillis();
        }
        if (HTMonitor.startedCount.get() == 0) {
            // 游戏切后台时间
            HTMonitor.backgroundTime = System.currentTimeMillis();
        }

        // 清理当前activity
        if (currentActivity != null && currentActivity.get() != null && currentActivity.get() == activity) {
            // Cleared only when the stopped activity is the recorded one. If B starts before A
            // stops, the reference to B survives A's stop.
            currentActivity.clear();
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            lifecycleListener.onDestroyed(activity);
        }
    }
}
