/*
 * Checks how HumeChannelInfo reads channel data from the app's own APK. Test files are built with
 * ApkTestFiles, either signed with V2 blocks that carry key and value pairs or written with
 * ApkChannelUtil.writeChannel. The app helper resets HumeChannelInfo's static cache and points the
 * application's sourceDir at the file, so every read goes to that file.
 */
package hume.apk;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import apksig.ApkTestFiles;
import app.channel.ApkChannelUtil;

import static apksig.ApkTestFiles.V2;
import static apksig.ApkTestFiles.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HumeChannelInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip() throws IOException {
        // A small zip holding the bytes of "hello" is written into a new temporary file.
        return ApkTestFiles.zip(tmp.newFile(), "hello".getBytes(), null);
    }

    /** The app's own APK is the file; the cached channel data is dropped. */
    private static Context app(File apk) {
        HumeChannelInfo.initialized = false;
        // Without this reset, a value cached from an earlier file would be returned instead of
        // reading the new one.
        HumeChannelInfo.cache = new String[3];
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = apk.getPath();
        return app;
    }

    @Test
    public void readsChannelIdAndExtrasFromPairs() throws Exception {
        Context ctx = app(sign(zip(), V2, "v2sig", HumeChannelInfo.KEY_CHANNEL, "{\"hume_channel_id\":\"7\"}",
                HumeChannelInfo.KEY_FALLBACK, "fb", HumeChannelInfo.KEY_EXTRA, "xx{\"k\":\"v\"}xx"));
        // The channel ID is the hume_channel_id field from the JSON in the KEY_CHANNEL pair.
        // getChannel returns that JSON unchanged.
        assertEquals("7", HumeChannelInfo.getChannelId(ctx));
        assertEquals("{\"hume_channel_id\":\"7\"}", HumeChannelInfo.getChannel(ctx));
        // The extras value has text around its JSON object, and only the object {"k":"v"} is
        // returned as the map.
        assertEquals(Collections.singletonMap("k", "v"), HumeChannelInfo.getExtras(ctx));
    }

    @Test
    public void fallsBackToFallbackPairThenComment() throws Exception {
        Context ctx = app(sign(zip(), V2, "v2sig", HumeChannelInfo.KEY_FALLBACK, "fb", HumeChannelInfo.KEY_EXTRA, "{}"));
        // Without a KEY_CHANNEL pair, the fallback pair's value "fb" becomes the channel. It has
        // no hume_channel_id, so the ID is the empty string.
        assertEquals("fb", HumeChannelInfo.getChannel(ctx));
        assertEquals("", HumeChannelInfo.getChannelId(ctx));
        assertTrue(HumeChannelInfo.getExtras(ctx).isEmpty());

        File v1 = zip();
        // This zip carries no signing pairs, so the channel must come from the data writeChannel
        // adds to the file itself.
        ApkChannelUtil.writeChannel(v1, "{\"hume_channel_id\":\"9\"}");
        ctx = app(v1);
        assertEquals("{\"hume_channel_id\":\"9\"}", HumeChannelInfo.getChannel(ctx));
        assertEquals("9", HumeChannelInfo.getChannelId(ctx));
    }
}
