package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the game-center SDK's platform entry (sign-in and exit; the SDK is not served).
 * No network: sign-in needs the user's consent and gives a local account whose uid is kept in
 * the app's prefs; exit asks the user in a dialog.
 */
public class MiCommplatform {
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_NO_CONSENT = -102;
    public static final int EXIT_CONFIRM = 10001;
    public static final int EXIT_CANCEL = 10000;

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean userAgreed;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Context context) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        main.post(() -> {
            if (!userAgreed) {
                listener.finishLoginProcess(LOGIN_NO_CONSENT, null);
                return;
            }
            SharedPreferences prefs = activity.getSharedPreferences("mi_gamecenter_account", Context.MODE_PRIVATE);
            long uid = prefs.getLong("uid", 0);
            if (uid == 0) {
                uid = 1 + new Random().nextInt(Integer.MAX_VALUE);
                prefs.edit().putLong("uid", uid).apply();
            }
            listener.finishLoginProcess(LOGIN_SUCCESS, new MiAccountInfo(uid, UUID.randomUUID().toString()));
        });
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        main.post(() -> new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (d, w) -> listener.onExit(EXIT_CONFIRM))
                .setNegativeButton("Cancel", (d, w) -> listener.onExit(EXIT_CANCEL))
                .setCancelable(false)
                .show());
    }
}
