/*
 * Tests ApkDigester.computeDigest on zips built by ApkTestFiles with fake signing blocks. The
 * digest is expected to be null when no channel pair exists or the file is missing. After a
 * channel is added by either ApkChannelUtil method, it should equal the SHA-256 of the file before
 * the addition. Malformed layouts and blocks without a V3 pair must throw SigningBlockException. A
 * handle count over /proc/self/fd checks that every call releases the file, including the call
 * that throws.
 */
package apksig;

import android.app.Application;

import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Random;

import app.channel.ApkChannelUtil;

import static apksig.ApkTestFiles.CHANNEL;
import static apksig.ApkTestFiles.V2;
import static apksig.ApkTestFiles.V3;
import static apksig.ApkTestFiles.patch;
import static apksig.ApkTestFiles.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkDigesterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File signed(byte[] content, Object... pairs) throws IOException {
        // Builds a zip holding a.txt with the content and no comment, then inserts the given
        // id/text pairs as a signing block before the central directory.
        return sign(ApkTestFiles.zip(tmp.newFile(), content, null), pairs);
    }

    @Test
    public void digestLeavesOutChannelPair() throws Exception {
        byte[] content = new byte[20000];
        // The fixed seed makes the 20000 bytes identical on every run.
        new Random(1).nextBytes(content);
        File f = signed(content, V2, "v2sig", V3, "v3sig");
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f.toPath()));
        // Hex of the whole-file SHA-256 taken before any channel is added; %064x keeps leading
        // zeros.
        String before = String.format("%064x", new BigInteger(1, sha));
        assertNull(ApkDigester.computeDigest(f.getPath(), "SHA-256"));

        assertTrue(ApkChannelUtil.addChannelV2(f, "{\"version\":\"1.0\",\"channel_id\":\"42\"}"));
        // The file now carries a channel pair, yet its digest matches the pre-channel hash; the
        // same must hold after addChannelV1.
        assertEquals(before, ApkDigester.computeDigest(f.getPath(), "SHA-256"));
        assertTrue(ApkChannelUtil.addChannelV1(f, "{\"version\":\"1.0\",\"channel_id\":\"4242\"}"));
        assertEquals(before, ApkDigester.computeDigest(f.getPath(), "SHA-256"));
        assertNull(ApkDigester.computeDigest(new File(tmp.getRoot(), "none.apk").getPath(), "SHA-256"));
    }

    @Test
    public void malformedLayoutsAreRejected() throws Exception {
        byte[] hello = "hello".getBytes();
        // A zip with no signing block at all must be rejected too.
        assertRejected(ApkTestFiles.zip(tmp.newFile(), hello, null));
        String[] cases = {"magic", "header size", "cd size", "zip64", "pair length"};
        for (String name : cases) {
            File f = signed(hello, V2, "v2sig", V3, "v3sig", CHANNEL, "ch");
            // Each case starts from a fresh valid file, confirmed readable before it is damaged.
            assertNotNull(ApkDigester.computeDigest(f.getPath(), "SHA-256"));
            assertEquals("ch", ApkChannelUtil.readApkInfo(f));
            ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = ApkTestFiles.eocdOffset(bb.array());
            int cd = bb.getInt(eocd + 16);
            // The central directory offset is the EOCD field at +16. The block's 8-byte size sits
            // 24 bytes before the directory and excludes the leading size field, so the block
            // starts at cd - 8 - size.
            int block = cd - 8 - (int) bb.getLong(cd - 24);
            switch (name) {
                // Overwrites the last byte of the 16-byte magic that ends right before the central
                // directory.
                case "magic": patch(f, cd - 1, (byte) '3'); break;
                // Raises the leading size field by 8 so it no longer matches the trailing one.
                case "header size": patch(f, block, (byte) (bb.get(block) + 8)); break;
                // Bumps the EOCD central-directory-size field at +12 by 1.
                case "cd size": patch(f, eocd + 12, (byte) (bb.get(eocd + 12) + 1)); break;
                // Writes the ZIP64 EOCD locator signature 20 bytes before the EOCD, where such a
                // locator would sit.
                case "zip64": patch(f, eocd - 20, (byte) 'P', (byte) 'K', (byte) 6, (byte) 7); break;
                // block+15 is the high byte of the first pair's little-endian 8-byte length (bytes
                // 8 to 15), so 0x7f makes that length enormous.
                default: patch(f, block + 15, (byte) 0x7f); break;
            }
            assertRejected(f);
        }
        try {
            ApkDigester.computeDigest(signed(hello, V2, "v2sig", CHANNEL, "ch").getPath(), "SHA-256");
            fail("no V3 block");
        } catch (SigningBlockException expected) {
        }
    }

    @Test
    public void digestClosesTheApk() throws Exception {
        byte[] hello = "hello".getBytes();
        File none = signed(hello, V2, "v2sig", V3, "v3sig");
        File found = signed(hello, V2, "v2sig", V3, "v3sig", CHANNEL, "ch");
        File bad = signed(hello, V2, "v2sig", CHANNEL, "ch");
        assertNull(ApkDigester.computeDigest(none.getPath(), "SHA-256"));
        assertNotNull(ApkDigester.computeDigest(found.getPath(), "SHA-256"));
        try {
            ApkDigester.computeDigest(bad.getPath(), "SHA-256");
            fail("no V3 block");
        } catch (SigningBlockException expected) {
        }
        // Counted after all three calls, including the one that threw, so any descriptor left open
        // shows up as a nonzero total.
        assertEquals(0, handles(none) + handles(found) + handles(bad));
    }

    /** Counts this process's open file handles on f (Linux). */
    private static int handles(File f) throws IOException {
        int n = 0;
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // A descriptor that closes between listing and reading its link throws and is
                    // skipped.
                    n += Files.readSymbolicLink(fd).toString().equals(f.getCanonicalPath()) ? 1 : 0;
                } catch (IOException gone) {
                }
            }
        }
        return n;
    }

    private static void assertRejected(File f) throws Exception {
        try {
            ApkDigester.computeDigest(f.getPath(), "SHA-256");
            fail("accepted " + f);
        } catch (SigningBlockException expected) {
        }
        // A rejected file must also read as channel type 1 with no channel info.
        assertEquals(1, ApkChannelUtil.getChannelType(f));
        assertNull(ApkChannelUtil.readApkInfo(f));
    }
}
