/*
 * Checks and requests Android runtime permissions. Below API 23, where permissions are granted at
 * install time, every permission is treated as granted.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) return false;
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean hasAllPermissions(Activity activity, String[] permissions) {
        // Starts as true so an empty array passes; the loop stops at the first permission that is
        // not granted.
        boolean hasPermission = true;
        for (String permission : permissions) {
            hasPermission = hasPermission(activity, permission);
            if (!hasPermission) break;
        }
        return hasPermission;
    }

    // Returns true only when a permission request was actually started
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasAllPermissions(activity, permissions)) {
                // Request code 100 is passed to the activity's permission-result callback, and the
                // result arrives asynchronously.
                activity.requestPermissions(permissions, 100);
                return true;
            }
        }
        return false;
    }
}
