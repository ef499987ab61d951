/*
 * Declares a dialog ad contract of load, refresh, show and destroy, all without results.
 */
package app.ads.api;

public interface DialogAd {
    void load();

    void refresh();

    void show();

    void destroy();
}
