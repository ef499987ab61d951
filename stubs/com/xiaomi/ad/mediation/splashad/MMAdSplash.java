package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

/**
 * Stand-in for the ad mediation SDK's splash ad (the SDK is not served). No network: for a
 * non-empty unit it puts a plain ad view with a skip button into the container, which is
 * dismissed after 5 s; an empty unit times out with -200, a missing container gives -2000.
 */
public class MMAdSplash {
    public static final int SHOW_MS = 5000;

    public interface SplashAdInteractionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdShow();

        void onAdSkip();

        void onError(MMAdError error);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String unitId;
    private boolean created;
    private boolean done;

    public MMAdSplash(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void onCreate() {
        created = true;
    }

    public void load(MMAdConfig config, SplashAdInteractionListener listener) {
        main.post(() -> {
            if (config.splashContainer == null || !created) {
                listener.onError(new MMAdError(-2000, "no splash container"));
                return;
            }
            if (TextUtils.isEmpty(unitId)) {
                main.postDelayed(() -> listener.onError(new MMAdError(-200, "splash ad timeout")), config.splashAdTimeOut);
                return;
            }
            FrameLayout ad = new FrameLayout(context);
            TextView body = new TextView(context);
            body.setText(unitId);
            body.setOnClickListener(v -> listener.onAdClicked());
            ad.addView(body, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
            TextView skip = new TextView(context);
            skip.setText("skip");
            skip.setOnClickListener(v -> finish(() -> listener.onAdSkip()));
            ad.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
            config.splashContainer.addView(ad);
            listener.onAdShow();
            main.postDelayed(() -> finish(() -> listener.onAdDismissed()), SHOW_MS);
        });
    }

    private void finish(Runnable event) {
        if (!done) {
            done = true;
            event.run();
        }
    }
}
