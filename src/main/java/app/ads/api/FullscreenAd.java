/*
 * Declares a fullscreen ad contract with lifecycle calls, readiness, duration and skippable
 * queries, plus mute and pause control.
 */
package app.ads.api;

public interface FullscreenAd {
    void load();

    boolean isReady();

    void show();

    void close();

    int getDuration();

    boolean isSkippable();

    void setMuted(boolean muted);
    void destroy();

    void pause();

    void resume();
}
