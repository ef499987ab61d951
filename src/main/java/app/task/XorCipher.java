/*
 * XORs bytes against a repeating key and offers string wrappers that pass the result through
 * StringCodec. It also joins up to three device identifiers, hashes them with MD5 and returns a
 * random slice of the hex digest together with the slice's position.
 */
package app.task;

import android.text.TextUtils;

import java.util.Random;

public class XorCipher {
    public static final byte[] KEY = "".getBytes();


    public static String decodeString(String str) {
        return new String(xorWithKey(StringCodec.decode(str)));
    }

    /**
     * Null input yields null, and a null or empty key returns the input array itself. Otherwise
     * key byte j is applied at each position x+j; for example, a 5-byte input with a 2-byte key
     * uses key indexes 0,1,0,1,0.
     */
    public static byte[] xorBytes(byte[] src, byte[] key) {
        if (src == null) {
            return null;
        }
        if (key == null || key.length == 0) {
            return src;
        }
        int srcLen = src.length;
        int keyLen = key.length;
        byte[] out = new byte[srcLen];
        int x = 0;
        while (x < srcLen) {
            for (int j = 0; j < keyLen; j++) {
                if (x + j >= srcLen) {
                    break;
                }
                out[x + j] = (byte) (src[x + j] ^ key[j]);
            }
            x += keyLen;
        }
        return out;
    }

    public static String encodeString(String source) {
        if (source == null || source.length() < 1) {
            return "";
        }
        byte[] src = source.getBytes();
        src = xorWithKey(src);
        return StringCodec.encode(src);
    }


    public static byte[] xorWithKey(byte[] src) {
        return xorBytes(src, KEY);
    }


    /**
     * Null or empty ids are skipped and the rest are joined with underscores; for example, oaid
     * "a" and devId "c" give "a_c". The result is null when all ids are empty or hashing fails.
     */
    public static String[] buildToken(String oaid, String androidId, String devId) {


        String[] tokens = null;

        joinIds:
        {
            if (TextUtils.isEmpty(oaid) && TextUtils.isEmpty(androidId) && TextUtils.isEmpty(devId)) {
                break joinIds;
            }
            StringBuilder joined = new StringBuilder();
            if (!TextUtils.isEmpty(oaid)) {
                joined.append(oaid);
                joined.append("_");
            }
            if (!TextUtils.isEmpty(androidId)) {
                joined.append(androidId);
                joined.append("_");
            }
            if (!TextUtils.isEmpty(devId)) {
                joined.append(devId);
                joined.append("_");
            }
            if (joined.length() == 0) {
                break joinIds;
            }
            // Drops the trailing underscore left by the last appended id.
            joined.deleteCharAt(joined.length() - 1);
            String original = joined.toString();
            if (original.length() == 0) {
                break joinIds;
            }
            do {
                try {
                    byte[] bytes = original.getBytes("UTF-8");
                    if (bytes == null || bytes.length <= 0) {
                        break;
                    }

                    String digest = HashUtils.toHexDigest(bytes);
                    if (!TextUtils.isEmpty(digest)) {
                        int digestLength = digest.length();

                        // random substring of the digest, returned with its "start.length" position
                        Random rand = new Random(System.currentTimeMillis());
                        // With a 32-character digest, begin is 0..28 and end runs from begin+1 to
                        // 31, so the last character is never included. For example, begin 4 and a
                        // draw of 9 give end 14, substring 4..13 and position "4.10".
                        int begin = rand.nextInt(digestLength - 3);
                        int end = 1 + begin + rand.nextInt(digestLength - 1 - begin);
                        digest = digest.substring(begin, end);
                        tokens = new String[]{digest, begin + "." + (end - begin)};
                        return tokens;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } while (false);
        }
        return tokens;
    }
}
