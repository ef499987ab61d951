/*
 * Declares a reward ad contract whose load takes a wait in milliseconds, with show, skip, pause
 * and status checks.
 */
package app.ads.api;

public interface RewardAd {
    void load(long waitMs);

    boolean isReady();
    void show();

    void close();

    void skip();

    boolean isShowing();

    void destroy();

    void pause();

    void resume();

    boolean isEnabled();
}
