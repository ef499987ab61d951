/*
 * Covers the error handling of FileUtils and StreamUtils: writing and reading text, return values
 * on bad input, reading a stream longer than one buffer, hex encoding, and closing a stream whose
 * read fails.
 */
package io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IoUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeThenReadText() throws Exception {
        File f = new File(tmp.getRoot(), "t.txt");
        assertFalse(FileUtils.fileExists(f.getPath()));
        assertTrue(FileUtils.writeText("配置", f));
        assertTrue(FileUtils.fileExists(f.getPath()));
        // readFile returns the text followed by a newline.
        assertEquals("配置\n", FileUtils.readFile(f));
    }

    @Test
    public void fileErrorsGiveFalseOrNull() {
        assertFalse(FileUtils.fileExists(""));
        assertFalse(FileUtils.writeText(null, new File(tmp.getRoot(), "n")));
        // The parent directory does not exist and is not created, so the write returns false.
        assertFalse(FileUtils.writeBytes(new byte[]{1}, new File(tmp.getRoot(), "no/such/dir")));
        assertNull(FileUtils.readFile(new File(tmp.getRoot(), "missing")));
        assertNull(FileUtils.readFile(null));
    }

    @Test
    public void readStreamReadsPastOneBufferAndHexPadsBytes() {
        // 20000 bytes takes more than one read loop, and (byte) i wraps every 256 values, so the
        // array must come back in order.
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertArrayEquals(data, StreamUtils.readStream(new ByteArrayInputStream(data)));
        // Each byte becomes two lowercase hex digits, padded with zeros: 0 gives 00, 15 gives 0f,
        // -1 gives ff and -128 gives 80.
        assertEquals("000fff80", StreamUtils.toHex(new byte[]{0, 15, -1, -128}));
        assertEquals("", StreamUtils.toHex(null));
    }

    @Test
    public void failingStreamReadsAsNullAndIsClosed() {
        boolean[] closed = {false};
        InputStream in = new InputStream() {
            public int read() throws IOException {
                throw new IOException("x");
            }

            public void close() {
                closed[0] = true;
            }
        };
        // A read that throws makes readStream return null and close the stream.
        assertNull(StreamUtils.readStream(in));
        assertTrue(closed[0]);
    }
}
