/*
 * Robolectric tests of ChannelUtils: the channel id read from the app's own APK through
 * ApkChannelUtil, its in-memory cache, and the id and personalized flag kept in shared
 * preferences.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.channel.ApkChannelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both statics outlive a single test in the same JVM, so clearing them makes the next call
        // read the APK again and reopen the preferences.
        ChannelUtils.channelCache = null;
        ChannelUtils.prefs = null;
    }

    /**
     * Builds a minimal one-entry zip and points the application's sourceDir at it, so that
     * loadChannelId reads this file as the app's own APK.
     */
    private File apk() throws Exception {
        File f = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("hello".getBytes());
        }
        app.getApplicationInfo().sourceDir = f.getPath();
        return f;
    }

    @Test
    public void loadChannelIdReadsOwnApkOnceAndCachesIt() throws Exception {
        File f = apk();
        ApkChannelUtil.writeChannel(f, "ch-42");
        assertEquals("ch-42", ChannelUtils.loadChannelId(app));
        // Rewriting the channel after the first read must not change the result, because the first
        // value found is cached.
        ApkChannelUtil.writeChannel(f, "other");
        assertEquals("ch-42", ChannelUtils.loadChannelId(app));
    }

    @Test
    public void missingChannelIsNotCached() throws Exception {
        File f = apk();
        // With no channel written the result is null, and the next assertion shows that null was
        // not cached, so a later write is still picked up.
        assertNull(ChannelUtils.loadChannelId(app));
        ApkChannelUtil.writeChannel(f, "late");
        assertEquals("late", ChannelUtils.loadChannelId(app));
    }

    @Test
    public void channelIdAndPersonalizedAreKeptInPrefs() {
        assertEquals("", ChannelUtils.getChannelId(app));
        ChannelUtils.setChannelId(app, "c1");
        // isPersonalized is already true here, before any setPersonalized call.
        assertTrue(ChannelUtils.isPersonalized(app));
        ChannelUtils.setPersonalized(app, false);
        // Dropping the preferences handle makes the next reads reopen the stored file, which
        // proves the values were persisted and not only held in memory.
        ChannelUtils.prefs = null;
        assertEquals("c1", ChannelUtils.getChannelId(app));
        assertFalse(ChannelUtils.isPersonalized(app));
        // The id is stored under the key channel_id in the CHANNEL_ID_FILE_NAME preferences file.
        assertEquals("c1", app.getSharedPreferences(ChannelUtils.CHANNEL_ID_FILE_NAME, 0).getString("channel_id", null));
    }
}
