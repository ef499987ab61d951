/*
 * Wires the AdManager singleton into the process lifecycle. Before onCreate it installs MultiDex
 * and has AdManager read SDK config, then onCreate attaches a fresh AdActivityCallbacks, and
 * termination unregisters lifecycle tracking.
 */
package app.sylefen;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.ads.listener.AdActivityCallbacks;

public class AdApplication extends Application {

    public static final String TAG = "HT_AD_" + AdApplication.class.getSimpleName();

    public AdActivityCallbacks createAdListener() {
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
        AdManager.getInstance().attach(this, createAdListener());
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        AdManager.getInstance().unregisterLifecycle();
    }


}
