/*
 * Declares a native ad contract of load, hide, destroy and a showScene call taking a boxed
 * Integer.
 */
package app.ads.api;

public interface NativeAd {

    void load();

    void hide();

    public void showScene(Integer count);

    void destroy();


}
