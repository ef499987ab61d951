package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for one ad unit of the ad mediation SDK (the SDK is not served). No network: a load
 * succeeds for any non-empty unit tag, and the "ad" is a plain view showing the tag. Every call
 * runs on the main looper, whatever thread it is made from.
 */
public class MMAd {
    public static final long EXPIRE_MS = 30 * 60 * 1000L;

    public interface Listener {
        void onAdLoaded();

        void onAdShow();

        void onAdClicked();

        void onAdReward();

        void onAdClosed();

        void onError(MMAdError error);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String tag;
    private Listener listener;
    private boolean loading;
    private boolean loaded;
    private long loadTime;
    private View adView;
    private int countdown;

    public MMAd(Context context, String tag) {
        this.tag = tag;
    }

    public void load(Listener l) {
        main.post(() -> {
            if (TextUtils.isEmpty(tag)) {
                l.onError(new MMAdError(-100, "empty ad unit"));
                return;
            }
            if (loading) {
                l.onError(new MMAdError(-1100, "ad is loading"));
                return;
            }
            listener = l;
            loading = true;
            main.post(() -> {
                loading = false;
                loaded = true;
                loadTime = System.currentTimeMillis();
                l.onAdLoaded();
            });
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isExpired() {
        return loaded && System.currentTimeMillis() - loadTime > EXPIRE_MS;
    }

    public boolean isShowing() {
        return adView != null;
    }

    /** A full-screen overlay with a countdown; x closes it, early only when closeAnytime. */
    public void showFullScreen(Activity activity, int countdownSec, boolean closeAnytime) {
        main.post(() -> {
            MMAdError error = checkShow(activity);
            if (error != null) {
                listener.onError(error);
                return;
            }
            FrameLayout overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(Color.BLACK);
            TextView body = new TextView(activity);
            body.setText(tag);
            body.setTextColor(Color.WHITE);
            overlay.addView(body, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
            TextView timer = new TextView(activity);
            timer.setTextColor(Color.WHITE);
            overlay.addView(timer, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.LEFT));
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            overlay.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
            body.setOnClickListener(v -> listener.onAdClicked());
            close.setOnClickListener(v -> {
                if (countdown <= 0) {
                    listener.onAdReward();
                } else if (!closeAnytime) {
                    return;
                }
                close();
            });
            countdown = countdownSec;
            attach(overlay, (ViewGroup) activity.getWindow().getDecorView(), -1, Gravity.NO_GRAVITY);
            tick(timer, overlay);
        });
    }

    private void tick(TextView timer, View overlay) {
        timer.setText(countdown > 0 ? countdown + "s" : "");
        if (countdown > 0 && adView == overlay) {
            main.postDelayed(() -> {
                countdown--;
                tick(timer, overlay);
            }, 1000);
        }
    }

    /** An ad view at the top or bottom of the activity's content. */
    public void showEmbedded(Activity activity, int gravity) {
        main.post(() -> {
            MMAdError error = checkShow(activity);
            if (error != null) {
                listener.onError(error);
                return;
            }
            TextView view = new TextView(activity);
            view.setText(tag);
            view.setOnClickListener(v -> listener.onAdClicked());
            attach(view, (ViewGroup) activity.findViewById(android.R.id.content), -2, gravity);
        });
    }

    private MMAdError checkShow(Activity activity) {
        if (!loaded) {
            return new MMAdError(-2000, "ad not loaded");
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return new MMAdError(-2100, "activity not available");
        }
        if (adView != null) {
            return new MMAdError(-2200, "ad is showing");
        }
        return null;
    }

    private void attach(View view, ViewGroup parent, int height, int gravity) {
        loaded = false;
        adView = view;
        parent.addView(view, new FrameLayout.LayoutParams(-1, height, gravity));
        listener.onAdShow();
    }

    /** Removes a showing ad and reports it closed. */
    public void close() {
        main.post(() -> {
            if (adView != null) {
                remove();
                listener.onAdClosed();
            }
        });
    }

    public void destroy() {
        main.post(() -> {
            remove();
            loaded = false;
        });
    }

    private void remove() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
