/*
 * Checks the splash screen in landscape with a fresh ad unit config for each test. The open helper
 * builds HTSplashActivity through setup and then idles the app. The tests then assert three
 * things: that the container holds the ad view, that a log line under the MobclickAgent tag
 * reports the splash show, and that simulated time, the skip control or a load error each bring
 * the activity to finishing.
 */
package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ht.adsdk.core.config.AdSettings;
import com.ht.adsdk.core.config.AdUnitIdConfig;
import com.ht.adsdk.core.constants.AdEnums;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The landscape splash: the ad in the container, and show, skip, dismiss or error each end the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "land")
public class SplashAdTest {

    @Before
    public void setUp() {
        // A new AdUnitIdConfig for each test keeps the empty ID set by the error test from
        // reaching the other test.
        AdSettings.unitConfig = new AdUnitIdConfig();
        AdSettings.unitConfig.splashAdId = "demo-splash";
    }

    private HTSplashActivity open() {
        HTSplashActivity splash = Robolectric.buildActivity(HTSplashActivity.class).setup().get();
        AppDriver.idle();
        return splash;
    }

    @Test
    public void splashAdShowsThenDismissesOrIsSkipped() {
        HTSplashActivity splash = open();
        assertEquals(1, splash.splashContainer.getChildCount());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            // Any log line naming both SPLASH and SHOW counts, so the assertion holds no matter
            // how many other lines the tag has.
            reported |= item.msg.contains("SPLASH") && item.msg.contains("SHOW");
        }
        assertTrue(reported);
        assertEquals("SHOW", AdEnums.AdEvent.getPhraseByCode("EVENT_AD_SHOW"));
        // The splash outlives 5 s of simulated time but is finishing by 6 s, which pins its end
        // inside that second.
        AppDriver.idleFor(5000);
        assertFalse(splash.isFinishing());
        AppDriver.idleFor(1000);
        assertTrue(splash.isFinishing());

        HTSplashActivity skipped = open();
        ViewGroup ad = (ViewGroup) skipped.splashContainer.getChildAt(0);
        // The ad view's child at index 1 is the control whose click ends the splash early.
        ad.getChildAt(1).performClick();
        AppDriver.idleFor(1000);
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void splashAdErrorLeadsOn() {
        // An empty unit ID makes the load fail, so nothing is added and the splash still ends
        // within 4 s.
        AdSettings.unitConfig.splashAdId = "";
        HTSplashActivity splash = open();
        assertEquals(0, splash.splashContainer.getChildCount());
        AppDriver.idleFor(4000);
        assertTrue(splash.isFinishing());
    }
}
