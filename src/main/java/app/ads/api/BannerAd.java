/*
 * Declares a banner ad contract covering loading, showing, hiding, refresh, teardown and two
 * boolean status checks.
 */
package app.ads.api;

public interface BannerAd {
    void load();
    void show();

    boolean isShowing();

    void hide();

    void refresh();

    void destroy();

    boolean init();

    boolean isEnabled();
}
