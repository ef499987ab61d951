/*
 * Declares a manager that exposes the application, a per-activity show check, a per-slot readiness
 * check and three ad types.
 */
package app.ads.api;

import android.app.Activity;
import android.app.Application;

public interface AdManager {
    Application getApplication();
    boolean canShow(Activity activity);
    BannerAd getBannerAd();
    boolean isSlotReady(Integer num);
    SplashAd getSplashAd();


    NativeAd getNativeAd();
}
