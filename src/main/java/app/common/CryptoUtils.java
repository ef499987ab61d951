/*
 * Hashes strings with MD5 into lowercase hex or raw bytes, and encrypts or decrypts byte arrays
 * with AES in ECB mode with PKCS5 padding, keyed by a password string's raw bytes. md5String
 * chains md5Bytes into toHex. decryptBase64Aes Base64-decodes its input and then calls
 * decryptBytes. Most failures are logged and return null; decryptWithDefaultKey instead uses
 * embedded constants and returns an empty string.
 */
package app.common;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, so the output is
     * twice the input length; byte -1 gives 255, then "ff", and byte 10 gives "a", padded to "0a".
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            int i = b & 0xFF;
            String s = Integer.toHexString(i);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Hashing is delegated to md5Bytes and formatting to toHex, so the text matches md5Hex.
     */
    public static String md5String(String data) {
        return toHex(md5Bytes(data));
    }

    public static String md5Hex(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The string is encoded with the platform default charset before hashing.
            byte[] bytes = messageDigest.digest(data.getBytes());
            return toHex(bytes);
        } catch (Exception e) {
            AdLog.errorWithThrowable("md5 fail.", e);
        }
        return null;
    }

    public static byte[] md5Bytes(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            return messageDigest.digest(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            AdLog.errorWithThrowable("md5 fail.", e);
            return null;
        }
    }

    public static byte[] encryptBytes(byte[] data, String pwd) {
        try {
            // The key is the raw password bytes, so the password must encode to 16, 24 or 32
            // bytes; any other length makes init throw, which is logged and returns null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(pwd.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            AdLog.errorWithThrowable("encrypt fail.", e);
        }
        return null;
    }

    /**
     * Same key rule as encryptBytes; a wrong key or bad padding makes doFinal throw, and the
     * method returns null.
     */
    public static byte[] decryptBytes(byte[] encryptedData, String pwd) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(pwd.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            AdLog.errorWithThrowable("decrypt fail.", e);
        }
        return null;
    }

    public static String decryptBase64Aes(String encryptedData, String pwd) {
        // A null or empty input or password returns null before any decoding.
        if (TextUtils.isEmpty(encryptedData) || TextUtils.isEmpty(pwd)) {
            return null;
        }
        byte[] encryptedBytes;
        // java.util.Base64 exists only from API 26, so older devices use the Android decoder.
        if (Build.VERSION.SDK_INT < 26) {
            encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
        } else {
            encryptedBytes = java.util.Base64.getDecoder().decode(encryptedData);
        }
        byte[] data = decryptBytes(encryptedBytes, pwd);
        if (data != null) {
            // The plaintext bytes are decoded with the platform default charset.
            return new String(data);
        }
        return null;
    }

    public static String decryptWithDefaultKey(String encryptedData) {
        try {
            // Key bytes and the algorithm name are Base64-decoded from embedded constants on every
            // call.
            String key = new String(Base64.decode("Z2FtZWdhbWVnYW1lZ2FtZQ==", Base64.DEFAULT));
            String algorithm = new String(Base64.decode("QUVT", Base64.DEFAULT));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), algorithm);
            Cipher cipher = Cipher.getInstance(new String(Base64.decode("QUVT", Base64.DEFAULT)));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] result = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
            return new String(result);
        } catch (Exception e) {
            // 解密失败时返回空字符串
        }
        // Any failure, including null or malformed input, yields an empty string rather than null.
        return "";
    }
}
