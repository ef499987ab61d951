/*
 * Static bridge for Google-tagged ad requests. Interstitial and full-video calls trigger a scene
 * on Ads, and rewarded calls pass a list holding only the Google tag. A toast can tell the user an
 * ad is loading, but only after Init has stored the Activity it needs.
 */
package com.ht.adsdk.compat;

import android.app.Activity;
import android.widget.Toast;

import com.google.unity.ads.UnityRewardedAdCallback;
import com.ht.adsdk.ya.Ads;

import java.util.ArrayList;

public class HTGoogleCompact{

	private static final String TAG = "HT_AD_Google";

	public static Activity u3dActivity = null;

	/**
	 * Set by showRewardVideoInterstitialAd before the availability check, so it is replaced even
	 * when Ads is absent, and kept until the next such call.
	 */
	static UnityRewardedAdCallback callback;

	public static void showInsert() {
		if (isSdkAvailable()) {
			Ads.triggerScene("7");
		}
	}

	public static void showFullVideo() {
		if (isSdkAvailable()) {
			Ads.triggerScene("7");
		}
	}


	public static void Init(Activity activity) {
		u3dActivity = activity;
	}

	public static void showLoadToast() {
		// Without a prior Init call the toast is silently skipped.
		if (u3dActivity != null) {
			Toast.makeText(u3dActivity, "Ad is loading, please wait a moment", Toast.LENGTH_SHORT).show();
		}
	}

	public static void showRewardVideo() {
		if (isSdkAvailable()) {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(Ads.TAG_GOOGLE);
			Ads.showRewardVideo(list);
		}
	}

	public static void doReward() {

	}

	public static void doFailure() {

	}

	public static void showRewardVideoInterstitialAd(UnityRewardedAdCallback p_callBack) {
		callback = p_callBack;
		if (isSdkAvailable()) {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(Ads.TAG_GOOGLE);
			Ads.showRewardVideo(list);
		}
	}

	/**
	 * Looks up Ads by name on each call; a ClassNotFoundException yields false.
	 */
	private static boolean isSdkAvailable() {
		try {
			Class.forName("com.ht.adsdk.ya.Ads");
			return true;
		} catch (ClassNotFoundException e) {
		}
		return false;
	}

}
