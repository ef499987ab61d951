/*
 * Carries an ad's status as a message, an enabled flag and a label. The factory of fills all three
 * public, mutable fields, and each getter just reads one of them back.
 */
package ad.messages;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * Ad status data.
 */
public class AdStatus {
    // Hot-patch redirect consulted by PatchProxy before the factory body runs.
    public static ChangeQuickRedirect changeQuickRedirect;
    public String message;
    public boolean enabled;
    public String label;

    /**
     * For the proxy's argument array, the boolean is boxed as a Byte of 1 or 0. When a patch
     * handles the call, its object is returned instead of a new instance.
     */
    public static AdStatus of(final String message, final boolean enabled, final String label) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{message, new Byte(enabled ? (byte) 1 : (byte) 0), label}, null,
                changeQuickRedirect, true, 15, new Class[]{String.class, boolean.class, String.class}, AdStatus.class);
        if (result.isSupported) {
            return (AdStatus) result.result;
        }
        final AdStatus status = new AdStatus();
        status.message = message;
        status.enabled = enabled;
        status.label = label;
        return status;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getLabel() {
        return this.label;
    }
}
