/*
 * Reads the last bytes of the file, at most the fixed record size plus the largest comment, and
 * scans them backward for the record signature. A candidate counts only when its comment length
 * field makes the record end exactly at end of file. That rule rejects signature bytes that happen
 * to sit inside a comment.
 */
package ziputil;

import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import hume.apk.Pair;

/**
 * Finds the ZIP End of Central Directory record.
 */
public class EocdFinder {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    /**
     * Returns the record with its comment (little-endian, position 0) and the record's file offset.
     * The record is the last one whose comment length matches the bytes that follow it.
     */
    public static Pair<ByteBuffer, Long> find(RandomAccessFile file) throws IOException, SigningBlockException {
        long fileLength = file.length();
        if (fileLength < EOCD_MIN_SIZE) {
            throw new SigningBlockException("File too short to be a ZIP: " + fileLength);
        }
        int tailLength = (int) Math.min(fileLength, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        long tailOffset = fileLength - tailLength;
        ByteBuffer tail = ByteBuffer.allocate(tailLength);
        tail.order(ByteOrder.LITTLE_ENDIAN);
        file.seek(tailOffset);
        file.readFully(tail.array(), tail.arrayOffset(), tailLength);
        for (int pos = tailLength - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) != EOCD_SIGNATURE) {
                continue;
            }
            int commentLength = tail.getShort(pos + 20) & 0xffff;
            // Example: a 100-byte file with no comment reads a 100-byte tail. The first try is pos
            // 78, and 0 == 100 - 78 - 22 accepts it at offset 78.
            if (commentLength == tailLength - pos - EOCD_MIN_SIZE) {
                ByteBuffer eocd = ByteBuffer.allocate(tailLength - pos);
                eocd.order(ByteOrder.LITTLE_ENDIAN);
                eocd.put(tail.array(), tail.arrayOffset() + pos, tailLength - pos);
                // flip sets the limit to the copied length and puts the position back at 0.
                eocd.flip();
                return Pair.of(eocd, tailOffset + pos);
            }
        }
        throw new SigningBlockException("ZIP End of Central Directory record not found");
    }
}
