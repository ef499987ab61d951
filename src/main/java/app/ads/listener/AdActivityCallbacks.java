/*
 * Gives empty activity create, resume and destroy hooks, so a subclass overrides only those it
 * needs.
 */
package app.ads.listener;

import android.app.Activity;

public class AdActivityCallbacks {

    public void onActivityCreate(Activity activity) {}
    public void onActivityResume(Activity activity) {}
    public void onActivityDestroy(Activity activity) {}
}
