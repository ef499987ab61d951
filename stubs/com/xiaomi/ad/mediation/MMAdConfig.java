package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad mediation SDK's ad request settings (the SDK is not served).
 */
public class MMAdConfig {
    public boolean supportDeeplink;
    public int splashAdTimeOut;
    public Activity splashActivity;
    public ViewGroup splashContainer;

    public void setSplashActivity(Activity activity) {
        this.splashActivity = activity;
    }

    public void setSplashContainer(ViewGroup container) {
        this.splashContainer = container;
    }
}
