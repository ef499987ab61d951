package ziputil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Fields of the ZIP End of Central Directory record; the record buffers are little-endian.
 */
public class ZipUtils {
    private static final int ZIP64_LOCATOR_SIGNATURE = 0x07064b50;
    private static final int ZIP64_LOCATOR_SIZE = 20;
    private static final int CD_SIZE_OFFSET = 12;
    private static final int CD_OFFSET_OFFSET = 16;

    /**
     * True when a ZIP64 End of Central Directory locator sits right before the record.
     */
    public static boolean isZip64(RandomAccessFile file, long eocdOffset) throws IOException {
        if (eocdOffset < ZIP64_LOCATOR_SIZE) {
            return false;
        }
        file.seek(eocdOffset - ZIP64_LOCATOR_SIZE);
        return Integer.reverseBytes(file.readInt()) == ZIP64_LOCATOR_SIGNATURE;
    }

    public static long getCdOffset(ByteBuffer eocd) {
        return eocd.getInt(eocd.position() + CD_OFFSET_OFFSET) & 0xffffffffL;
    }

    public static long getCdSize(ByteBuffer eocd) {
        return eocd.getInt(eocd.position() + CD_SIZE_OFFSET) & 0xffffffffL;
    }

    public static void setCentralDirOffset(ByteBuffer eocd, long offset) {
        eocd.putInt(eocd.position() + CD_OFFSET_OFFSET, (int) offset);
    }
}
