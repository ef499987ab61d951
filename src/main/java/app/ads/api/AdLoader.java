/*
 * Declares a loader contract of two calls, load and destroy, with no return values.
 */
package app.ads.api;

public interface AdLoader {

    void load();

    void destroy();
}
