/*
 * Declares an interstitial ad contract: load, show, close, a loaded check, muting and teardown.
 */
package app.ads.api;

public interface InterstitialAd {
    void load();

    void show();

    void close();

    boolean isLoaded();

    void setMuted(boolean z);

    void destroy();


}
