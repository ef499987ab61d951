package app.task;

import android.text.TextUtils;

import java.util.Random;

public class XorCipher {
    public static final byte[] KEY = "".getBytes();


    public static String decodeString(String str) {
        return new String(xorWithKey(StringCodec.decode(str)));
    }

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


    public static String[] buildToken(String oaid, String androidId, String devId) {


        String[] tokens = null;

        uuid:
        {
            if (TextUtils.isEmpty(oaid) && TextUtils.isEmpty(androidId) && TextUtils.isEmpty(devId)) {
                break uuid;
            }
            StringBuilder mac = new StringBuilder();
            if (!TextUtils.isEmpty(oaid)) {
                mac.append(oaid);
                mac.append("_");
            }
            if (!TextUtils.isEmpty(androidId)) {
                mac.append(androidId);
                mac.append("_");
            }
            if (!TextUtils.isEmpty(devId)) {
                mac.append(devId);
                mac.append("_");
            }
            if (mac.length() == 0) {
                break uuid;
            }
            mac.deleteCharAt(mac.length() - 1);
            String original = mac.toString();
            if (original.length() == 0) {
                break uuid;
            }
            do {
                try {
                    byte[] bytes = original.getBytes("UTF-8");
                    if (bytes == null || bytes.length <= 0) {
                        break;
                    }

                    String uuid = HashUtils.toHexDigest(bytes);
                    if (!TextUtils.isEmpty(uuid)) {
                        int macLength = uuid.length();

                        // random substring of the digest, returned with its "start.length" position
                        Random rand = new Random(System.currentTimeMillis());
                        int begin = rand.nextInt(macLength - 3);
                        int end = 1 + begin + rand.nextInt(macLength - 1 - begin);
                        uuid = uuid.substring(begin, end);
                        tokens = new String[]{uuid, begin + "." + (end - begin)};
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
