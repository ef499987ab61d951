package config;

import android.content.Context;

/**
 * What TurboSdk.init needs from the host app.
 */
public class TurboConfig {
    public Context context;
    public String appId;
    public String appVersion;
    public String channel;
    public boolean debug;
}
