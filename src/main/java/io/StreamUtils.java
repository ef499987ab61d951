/*
 * Static stream helpers: readStream drains an InputStream into a byte array and closes it,
 * closeQuietly closes anything Closeable while discarding errors, and toHex renders bytes as
 * lowercase two-digit hex.
 */
package io;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

public final class StreamUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Copies in 8192-byte chunks until read returns 0 or less. Both streams are closed in the
     * finally block in every case; on an exception null is returned, which callers such as
     * readBody treat as a failed read.
     */
    public static byte[] readStream(InputStream inputStream) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inputStream}, null, changeQuickRedirect, true, 85, new Class[]{InputStream.class}, byte[].class);
        if (patchProxyResult.isSupported) {
            return (byte[]) patchProxyResult.result;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            try {
                while (true) {
                    int read = inputStream.read(buffer, 0, 8192);
                    if (read <= 0) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                return byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            closeQuietly(inputStream);
            closeQuietly(byteArrayOutputStream);
        }
    }
    /**
     * Null is ignored, and any exception thrown by close is discarded.
     */
    public static void closeQuietly(Closeable closeable) {
        if (PatchProxy.proxy(new Object[]{closeable}, null, changeQuickRedirect, true, 87, new Class[]{Closeable.class}, Void.TYPE).isSupported) {
            return;
        }
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Null gives an empty string. Each byte is masked with 255 to get 0 to 255 and left-padded to
     * two digits, e.g. byte -1 becomes "ff" and 10 becomes "0a".
     */
    public static String toHex(byte[] bytes) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{bytes}, null, changeQuickRedirect, true, 86, new Class[]{byte[].class}, String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        }
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 255);
            while (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            sb.append(hexString);
        }
        return sb.toString();
    }
}
