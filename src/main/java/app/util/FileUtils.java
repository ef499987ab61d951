/*
 * Resolves files inside named subfolders of either the app's internal files directory or shared
 * external storage, creating the subfolder first when it is missing. The external path is given
 * only when storage is emulated and hasPermission reports WRITE_EXTERNAL_STORAGE granted to this
 * process; otherwise the result is null. Each method first lets the patch proxy answer.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;

/**
 * 文件操作工具类
 */
public final class FileUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static File getFilesSubFile(Context context, String folder, String file) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, folder, file}, null, changeQuickRedirect,
                true, 163, new Class[]{Context.class, String.class, String.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }

        // Only the folder is created here; the returned File names a path, and the file itself is
        // not created.
        File subFolder = new File(context.getFilesDir(), folder);

        // The result of mkdirs is not checked, so a folder that cannot be created still yields a
        // File inside it.
        if (!subFolder.exists()) {
            subFolder.mkdirs();
        }

        return new File(subFolder.getAbsolutePath(), file);
    }

    public static boolean hasPermission(Context context, String permission) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, permission}, null, changeQuickRedirect,
                true, 165, new Class[]{Context.class, String.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Checks the permission for this process's own pid and uid and returns true only when the
        // result equals PERMISSION_GRANTED.
        return (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED);
    }

    public static File getExternalFile(Context context, String folder, String file) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, folder, file}, null, changeQuickRedirect,
                true, 164, new Class[]{Context.class, String.class, String.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }

        // Both conditions are needed; on non-emulated external storage this returns null even when
        // the permission is held.
        if (Environment.isExternalStorageEmulated()
                && hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            File subFolder = new File(Environment.getExternalStorageDirectory(), folder);

            if (!subFolder.exists()) {
                subFolder.mkdirs();
            }

            return new File(subFolder.getAbsolutePath(), file);
        }

        return null;
    }
}
