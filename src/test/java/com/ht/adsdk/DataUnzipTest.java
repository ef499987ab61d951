/*
 * Robolectric tests of the start-up data extraction in HTMainActivity, run through AppDriver with
 * privacy consent already given. Each test sets AdConfig.storageMode before launching. It then
 * either follows the next started activity to HTTestActivity and checks the extracted files and
 * DeviceHelper's done flag, or forces a failure and checks that the activity stays with its
 * progress shown. tearDown resets the static storage mode and stops the ad refresh timer, so later
 * tests start clean.
 */
package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.ht.adsdk.core.config.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.common.DeviceHelper;

/** The game data unzip of the start (storageMode 1-4): data.zip or the OBB parts, then the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataUnzipTest.ObbDirShadow.class)
public class DataUnzipTest {

    /** Robolectric mounts no shared storage, so the OBB dir is given as a device has one. */
    @Implements(className = "android.app.ContextImpl")
    public static class ObbDirShadow {
        @Implementation
        protected File getObbDir() {
            // The folder sits in the app cache dir and is created on every call, so getObbDir
            // always returns an existing directory.
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obb");
            dir.mkdirs();
            return dir;
        }
    }

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.agreeEarlier();
        // Confirms the shadow is in effect before any test relies on the OBB dir.
        assertNotNull(driver.app.getObbDir());
    }

    @After
    public void tearDown() {
        AdConfig.storageMode = 0;
        driver.stop();
    }

    private HTMainActivity startMain(int storageMode) throws Exception {
        // storageMode is a static that the activity reads when it starts, so it must be set before
        // launch and reset in tearDown.
        AdConfig.storageMode = storageMode;
        shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (HTMainActivity) driver.launch(new Intent(driver.app, HTMainActivity.class));
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void dataZipIsExtractedThenSplashLeadsToGame() throws Exception {
        HTMainActivity main = startMain(1);
        assertEquals(HTTestActivity.class, driver.next().getClass());
        // The extracted data lands in a game folder beside files, under the app's data directory,
        // not inside files itself.
        assertEquals("level one\n", read(new File(driver.app.getFilesDir().getParentFile(), "game/level1.txt")));
        assertTrue(DeviceHelper.isUnzipDataDone(driver.app));
        // Once extraction completes, the progress container is hidden.
        assertEquals(View.GONE, main.progressContainer.getVisibility());
    }

    @Test
    public void firstStartUnzipsDataOnceAgreed() throws Exception {
        // Overrides the consent from agreeEarlier so the privacy dialog appears; the data is
        // unzipped only after the choice box is ticked and agree is clicked, in that order.
        DeviceHelper.putBoolean(driver.app, "KEY_PRIVACY", false);
        startMain(1);
        Window w = ShadowAlertDialog.getLatestAlertDialog().getWindow();
        w.findViewById(com.ht.adsdk.core.R.id.com_ht_adsdk_privacy_choice).performClick();
        w.findViewById(com.ht.adsdk.core.R.id.com_ht_adsdk_privacy_btn_agree).performClick();
        assertEquals(HTTestActivity.class, driver.next().getClass());
        assertTrue(DeviceHelper.isUnzipDataDone(driver.app));
    }

    @Test
    public void obbPartsAreJoined() throws Exception {
        startMain(4);
        assertEquals(HTTestActivity.class, driver.next().getClass());
        // Mode 4 joins the OBB parts, in order, into one main OBB file.
        assertEquals("obb-part-one;obb-part-two", read(new File(driver.app.getObbDir(), "main.1.com.ht.main.obb")));
        assertTrue(DeviceHelper.isUnzipDataDone(driver.app));
    }

    @Test
    public void failedExtractShowsErrorToastAndStays() throws Exception {
        // A directory already sitting at the OBB target path makes writing the joined file fail,
        // which forces the error path.
        assertTrue(new File(driver.app.getObbDir(), "main.1.com.ht.main.obb").mkdirs());
        HTMainActivity main = startMain(4);
        // Polled with waitFor because the toast can appear only after several turns of the main
        // looper.
        assertTrue(AppDriver.waitFor(() -> "初始化失败，请重新打开游戏".equals(ShadowToast.getTextOfLatestToast())));
        // On failure no activity is started, the done flag stays false, and the activity stays
        // open with its ProgressBar visible.
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        assertFalse(DeviceHelper.isUnzipDataDone(driver.app));
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.progressContainer.getVisibility());
        assertTrue(main.progressContainer.getChildAt(0) instanceof ProgressBar);
    }
}
