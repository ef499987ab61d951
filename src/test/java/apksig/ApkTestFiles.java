package apksig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;

/** Builds the small zips and fake signing blocks the channel tests run on. */
public final class ApkTestFiles {
    public static final int V2 = 0x7109871a;
    public static final int V3 = 0xf05368c0;
    public static final int CHANNEL = 0x4d494859;

    /** A zip holding a.txt with the content, and the comment when it is not null. */
    public static File zip(File file, byte[] content, String comment) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write(content);
            out.closeEntry();
            if (comment != null) {
                out.setComment(comment);
            }
        }
        return file;
    }

    /** Inserts a signing block with the pairs (id, text, id, text, ...) before the central directory. */
    public static File sign(File file, Object... pairs) throws IOException {
        Map<Integer, ByteBuffer> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((Integer) pairs[i], ByteBuffer.wrap(((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8)));
        }
        byte[] block = ApkDigester.buildSigningBlock(map).array();
        byte[] zip = Files.readAllBytes(file.toPath());
        ByteBuffer bb = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = eocdOffset(zip);
        int cd = bb.getInt(eocd + 16);
        bb.putInt(eocd + 16, cd + block.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(zip, 0, cd);
        out.write(block);
        out.write(zip, cd, zip.length - cd);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    public static int eocdOffset(byte[] zip) {
        int i = zip.length - 22;
        while (!(zip[i] == 'P' && zip[i + 1] == 'K' && zip[i + 2] == 5 && zip[i + 3] == 6)) {
            i--;
        }
        return i;
    }

    public static void patch(File file, long pos, byte... bytes) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(pos);
            raf.write(bytes);
        }
    }

    /** Checks that the zip still opens and a.txt still reads back as the content. */
    public static void assertEntry(File file, byte[] content) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            assertArrayEquals(content, zip.getInputStream(zip.getEntry("a.txt")).readAllBytes());
        }
    }
}
