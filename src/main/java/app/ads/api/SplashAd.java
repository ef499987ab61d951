/*
 * Declares a splash ad contract that reports its events to a RewardListener, with load, show,
 * close and destroy, setters for muting and skipping, and readiness, showing and expiry checks.
 */
package app.ads.api;

import app.ads.listener.RewardListener;

public interface SplashAd {

    void setListener(RewardListener listener);

    void load();

    boolean isReady();

    void setMuted(boolean muted);

    void show();

    void setSkippable(boolean skippable);

    boolean isShowing();

    boolean isExpired();

    void close();

    void destroy();
}
