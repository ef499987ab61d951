package app.common;

import ad.app.LaunchActivity;

/**
 * Hands the launcher over to the SDK's main screen. The launcher finishes, so the main screen is
 * the task's root.
 */
public class SdkInitializer {

    public static void initialize(LaunchActivity activity) {
        activity.goToMain();
        activity.finish();
    }
}
