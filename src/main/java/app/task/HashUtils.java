/*
 * MD5 helpers plus a byte-array comparison. Each digest method hashes the whole input in one
 * update and turns null input or any thrown error into a null result. The hex variants render
 * every digest byte as two lowercase hex characters.
 */
package app.task;

import java.security.MessageDigest;

public final class HashUtils {

    /**
     * Nulls never compare equal, not even two nulls, and arrays of different length fail before
     * the element loop runs.
     */
    public static boolean bytesEqual(byte[] array1, byte[] array2) {
        if (array1 == null || array2 == null || (array1.length != array2.length)) {
            return false;
        }
        for (int i = 0, size = array1.length; i < size; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    public static String toHexDigest(byte[] source) {
        if (source == null) {
            return null;
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(source);
                StringBuffer sb = new StringBuffer();
                byte[] bytes = md.digest();
                for (int i = 0; i < bytes.length; i++) {
                    int v = bytes[i];
                    // Java bytes are signed, so adding 256 maps -1..-128 to 255..128; padding
                    // values below 16 with a zero keeps each byte at exactly two hex digits,
                    // giving a 32-character string.
                    if (v < 0) {
                        v += 256;
                    }
                    if (v < 16) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(v));

                }
                return sb.toString();
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static String toShortHexDigest(byte[] source) {
        if (source == null) {
            return null;
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(source);
                StringBuffer sb = new StringBuffer();
                byte[] bytes = md.digest();
                for (int i = 0; i < bytes.length; i++) {
                    int v = bytes[i];
                    if (v < 0) {
                        v += 256;
                    }
                    if (v < 16) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(v));

                }
                // Keeps the middle 16 of the 32 hex characters, which are the hex of digest bytes
                // 4 through 11.
                return sb.toString().substring(8, 24);

            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Returns the raw 16-byte MD5 value rather than a hex string.
     */
    public static byte[] digest(byte[] source) {
        if (source == null) {
            return null;
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(source);
                return md.digest();
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
