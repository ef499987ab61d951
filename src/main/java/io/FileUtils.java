/*
 * Static file helpers that report failure as false or null instead of throwing. writeText appends
 * a newline and delegates to writeBytes; writing and reading both close their streams through
 * StreamUtils.closeQuietly in a finally block, including on failure.
 */
package io;

import android.text.TextUtils;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final String TAG = "FileUtils";
    /**
     * A null or empty path gives false without touching the file system.
     */
    public static boolean fileExists(String filePath) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{filePath}, null, changeQuickRedirect, true, 81, new Class[]{String.class}, Boolean.TYPE);
        if (patchProxyResult.isSupported) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        if (!TextUtils.isEmpty(filePath)) {
            return new File(filePath).exists();
        }
        return false;
    }

    public static boolean writeText(String text, File file) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{text, file}, null, changeQuickRedirect, true, 82, new Class[]{String.class, File.class}, Boolean.TYPE);
        if (patchProxyResult.isSupported) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        // Null text returns false; otherwise one "\n" is appended, so "abc" is written as four
        // bytes, encoded with the default charset.
        if (text == null) {
            return false;
        }
        return writeBytes((text + "\n").getBytes(), file);
    }

    public static boolean writeBytes(byte[] bytes, File file) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{bytes, file}, null, changeQuickRedirect, true, 84, new Class[]{byte[].class, File.class}, Boolean.TYPE);
        if (patchProxyResult.isSupported) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        // A null array returns false before the file is opened, so the existing file stays
        // untouched.
        if (bytes == null) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            try {
                // Opening with FileOutputStream truncates an existing file, so the bytes replace
                // its content instead of being appended.
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                return true;
            } catch (Exception e) {
                MLog.e(TAG, "saveBytesToFile exception", e);
                // On failure the file is deleted so no partly written file is left behind; the
                // earlier content is already gone, since opening truncated it.
                if (file.exists()) {
                    file.delete();
                }
                return false;
            }
        } finally {
            StreamUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Returns null for a null file or on IOException; the buffer is sized by available() and
     * filled by a single read, and the bytes are decoded with the default charset.
     */
    public static String readFile(File file) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{file}, null, changeQuickRedirect, true, 83, new Class[]{File.class}, String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        }
        if (file == null) {
            return null;
        }
        FileInputStream fileInputStream = null;
        String content = null;
        try {
            try {
                fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[fileInputStream.available()];
                fileInputStream.read(buffer);
                content = new String(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return content;
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }
    }
}
