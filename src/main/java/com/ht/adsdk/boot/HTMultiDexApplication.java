/*
 * Installs multidex and ties the app to AdManager across its lifecycle. SDK config is set in
 * attachBaseContext, before onCreate. The activity callback config is attached in onCreate, and
 * lifecycle hooks are unregistered in onTerminate.
 */
package com.ht.adsdk.boot;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.ads.listener.AdActivityCallbacks;

import app.sylefen.AdManager;

public class HTMultiDexApplication extends MultiDexApplication {

    public static final String LOG_TAG = "HT_AD_" + HTMultiDexApplication.class.getSimpleName();

    /**
     * Subclasses can override this to supply their own callbacks; it is called once, from
     * onCreate.
     */
    public AdActivityCallbacks createConfig() {
        return new AdActivityCallbacks();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        AdManager.getInstance().initSdkConfig(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.getInstance().attach(this, createConfig());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AdManager.getInstance().unregisterLifecycle();
    }

}
