package com.google.unity.ads;

/**
 * Stand-in for the Unity ads plugin's rewarded-ad callback (not served); no member is called.
 */
public interface UnityRewardedAdCallback {
}
