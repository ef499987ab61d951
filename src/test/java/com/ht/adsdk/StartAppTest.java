/*
 * Runs the real start of the app through AppDriver: first the launcher, then HTMainActivity, then
 * the game screen. Each step is printed with the log lines the driver reports. The first test goes
 * through the privacy dialog and checks the ad loaders AdManager holds once the game screen is up.
 * The second test stores consent beforehand, so no dialog appears and the splash ad runs in
 * landscape. NAME_ASCENDING orders the tests by name, so the first-start test runs before the
 * second-start one. Each test makes its own driver, and tearDown stops it.
 */
package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;

import com.ht.adsdk.core.R;
import com.ht.adsdk.core.music.MusicManager;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ad.app.LaunchActivity;
import app.common.DeviceHelper;
import app.sylefen.AdManager;
import loaders.ExpressAdLoader;

/**
 * Starts the app as Android would (the manifest's Application, then the launcher) and walks the
 * first start to the game screen, printing each screen and what the log says.
 * Run alone: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAppTest {
    /**
     * Each test creates this driver before using screen, and tearDown stops it afterwards.
     */
    private AppDriver driver;

    /**
     * Prints a heading for the activity, then whatever driver.newLog returns, so each screen's
     * output follows its heading.
     */
    private void screen(Activity a, String what) {
        System.out.println("== " + a.getClass().getName() + ": " + what);
        System.out.print(driver.newLog());
    }

    @Test
    public void firstStartReachesGameScreenWithAds() throws Exception {
        driver = new AppDriver();
        Activity launcher = driver.start();
        assertTrue(launcher instanceof LaunchActivity);
        // The launcher hands over to the next activity and is already finishing by the time start
        // returns.
        assertTrue(launcher.isFinishing());
        screen(launcher, "launcher, hands over and finishes");

        Activity main = driver.next();
        assertTrue(main instanceof HTMainActivity);
        // The latest AlertDialog is taken to be the privacy prompt, since it is the only dialog
        // this flow opens.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        screen(main, "privacy dialog shown");

        Window w = privacy.getWindow();
        // The choice box is ticked before the agree button is pressed, so this run covers agreeing
        // with the box ticked.
        w.findViewById(R.id.com_ht_adsdk_privacy_choice).performClick();
        w.findViewById(R.id.com_ht_adsdk_privacy_btn_agree).performClick();
        assertFalse(privacy.isShowing());
        // Agreeing stores consent under KEY_PRIVACY, which the second test sets directly to skip
        // the dialog.
        assertTrue(DeviceHelper.getBoolean(main, "KEY_PRIVACY", false));
        driver.awaitStart();
        screen(main, "agreed (box ticked); SDK init, channel, config (no server), splash, hand-over");

        Activity game = driver.next();
        assertTrue(main.isFinishing());
        assertEquals(HTTestActivity.class, game.getClass());
        // The game screen's music binding arrives asynchronously, so the test waits for the binder
        // before checking the ads.
        AppDriver.waitFor(() -> MusicManager.getInstance().binder != null);
        AdManager ads = AdManager.getInstance();
        assertTrue(ads.getSplashAd() instanceof ExpressAdLoader);
        assertNotNull(ads.getInterstitialAd());
        assertNotNull(ads.getDrawAd());
        assertNotNull(game.findViewById(com.ht.adsdk.R.id.com_ht_adsdk_btn_privacy));
        // The splash loader is checked as ready only after a wait, because its load finishes
        // asynchronously.
        assertTrue(AppDriver.waitFor(() -> ads.getSplashAd().isReady()));
        screen(game, "game screen, ads set up (reward video preloaded, privacy button shown)");
    }

    @Test
    @Config(qualifiers = "land")
    public void secondStartSkipsPrivacyAndShowsSplashAdInLandscape() throws Exception {
        driver = new AppDriver();
        // Consent is written to the app's preferences before start, so HTMainActivity finds it
        // already there.
        DeviceHelper.putBoolean(driver.app, "KEY_PRIVACY", true);
        screen(driver.start(), "launcher (consent stored)");
        HTMainActivity main = (HTMainActivity) driver.next();
        // No dialog was shown at all in this test, so the latest dialog is null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppDriver.waitFor(() -> main.splashContainer.getChildCount() > 0));
        screen(main, "no privacy dialog; splash ad shown in the container");
        // 6 s covers the splash's full run; SplashAdTest shows it is finishing by that point.
        AppDriver.idleFor(6000);
        driver.awaitStart();
        screen(main, "splash ad dismissed, hand-over");
        Activity game = driver.next();
        assertEquals(HTTestActivity.class, game.getClass());
        screen(game, "game screen");
    }

    @After
    public void tearDown() {
        driver.stop();
    }
}
