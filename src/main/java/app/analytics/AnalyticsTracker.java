/*
 * Declares a tracker holding a context, an analytics handle and a patch redirect field; its
 * constructor and trackAction accept arguments but run no statements.
 */
package app.analytics;

import android.content.Context;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public class AnalyticsTracker {
    public static ChangeQuickRedirect changeQuickRedirect;
    public Context mContext;
    public Analytics mAnalytics;



    public AnalyticsTracker(Context context) {

    }

    public void trackAction(Action action, String appId, String appModule) {

    }

}
