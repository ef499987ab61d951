/*
 * Reads ID-keyed values out of an APK file. readBuffers opens the file read-only, has
 * ReportSdk.findSigningBlock locate the block and ApkDigester.parseIdValuePairs split it into an
 * ID-to-buffer map. readByteArrays copies the buffers for the requested IDs, and readStrings
 * decodes them as UTF-8. A read or parse failure yields null, not an exception.
 */
package hume.apk;

import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import apkblock.ReportSdk;
import apksig.ApkDigester;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ApkChannelReader {

    /**
     * 从APK中读取ID与数据的映射
     */
    public static Map<Integer, ByteBuffer> readBuffers(File apkFile) {
        // Declared outside the try so the finally block can close whatever was opened, with each
        // close failure swallowed separately.
        FileChannel apkChannel = null;
        Map<Integer, ByteBuffer> resultMap = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apkFile, "r");
            apkChannel = raf.getChannel();
            // Only the first element of the returned pair is parsed.
            ByteBuffer buffer = ReportSdk.findSigningBlock(raf).getFirst();
            resultMap = ApkDigester.parseIdValuePairs(buffer);
        } catch (SigningBlockException ignored) {
        } catch (IOException ignored) {

        } finally {
            if (apkChannel != null) {
                try {
                    apkChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Null when either exception was swallowed above.
        return resultMap;
    }

    /**
     * Copies only the window from position to limit of an array-backed buffer; for example
     * arrayOffset 0, position 8 and limit 12 give indices 8 to 11. The buffer's position is not
     * moved.
     */
    public static byte[] toByteArray(ByteBuffer buffer) {
        byte[] src = buffer.array();
        int offset = buffer.arrayOffset();
        int start = offset + buffer.position();
        int end = offset + buffer.limit();
        return Arrays.copyOfRange(src, start, end);
    }

    /**
     * 获取指定ID的渠道信息
     */
    public static String[] readStrings(File apkFile, int[] ids) {
        byte[][] values = readByteArrays(apkFile, ids);
        if (values == null) {
            return null;
        }
        String[] result = new String[ids.length];
        try {
            for (int i = 0; i < ids.length; i++) {
                if (values[i] != null) {
                    result[i] = new String(values[i], "UTF-8");
                } else {
                    // IDs absent from the block become empty strings, so each slot matches its
                    // entry in ids.
                    result[i] = "";
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取指定ID渠道的byte[]信息
     */
    public static byte[][] readByteArrays(File apkFile, int[] ids) {
        Map<Integer, ByteBuffer> buffers = readBuffers(apkFile);
        // An empty ids array also gives null, not an empty array.
        if (buffers == null || ids.length <= 0) {
            return null;
        }
        byte[][] values = new byte[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            ByteBuffer buff = buffers.get(ids[i]);
            if (buff != null) {
                values[i] = toByteArray(buff);
            }
        }
        return values;
    }
}
