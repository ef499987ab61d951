/*
 * Singleton that keeps the Application for an OAID lookup and sends ad show and click events to
 * analytics. fetchOaid reads the ID on a new thread. When the ID is non-empty it stores it in
 * AdConfig and in preferences, then runs the callback's load on the main looper, whether or not an
 * ID was found. reportShow and reportClick differ only in the event they pass. Both send a map of
 * type, unit, event phrase and optional price under the UM_AD_TRACK event ID. setApplication must
 * run before fetchOaid.
 */
package app.analytics2;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.constants.AdEnums;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import app.ads.api.AdLoader;
import app.common.AdLog;
import app.common.DeviceHelper;
import app.identity.provider.ContentIdReader;
import app.model.AdInfo;

/**
 * Ad analytics: the OAID, and an analytics event per ad shown or clicked.
 */
public class AdTracker {
    public static final String TAG = "HT_AD_" + AdTracker.class.getSimpleName();
    private static final AdTracker INSTANCE = new AdTracker();

    public Application application;

    public static AdTracker getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /** Reads the OAID off the main thread, keeps it, then calls back on the main looper. */
    public void fetchOaid(AdLoader callback) {
        // Captured before the thread starts; this is null if setApplication was never called.
        final Context context = application;
        new Thread(() -> {
            String id = new ContentIdReader(context).fetchId();
            // A null or empty ID leaves the previous AdConfig.oaid and stored value untouched.
            if (!TextUtils.isEmpty(id)) {
                AdConfig.oaid = id;
                DeviceHelper.putString(context, DeviceHelper.oaidKey, id);
            }
            // Posted in every case, so load always runs on the main thread after the lookup.
            new Handler(Looper.getMainLooper()).post(callback::load);
        }).start();
    }

    public void reportShow(Context context, AdEnums.AdType type, String unitId, AdInfo info) {
        track(context, type, unitId, AdEnums.AdEvent.EVENT_AD_SHOW, info);
    }

    public void reportClick(Context context, AdEnums.AdType type, String unitId, AdInfo info) {
        track(context, type, unitId, AdEnums.AdEvent.EVENT_AD_CLICK, info);
    }

    private void track(Context context, AdEnums.AdType type, String unitId, AdEnums.AdEvent event, AdInfo info) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type.name());
        params.put("unit", unitId);
        params.put("event", event.getPhrase());
        // Price is sent only when both the info and its price are present.
        if (info != null && info.getPrice() != null) {
            params.put("price", info.getPrice());
        }
        AdLog.log(TAG, "track " + params);
        MobclickAgent.onEventObject(context, AdEnums.EventId.UM_AD_TRACK.name(), params);
    }
}
