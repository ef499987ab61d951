package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's event API (the SDK is not served). No network: an event is
 * written to the log.
 */
public class MobclickAgent {
    public static final String TAG = "MobclickAgent";

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        Log.i(TAG, eventId + " " + params);
    }
}
