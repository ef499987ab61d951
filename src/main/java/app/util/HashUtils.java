/*
 * Computes lowercase hexadecimal MD5 digests of byte arrays or strings. The string form encodes
 * with the platform default charset and passes the bytes to the array form.
 */
package app.util;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * HASH码计算类
 */
public final class HashUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String md5(byte[] bytes) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bytes}, null, changeQuickRedirect, true, 193,
                new Class[]{byte[].class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String hash = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            // A BigInteger with signum 1 reads the 16 digest bytes as non-negative, and %032X
            // left-pads with zeros to 32 hex digits, so a digest with leading zero bytes keeps its
            // full width.
            hash = String.format("%1$032X", new BigInteger(1, messageDigest.digest()));
        } catch (Exception exc) {
            // Ignore
        }
        // If any step above throws, the empty string is returned instead of a digest.
        return hash.toLowerCase();
    }

    public static String md5(String raw) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{raw}, null, changeQuickRedirect, true, 194,
                new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // A null string hashes exactly like an empty one.
        if (raw == null) {
            raw = "";
        }
        return md5(raw.getBytes());
    }

}
