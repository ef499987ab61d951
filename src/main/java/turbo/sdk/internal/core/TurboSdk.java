/*
 * Keeps app-wide parameters for event reporting and handles one-time device registration with a
 * remote service. init stores the parameters and starts initRegistration. Until a registration
 * success is known in memory or preferences, reportEvent queues events and re-triggers
 * registration. Registration waits for a device id in steps of up to 1, 5 and 10 seconds, then
 * sends the request regardless. Success persists the flag and global id, notifies TurboReporter
 * and sends the queue; failure retries through initRegistration up to ten times.
 */
package turbo.sdk.internal.core;

import model.ReportEvent;
import model.RegisterResponse;

import callback.RequestCallback;

import oaid.OaidHelper;

import util.TurboLog;
import util.StrUtils;
import util.SpUtils;
import util.ReportListener;

import config.TurboConfig;

import report.TurboReporter;

import turbo.sdk.internal.net.TurboHttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TurboSdk {
    public String appId;
    public String appVersion; 
    public String channel;
    public String packageName;
    public Context appContext;
    /**
     * Set once by init; reportEvent drops events while it is false.
     */
    public volatile boolean initialized;

    /**
     * Memory copy of the persisted registration flag; once true it is never set back to false.
     */
    public volatile boolean registered;
    /**
     * Only incremented, never reset, so at most ten retries happen over the process lifetime.
     */
    public volatile int retryCount = 0;
    /**
     * Iteration must hold the list's own lock, as flushPendingReports does.
     */
    public final List<ReportEvent> pendingReports = Collections.synchronizedList(new ArrayList<>());
    /**
     * Process-wide caches, empty until loaded from preferences or the oaid helper by the getters
     * below.
     */
    public static String globalId = "";
    public static String oaid = "";

    /**
     * Every delayed registration step posted here runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 单例持有者
     */
    public enum SingletonHolder {
        INSTANCE;

        /**
         * The enum constant is built once, on first use of the holder, giving one lazily created
         * instance without explicit locking.
         */
        public final TurboSdk instance = new TurboSdk();

        public TurboSdk get() {
            return instance;
        }
    }

    public static TurboSdk getInstance() {
        return SingletonHolder.INSTANCE.get();
    }


    public static String getGlobalId() {
        return globalId;
    }

    public static String getOrFetchGlobalId() {
        if (!TextUtils.isEmpty(getGlobalId())) {
            return getGlobalId();
        } else {
            // An empty or missing stored value leaves the cache empty, so the next call reads
            // preferences again.
            globalId = SpUtils.getString(getInstance().getContext(), "ks_global_id");
            return ReportListener.safeString(globalId);
        }
    }

    /**
     * 获取oaid
     */
    public static String getOaid() {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        // An empty result is not remembered, so each call repeats the helper lookup until it
        // yields a non-empty oaid.
        oaid = OaidHelper.getOaid(getInstance().getContext());
        TurboLog.debug("TurboSDK", "oaid:" + oaid);
        return ReportListener.safeString(oaid);
    }

    /////////////////////////公参信息///////////////////////////
    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public Context getContext() {
        return appContext;
    }

    public String getPackageName() {
        return packageName;
    }

    public final boolean lacksDeviceIds() {
        // True only when both identifiers are empty; either one lets registration proceed without
        // waiting.
        return StrUtils.isEmpty(getOaid()) && StrUtils.isEmpty(ReportListener.getDeviceId(appContext));
    }

    public final synchronized void retryRegistration() {
        // Post-increment: counts 0 through 9 pass, giving ten retries; from the eleventh failure
        // on, nothing is scheduled.
        if (retryCount++ < 10) {
            initRegistration();
        }
    }

    public final synchronized void initRegistration() {
        if (isRegisteredCached()) {
            fetchGlobalId();
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleRegister();
                }
            }, lacksDeviceIds() ? 1000 : 0);
        }
    }

    public synchronized void init(TurboConfig configInfo) {
        // Repeat calls are ignored, so the first config wins.
        if (initialized) return;
        initialized = true;
        // The application context is kept so the singleton does not hold the caller's activity.
        appContext = configInfo.context.getApplicationContext();
        appId = configInfo.appId;
        appVersion = configInfo.appVersion;
        channel = configInfo.channel;
        this.packageName = appContext.getPackageName();
        TurboLog.init("KS_LOG", "1.0.13", configInfo.debug, false);
        OaidHelper.getOaid(appContext);
        initRegistration();
    }

    public final synchronized boolean isRegisteredCached() {
        if (registered) return true;
        registered = SpUtils.getBoolean(appContext, "ks_register_success", false);
        return registered;
    }

    public final void flushPendingReports() {
        // Holding the list's lock keeps reportEvent from adding mid-iteration; each event is
        // removed right after its report call is issued, leaving the list empty.
        synchronized (pendingReports) {
            Iterator<ReportEvent> iterator = pendingReports.iterator();
            while (iterator.hasNext()) {
                TurboHttp.getInstance().report("https://ad.partner.gifshow.com/api/v2/sdk/log?token=YOUR_LOG_TOKEN", iterator.next());
                iterator.remove();
            }
        }
    }

    public void reportEvent(ReportEvent event) {
        if (!initialized) {
            TurboLog.error("TurboSDK", "onEvent sdk is not init, please init first eventName:" + event.eventName);
            return;
        }
        // Queued events are sent by flushPendingReports after a successful registration.
        if (!isRegisteredCached()) {
            TurboLog.debug("TurboSDK", "sdk is not init finish, cache add report later eventName:" + event.eventName);
            pendingReports.add(event);
            initRegistration();
            return;
        }
        TurboHttp.getInstance().report("https://ad.partner.gifshow.com/api/v2/sdk/log?token=YOUR_LOG_TOKEN", event);
    }

    // Allows a new global id request at most once every three days.
    public boolean shouldRefreshGlobalId() {
        if (!TextUtils.isEmpty(getOrFetchGlobalId())) {
            return false;
        }
        // 3 × 86,400,000 = 259,200,000 ms.
        long refreshInterval = 3 * 86400000L;
        long lastRequestTime = SpUtils.getLong(appContext, "ks_register_get_global_id_time");
        long nowTime = System.currentTimeMillis();
        // The first check only stamps the time and returns false. Example: stamped at T, a call at
        // T + 259,200,000 ms returns true and restamps.
        if (lastRequestTime == 0) {
            SpUtils.putLong(getContext(), "ks_register_get_global_id_time", nowTime);
            return false;
        } else if (nowTime - lastRequestTime >= refreshInterval) {
            SpUtils.putLong(getContext(), "ks_register_get_global_id_time", nowTime);
            return true;
        }
        return false;
    }

    public final void fetchGlobalId() {
        if (shouldRefreshGlobalId()) {
            TurboHttp.getInstance().request("https://api.e.kuaishou.com/rest/config/client/v1/open/globalId", new RequestCallback() {

                @Override
                public void onError(int errorCode, String errorMsg) {}

                @Override
                public void onSuccess(RegisterResponse bean) {
                    TurboLog.info("TurboSDK", "request global success");
                    if (bean != null && bean.data != null) {
                        setGlobalId(bean.data.globalId);
                        SpUtils.putString(getContextFor(TurboSdk.this), "ks_global_id", getGlobalId());
                    }
                }
            });
        }
    }

    public static String setGlobalId(String id) {
        globalId = id;
        return globalId;
    }

    public static Context getContextFor(TurboSdk sdk) {
        return sdk.getContext();
    }

    /**
     * If still no device id, waits 5 s and checks once more in scheduleRegisterAgain; otherwise
     * registers now.
     */
    public final void scheduleRegister() {
        if (lacksDeviceIds()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleRegisterAgainFor(TurboSdk.this); 
                }
            }, 5000L);  
        } else {
            registerSdkFor(TurboSdk.this);
        }
    }

    public static void scheduleRegisterAgainFor(TurboSdk sdk) {
        sdk.scheduleRegisterAgain();
    }

    public static void retryFor(TurboSdk sdk) {
        sdk.retryRegistration();
    }

    /**
     * If still no device id, waits 10 s and then registers without checking again, so at most
     * about 16 s pass after initRegistration's post.
     */
    public final void scheduleRegisterAgain() {
        if (lacksDeviceIds()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerSdkFor(TurboSdk.this);
                }
            }, 10000L);  
        } else {
            registerSdk();
        }
    }

    public static void registerSdkFor(TurboSdk sdk) {
        sdk.registerSdk();
    }

    public final void registerSdk() {
        TurboHttp.getInstance().request("https://api.e.kuaishou.com/rest/config/client/v1/open/globalId", new RequestCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                TurboLog.debug("TurboSDK", "register sdk onError errorCode:" + errorCode + "-errorMsg:" + errorMsg);
                retryFor(TurboSdk.this);
            }

            @Override
            public void onSuccess(RegisterResponse bean) {
                // A null body, null data or success false goes to the retry path like a network
                // error.
                if (bean != null && bean.data != null && bean.data.success) {
                    TurboLog.debug("TurboSDK", "register sdk success");
                    // Memory flag, persisted flag and global id are saved before the flush, so
                    // later reportEvent calls send directly instead of queueing.
                    setRegistered(TurboSdk.this, true);
                    SpUtils.putBoolean(getContext(), "ks_register_success", isRegistered(TurboSdk.this));
                    setGlobalId(bean.data.globalId);
                    SpUtils.putString(getContextFor(TurboSdk.this), "ks_global_id", getGlobalId()); 
                    
                    TurboReporter.onRegistered();
                    flushFor(TurboSdk.this);
                } else {
                    TurboLog.debug("TurboSDK", "register sdk fail :" + (bean != null ? bean.status : null));
                    retryFor(TurboSdk.this);
                }
            }
        });
    }

    public static boolean isRegistered(TurboSdk sdk) {
        return sdk.registered;
    }

    public static boolean setRegistered(TurboSdk sdk, boolean registered) {
        sdk.registered = registered;
        return sdk.registered;
    }

    public static void flushFor(TurboSdk sdk) {
        sdk.flushPendingReports();
    }
}
