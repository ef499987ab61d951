/*
 * Declares a video ad contract of readiness, show, pause, resume and destroy.
 */
package app.ads.api;

public interface VideoAd {
    boolean isReady();

    void destroy();

    void pause();

    void resume();

    void show();
}
