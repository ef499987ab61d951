/*
 * Holds an APK split into four regions as buffer and file-offset pairs, which ReportSdk.split
 * fills in, and edits a channel kept at the tail of the ZIP comment. writeChannel appends the
 * channel bytes, a 16-bit length and the magic after the existing comment, then rewrites the
 * comment length in the EOCD record. clearChannel checks that this trailer is present, then
 * shrinks both the comment length and the file by its size. Both methods locate the record with
 * EocdFinder and change the file in place through a read-write RandomAccessFile.
 */
package apkblock;

import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import apksig.ApkSigningMagic;
import hume.apk.Pair;
import ziputil.EocdFinder;

/**
 * The four parts of an APK, each with its file offset, and the V1 channel kept at the end of the
 * ZIP comment: channel bytes, their length (u16 little-endian), then ApkSigningMagic.MAGIC.
 */
public class DataStore {
    /**
     * The fixed part of the EOCD record; the comment follows it, so the comment ends at EOCD
     * offset + 22 + comment length.
     */
    private static final int EOCD_SIZE = 22;
    /**
     * The comment length is the unsigned 16-bit field at byte 20 of the record.
     */
    private static final int COMMENT_LENGTH_OFFSET = 20;
    /**
     * The length field is 16 bits, so the comment can hold at most 65535 bytes.
     */
    private static final int MAX_COMMENT_SIZE = 0xffff;

    public Pair<ByteBuffer, Long> contents;
    public Pair<ByteBuffer, Long> signingBlock;
    public Pair<ByteBuffer, Long> centralDirectory;
    public Pair<ByteBuffer, Long> eocd;

    /**
     * True when the file has a ZIP End of Central Directory record.
     */
    public static boolean hasEocd(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            EocdFinder.find(file);
            return true;
        } catch (IOException | SigningBlockException e) {
            return false;
        }
    }

    public static byte[] encodeChannel(String channel) {
        return channel.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Appends the channel to the ZIP comment.
     */
    public static void writeChannel(File apk, String channel) throws IOException, SigningBlockException {
        byte[] data = encodeChannel(channel);
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            Pair<ByteBuffer, Long> eocd = EocdFinder.find(file);
            // Masking reads the signed short as unsigned, so a stored 0xFFFF gives 65535, not -1.
            int commentLength = eocd.getFirst().getShort(COMMENT_LENGTH_OFFSET) & 0xffff;
            // Example: with an empty comment and channel "abc", the new length is 3 + 2 +
            // MAGIC.length.
            int newLength = commentLength + data.length + 2 + ApkSigningMagic.MAGIC.length;
            if (newLength > MAX_COMMENT_SIZE) {
                throw new IOException("ZIP comment too long for channel: " + newLength);
            }
            ByteBuffer tail = ByteBuffer.allocate(data.length + 2 + ApkSigningMagic.MAGIC.length);
            tail.order(ByteOrder.LITTLE_ENDIAN);
            tail.put(data);
            tail.putShort((short) data.length);
            tail.put(ApkSigningMagic.MAGIC);
            long commentEnd = eocd.getSecond() + EOCD_SIZE + commentLength;
            file.seek(commentEnd);
            file.write(tail.array());
            // Cuts the file right after the new trailer, so any bytes past the old comment end are
            // dropped.
            file.setLength(commentEnd + tail.capacity());
            // The length is written last, so if the write above throws, the record still gives the
            // old length.
            writeCommentLength(file, eocd.getSecond(), newLength);
        }
    }

    /**
     * Removes the channel from the end of the ZIP comment, if there is one.
     */
    public static void clearChannel(File apk) throws IOException, SigningBlockException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            Pair<ByteBuffer, Long> eocd = EocdFinder.find(file);
            ByteBuffer record = eocd.getFirst();
            int commentLength = record.getShort(COMMENT_LENGTH_OFFSET) & 0xffff;
            int magicLength = ApkSigningMagic.MAGIC.length;
            // A comment shorter than a length field plus the magic cannot hold a channel, so the
            // file is left as it is.
            if (commentLength < 2 + magicLength) {
                return;
            }
            int end = EOCD_SIZE + commentLength;
            // Reads from the record's backing array, so the found record buffer must also hold the
            // whole comment.
            byte[] magic = Arrays.copyOfRange(record.array(), record.arrayOffset() + end - magicLength,
                    record.arrayOffset() + end);
            int channelLength = record.getShort(end - magicLength - 2) & 0xffff;
            // Stops unless the comment ends with the magic and the stored channel length fits
            // inside the comment.
            if (!Arrays.equals(magic, ApkSigningMagic.MAGIC) || channelLength + 2 + magicLength > commentLength) {
                return;
            }
            // Example: a 40-byte comment holding a 10-byte channel leaves 40 - 10 - 2 -
            // MAGIC.length bytes.
            int newLength = commentLength - channelLength - 2 - magicLength;
            writeCommentLength(file, eocd.getSecond(), newLength);
            file.setLength(eocd.getSecond() + EOCD_SIZE + newLength);
        }
    }

    /**
     * Writes the length low byte first, so 300 is stored as 0x2C then 0x01.
     */
    private static void writeCommentLength(RandomAccessFile file, long eocdOffset, int length) throws IOException {
        file.seek(eocdOffset + COMMENT_LENGTH_OFFSET);
        file.write(length & 0xff);
        file.write((length >> 8) & 0xff);
    }
}
