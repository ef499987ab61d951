/*
 * Keeps process-wide static state: the application context captured by init, an enabled flag that
 * callers set and read, and an availability check tied to the diagnosis logging switch. Each
 * patchable method first asks the patch proxy and returns the proxy's result when it reports
 * support.
 */
package app.util;

import android.content.Context;

import ad.messages.DiagnosisLogger;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 保存应用全局数据
 */
public final class AppContext {

    public static boolean enabled = false;
    public static Context appContext;
    public static ChangeQuickRedirect changeQuickRedirect;

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 191, new Class[]{Context.class},
                void.class).isSupported) {
            return;
        }
        // Stores the application-level context rather than the one passed in; until init runs,
        // getAppContext returns null.
        appContext = context.getApplicationContext();
    }

    public static void setEnabled(boolean enabled) {
        AppContext.enabled = enabled;
    }


    public static boolean checkAvailable() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 192, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }

        // Availability does not look at the enabled flag; it depends only on whether diagnosis
        // logging is switched on.
        if (!DiagnosisLogger.isDiagnosisEnabled()) {
            return false;
        }
        return true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
