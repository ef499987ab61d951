/*
 * Finds the app's launcher icon resource ID by trying a fixed list of resource names and types in
 * the app's own package, and stops at the first one that resolves.
 */
package app.common;

import android.content.Context;

public class AppIconHelper {

    public static int getAppIconResId(Context context) {
        int appIconResId;
        String packageName = context.getPackageName();
        appIconResId = context.getResources().getIdentifier("app_icon", "mipmap", packageName);
        // getIdentifier returns 0 when nothing matches, so each later lookup runs only while no
        // earlier one has found a resource; if all four miss, 0 is returned.
        if (appIconResId <= 0) {
            appIconResId = context.getResources().getIdentifier("app_icon", "drawable", packageName);
        }
        if (appIconResId <= 0) {
            appIconResId = context.getResources().getIdentifier("ic_launcher", "mipmap", packageName);
        }
        if (appIconResId <= 0) {
            appIconResId = context.getResources().getIdentifier("icon", "mipmap", packageName);
        }
        return appIconResId;
    }
}
