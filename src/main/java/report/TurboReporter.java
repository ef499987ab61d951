package report;

import turbo.sdk.internal.core.TurboSdk;
import util.TurboLog;

public class TurboReporter {
    /**
     * Called once the attribution SDK has registered.
     */
    public static void onRegistered() {
        TurboLog.info("TurboSDK", "registered, globalId=" + TurboSdk.getGlobalId());
    }
}
