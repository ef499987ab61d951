/*
 * Robolectric tests of the small helpers in app.util: CollectionUtils' null-tolerant size,
 * emptiness and indexed lookups over lists, arrays, maps and org.json types; the format of
 * HashUtils.md5; and FileUtils' creation of folders in internal and external storage, gated by the
 * write-storage permission.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void collectionUtilsTreatNullAsEmpty() throws Exception {
        List<String> list = Arrays.asList("a", "b");
        assertEquals(2, CollectionUtils.sizeOf(list));
        // The casts pick the overload, and a null of each kind counts as size 0 instead of
        // throwing.
        assertEquals(0, CollectionUtils.sizeOf((List) null));
        assertEquals(0, CollectionUtils.sizeOf((JSONArray) null));
        // A JSONObject counts its keys, here one.
        assertEquals(1, CollectionUtils.sizeOf(new JSONObject("{\"k\":1}")));
        assertTrue(CollectionUtils.isEmpty(Collections.emptyMap()) && CollectionUtils.isEmpty((Object[]) null));
        assertTrue(CollectionUtils.isNotEmpty(new JSONArray("[1]")) && !CollectionUtils.isNotEmpty((JSONObject) null));
        assertEquals("b", CollectionUtils.getOrNull(list, 1));
        // Indexes outside 0..size-1 on either side give null rather than an exception, and the
        // same holds for arrays and for a null list.
        assertNull(CollectionUtils.getOrNull(list, 2));
        assertNull(CollectionUtils.getOrNull(list, -1));
        assertNull(CollectionUtils.getOrNull(new String[]{"a"}, 1));
        assertNull(CollectionUtils.getOrNull((List<String>) null, 0));
        assertEquals("v", CollectionUtils.getOrNull(Collections.singletonMap("k", "v"), "k"));
        assertTrue(CollectionUtils.nullToEmptyList(null).isEmpty());
    }

    @Test
    public void md5IsLowerHexOf32Chars() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
        // This digest begins with two zero digits, so it checks that leading zeros of each byte
        // are kept and the result stays 32 characters long.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", HashUtils.md5("363"));
        // A null input still gives a full digest instead of throwing.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.md5((String) null));
    }

    @Test
    public void fileUtilsMakeFoldersAndCheckPermission() {
        Application app = RuntimeEnvironment.getApplication();
        File f = FileUtils.getFilesSubFile(app, "cfg", "a.json");
        assertEquals(new File(new File(app.getFilesDir(), "cfg"), "a.json").getAbsolutePath(), f.getAbsolutePath());
        // getFilesSubFile creates the parent folder as a side effect, not just the path.
        assertTrue(f.getParentFile().isDirectory());

        ShadowEnvironment.setIsExternalStorageEmulated(true);
        // Without the WRITE_EXTERNAL_STORAGE grant, hasPermission is false and getExternalFile
        // returns null instead of a path.
        assertFalse(FileUtils.hasPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertNull(FileUtils.getExternalFile(app, "ext", "b"));
        // After the grant, the same call resolves the folder and name under the external storage
        // root and creates the folder.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File ext = FileUtils.getExternalFile(app, "ext", "b");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ext/b").getAbsolutePath(), ext.getAbsolutePath());
        assertTrue(ext.getParentFile().isDirectory());
    }
}
