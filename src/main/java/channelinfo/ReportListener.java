package channelinfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import apksig.ApkSigningMagic;
import hume.apk.Pair;
import ziputil.EocdFinder;

/**
 * Reads the V1 channel from the end of the ZIP comment and checks a written channel.
 */
public class ReportListener {
    private static final int EOCD_SIZE = 22;
    public static final int CHANNEL_ID = 0x4d494859;

    /**
     * Returns the channel at the end of the ZIP comment, or null if there is none or it can't be read.
     */
    public static String readChannel(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            Pair<ByteBuffer, Long> eocd = EocdFinder.find(file);
            ByteBuffer record = eocd.getFirst();
            int commentLength = record.getShort(20) & 0xffff;
            int magicLength = ApkSigningMagic.MAGIC.length;
            if (commentLength < 2 + magicLength) {
                return null;
            }
            int end = record.arrayOffset() + EOCD_SIZE + commentLength;
            byte[] magic = Arrays.copyOfRange(record.array(), end - magicLength, end);
            int channelLength = record.getShort(EOCD_SIZE + commentLength - magicLength - 2) & 0xffff;
            if (!Arrays.equals(magic, ApkSigningMagic.MAGIC) || channelLength + 2 + magicLength > commentLength) {
                return null;
            }
            int start = end - magicLength - 2 - channelLength;
            return new String(record.array(), start, channelLength, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the signing block's channel pair holds exactly this channel.
     */
    public static boolean verifyChannel(File apk, String channel) {
        try {
            return channel.equals(BlockReader.readValue(apk, CHANNEL_ID));
        } catch (Exception e) {
            return false;
        }
    }
}
