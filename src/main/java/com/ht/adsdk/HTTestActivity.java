/*
 * Manual test screen. Each button makes one call on the AdManager singleton: the first sets the
 * splash ad as not skippable, and the other three show the full-screen, interstitial and second
 * native ads. The activity keeps no state of its own.
 */
package com.ht.adsdk;

import android.os.Bundle;
import android.view.View;

import base.BaseActivity;

import app.sylefen.AdManager;

public class HTTestActivity extends BaseActivity {
    public static final String TAG = "HT_AD_" + HTTestActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and button IDs come from ResourceIds, so they must match the compiled
        // resources or findViewById returns null and the listener setup throws.
        setContentView(ResourceIds.LayoutIds.com_ht_adsdk_activity_test);

        findViewById(ResourceIds.IdIds.btn_reward_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().getSplashAd().setSkippable(false);
            }
        });
        findViewById(ResourceIds.IdIds.btn_full_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().getFullScreenAd().show();
            }
        });
        findViewById(ResourceIds.IdIds.btn_insert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().getInterstitialAd().show();
            }
        });
        findViewById(ResourceIds.IdIds.btn_xxl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().getNativeAd2().show();
            }
        });
    }
}
