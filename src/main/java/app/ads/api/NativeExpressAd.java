/*
 * Declares a native express ad contract: load, show, a readiness check and destroy.
 */
package app.ads.api;

public interface NativeExpressAd {
    void load();

    void show();

    boolean isReady();

    void destroy();
}
