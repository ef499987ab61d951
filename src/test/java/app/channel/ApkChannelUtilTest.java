package app.channel;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipFile;

import hume.apk.ApkChannelReader;

import static apksig.ApkTestFiles.CHANNEL;
import static apksig.ApkTestFiles.V2;
import static apksig.ApkTestFiles.V3;
import static apksig.ApkTestFiles.assertEntry;
import static apksig.ApkTestFiles.patch;
import static apksig.ApkTestFiles.sign;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkChannelUtilTest {
    private static final byte[] HELLO = "hello".getBytes();
    private static final String INFO = "{\"version\":\"1.0\",\"channel_id\":\"42\"}";
    private static final String OLD = "{\"version\":\"1.0\",\"channel_id\":\"7\"}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip() throws IOException {
        return apksig.ApkTestFiles.zip(tmp.newFile(), HELLO, "c");
    }

    @Test
    public void channelTypeFollowsSignatureBlocks() throws Exception {
        assertEquals(3, ApkChannelUtil.getChannelType(sign(zip(), V2, "v2", V3, "v3")));
        assertEquals(2, ApkChannelUtil.getChannelType(sign(zip(), V2, "v2")));
        assertEquals(1, ApkChannelUtil.getChannelType(sign(zip(), 0x1234, "x")));
        assertEquals(1, ApkChannelUtil.getChannelType(zip()));
    }

    @Test
    public void writeChannelAppendsToCommentAndReadsLast() throws Exception {
        File f = zip();
        long length = f.length();
        assertTrue(ApkChannelUtil.writeChannel(f, "ch1"));
        assertTrue(ApkChannelUtil.writeChannel(f, "channel-two"));
        assertEquals("channel-two", ApkChannelUtil.readApkInfo(f));
        assertEquals(length + 11 + 8, f.length());
        try (ZipFile zip = new ZipFile(f)) {
            assertEquals("cchannel-two\u000b\u0000!MIHY!", zip.getComment());
        }
        assertEntry(f, HELLO);
    }

    @Test
    public void commentChannelNeedsMagicLengthAndRoom() throws Exception {
        File f = zip();
        ApkChannelUtil.writeChannel(f, "ch1");
        patch(f, f.length() - 1, (byte) '?');
        assertNull(ApkChannelUtil.readApkInfo(f));
        patch(f, f.length() - 1, (byte) '!');
        patch(f, f.length() - 8, (byte) 12);
        assertNull(ApkChannelUtil.readApkInfo(f));
        patch(f, f.length() - 8, (byte) 3);
        assertEquals("ch1", ApkChannelUtil.readApkInfo(f));

        char[] tooLong = new char[65530];
        Arrays.fill(tooLong, 'a');
        File g = zip();
        long length = g.length();
        assertFalse(ApkChannelUtil.writeChannel(g, new String(tooLong)));
        assertEquals(length, g.length());
    }

    @Test
    public void addChannelV2ReplacesPairInSigningBlock() throws Exception {
        File f = sign(zip(), V2, "v2sig", V3, "v3sig");
        ApkChannelUtil.writeChannel(f, "comment");
        long length = f.length();
        assertTrue(ApkChannelUtil.addChannelV2(f, OLD));
        assertTrue(ApkChannelUtil.addChannelV2(f, INFO));
        assertEquals(length + 12 + INFO.length(), f.length());
        assertEquals("42", ApkChannelUtil.readApkInfoValue(f, "channel_id"));
        assertArrayEquals(new String[]{"v2sig", "v3sig", INFO},
                ApkChannelReader.readStrings(f, new int[]{V2, V3, CHANNEL}));
        assertEntry(f, HELLO);

        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = f.getPath();
        assertEquals(INFO, ChannelReader.readChannelId(app));
    }

    @Test
    public void addChannelV1ReplacesPairInSigningBlock() throws Exception {
        File f = sign(zip(), V2, "v2sig");
        long length = f.length();
        assertTrue(ApkChannelUtil.addChannelV1(f, OLD));
        assertTrue(ApkChannelUtil.addChannelV1(f, INFO));
        assertEquals(length + 12 + INFO.length(), f.length());
        assertEquals("42", ApkChannelUtil.readApkInfoValue(f, "channel_id"));
        assertArrayEquals(new String[]{"v2sig", INFO}, ApkChannelReader.readStrings(f, new int[]{V2, CHANNEL}));
        assertEntry(f, HELLO);
    }

    @Test
    public void blockChannelNeedsV2AndInfoNeedsVersion() throws Exception {
        File plain = zip();
        long length = plain.length();
        assertFalse(ApkChannelUtil.addChannelV2(plain, INFO));
        assertFalse(ApkChannelUtil.addChannelV1(plain, INFO));
        assertEquals(length, plain.length());
        File v3 = sign(zip(), V3, "v3sig");
        assertFalse(ApkChannelUtil.addChannelV2(v3, INFO));
        assertFalse(ApkChannelUtil.addChannelV1(v3, INFO));
        assertNull(ApkChannelUtil.readApkInfo(v3));

        File f = sign(zip(), V2, "v2sig");
        assertTrue(ApkChannelUtil.addChannelV2(f, "{\"version\":\"2.0\",\"channel_id\":\"42\"}"));
        assertNull(ApkChannelUtil.readApkInfoValue(f, "channel_id"));
    }
}
