/*
 * Gives the app's own version code as text.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class AppInfoUtils {

    /** The app's version code as text, "" when the package cannot be read. */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From Android P the long code, which includes the major version, is used; older
            // releases only have the int versionCode.
            long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
            return String.valueOf(code);
        } catch (Exception e) {
            AdLog.errorWithThrowable("getVersionCode", e);
            return "";
        }
    }
}
