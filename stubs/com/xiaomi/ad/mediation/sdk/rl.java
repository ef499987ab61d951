package com.xiaomi.ad.mediation.sdk;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the mediation SDK's event tracker (the SDK is not served): logs the event.
 */
public class rl {

    public static void a(String event, Map<String, ?> params) {
        Log.d("rl", event + " " + params);
    }
}
