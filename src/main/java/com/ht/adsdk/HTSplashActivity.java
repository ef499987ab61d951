/*
 * Splash-only screen that any context can start. It reuses the main layout, clears the splash
 * container, loads the splash ad, and finishes without animation when the splash closes.
 */
package com.ht.adsdk;

import splash.SplashActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ht.adsdk.core.AdResources;

public class HTSplashActivity extends SplashActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, HTSplashActivity.class);
        // Needed when the caller is not an Activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdResources.LayoutRes.com_ht_adsdk_activity_main);
        setupLayout();
        // Removes leftover views so that only the newly loaded splash ad is shown.
        splashContainer.removeAllViews();
        loadSplashAd();
    }

    @Override
    public void closeSplash() {
        finish();
        // Zero animation resources suppress the exit transition.
        overridePendingTransition(0, 0);
    }
}
