/*
 * Robolectric tests of the in-game ad and music behaviour once HTTestActivity, the game screen, is
 * launched through AppDriver. Each test gets a fresh driver with consent given and a scene config
 * for scenes 3, 7 and 0. It then triggers scenes, bridge calls or lifecycle steps, and checks the
 * shared AdManager, HTMonitor's static counters, the logged messages and the dialogs and views
 * shown. Ads are closed by clicking their close buttons, and time is moved on with idleFor on the
 * main looper.
 */
package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.ht.adsdk.compat.HTApplovinCompact;
import com.ht.adsdk.compat.HTGoogleCompact;
import com.ht.adsdk.core.config.AdSettings;
import com.ht.adsdk.core.config.AdUnitIdConfig;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.core.music.MusicManager;
import com.ht.adsdk.core.view.GameRewardDialog;
import com.ht.adsdk.ya.Ads;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ad.freshness.FreshnessChecker;
import app.ads.listener.AdActivityCallbacks;
import app.ads.listener.RewardListener;
import app.sylefen.AdManager;
import loaders.ExpressAdLoader;
import loaders.NativeAdLoader;
import loaders.VideoAdLoader;

/** The in-game jobs: set-up on the game screen, scene ads, rewards, refresh, test screen, music, exit. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private AppDriver driver;
    /**
     * Both refer to shared process-wide objects, not copies made for each test.
     */
    private final AdManager ads = AdManager.getInstance();
    private final AdUnitIdConfig cfg = AdSettings.unitConfig;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.agreeEarlier();
        // Scene 0 is the one the refresh timer fires, and 7 is the scene the full-video bridge
        // switches to, as the later assertions show.
        cfg.sceneConfig = new JSONObject("{\"3\":2,\"7\":1,\"0\":4}");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void startGame() throws Exception {
        game = driver.launch(new Intent(driver.app, HTTestActivity.class));
    }

    /**
     * Scans the whole log, not only new lines, so a match can come from earlier in the same test
     * unless the log was cleared.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameScreenSetsUpAdsLoginOaidMusicAndAutoAd() throws Exception {
        // Auto express is switched on with a 1 s delay: the splash-slot ad shows about a second
        // after it is ready and counts as one active ad.
        cfg.autoExpressSwitch = 1;
        cfg.autoExpressDelay = 1;
        startGame();
        assertTrue(ads.getSplashAd() instanceof ExpressAdLoader);
        assertTrue(ads.getBannerAd() instanceof VideoAdLoader);
        assertTrue(ads.getNativeAd2() instanceof NativeAdLoader);
        View privacy = game.findViewById(com.ht.adsdk.R.id.com_ht_adsdk_btn_privacy);
        assertEquals("隐私", ((TextView) privacy).getText().toString());
        privacy.performClick();
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getWindow()
                .findViewById(com.ht.adsdk.core.R.id.com_ht_adsdk_privacy_btn_close).getVisibility());
        // A non-zero uid in the game center's account prefs shows that login ran when the game
        // screen opened.
        assertNotEquals(0, game.getSharedPreferences("mi_gamecenter_account", Context.MODE_PRIVATE).getLong("uid", 0));
        assertTrue(AppDriver.waitFor(() -> logged("oaid fetched")));
        assertEquals(0, HTMonitor.activeAdCount.get());
        // The auto ad waits until the loader is ready, and idleFor then passes the one-second
        // delay.
        AppDriver.waitFor(() -> ads.getSplashAd().isReady());
        AppDriver.idleFor(1000);
        assertTrue(ads.getSplashAd().isShowing());
        assertEquals(1, HTMonitor.activeAdCount.get());
        // Music starts only after a delay, so 5 s are idled before checking that it plays.
        AppDriver.idleFor(5000);
        assertTrue(MusicManager.getInstance().binder.isPlaying());
    }

    @Test
    public void scenesShowTheirSlotAdsAndChains() throws Exception {
        startGame();
        // Scene 3 opens an interstitial. After each close the count is still 1, because another ad
        // of the chain takes its place; idling 6 s lets the next close button appear.
        Ads.triggerScene("3");
        AppDriver.idle();
        assertEquals(1, HTMonitor.activeAdCount.get());
        assertTrue(ads.getInterstitialAd().isLoaded());
        assertEquals(1, AppDriver.closeAds(game));
        assertEquals(1, HTMonitor.activeAdCount.get());
        AppDriver.idleFor(6000);
        assertEquals(1, AppDriver.closeAds(game));
        assertEquals(1, HTMonitor.activeAdCount.get());
        // The full-video bridge switches the current scene to 7 and adds a second active ad on
        // top, and closing all ads brings the count to 0.
        HTGoogleCompact.showFullVideo();
        AppDriver.idle();
        assertEquals("7", Ads.getCurrScene());
        assertEquals(2, HTMonitor.activeAdCount.get());
        AppDriver.idleFor(6000);
        AppDriver.closeAds(game);
        assertEquals(0, HTMonitor.activeAdCount.get());
    }

    @Test
    public void reviewModeShowsRandomAdOnScenes4And6OncePerGuardTime() throws Exception {
        startGame();
        // In review mode scene 5 shows nothing, scene 4 shows one ad, and scene 6 straight after
        // is blocked until FreshnessChecker's last primary time is old enough.
        AdSettings.reviewing = true;
        Ads.triggerScene("5");
        AppDriver.idleFor(500);
        assertEquals(0, HTMonitor.activeAdCount.get());
        Ads.triggerScene("4");
        AppDriver.idleFor(500);
        assertEquals(1, HTMonitor.activeAdCount.get());
        AppDriver.idleFor(6000);
        AppDriver.closeAds(game);
        assertEquals(0, HTMonitor.activeAdCount.get());
        Ads.triggerScene("6");
        AppDriver.idleFor(500);
        assertEquals(0, HTMonitor.activeAdCount.get());
        FreshnessChecker.lastPrimaryTime -= 31000; // the guard time has passed
        Ads.triggerScene("6");
        AppDriver.idleFor(500);
        assertEquals(1, HTMonitor.activeAdCount.get());
    }

    @Test
    public void rewardVideoRewardsOrFailsTheBridges() throws Exception {
        startGame();
        // The reward bridge shows the splash-slot ad; after 16 s of watching, closing it logs a
        // reward for tag 1.
        HTApplovinCompact.showRewardVideo("gold");
        AppDriver.waitFor(() -> ads.getSplashAd().isShowing());
        AppDriver.idleFor(16000);
        AppDriver.closeAds(game);
        assertTrue(logged("reward, tag=1"));

        HTGoogleCompact.showRewardVideo();
        AppDriver.waitFor(() -> ads.getSplashAd().isShowing());
        // Closing through the loader right after it shows, before the watch time has passed, logs
        // a failure for tag 8 and leaves no active ad.
        ads.getSplashAd().close();
        AppDriver.idle();
        assertTrue(logged("failure, tag=8"));
        assertEquals(0, HTMonitor.activeAdCount.get());

        // The reward dialog holds one claim button. Clicking it detaches the dialog's root and
        // starts the same reward flow, which ends in a reward for tag 8.
        GameRewardDialog.show(game, "claim 10 gold", 8);
        AppDriver.idle();
        View claim = game.getWindow().getDecorView().findViewById(com.ht.adsdk.core.AdResources.IdRes.btn_claim);
        ArrayList<View> words = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(words, "领取", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, words.size());
        claim.performClick();
        assertNull(claim.getParent().getParent());
        AppDriver.waitFor(() -> ads.getSplashAd().isShowing());
        AppDriver.idleFor(16000);
        AppDriver.closeAds(game);
        assertTrue(logged("reward, tag=8"));

        // An express loader with an empty unit id replaces the reward ad, so the bridge fails
        // straight away with tag 8. The log is cleared first so the match is a new one.
        ads.expressAd = new ExpressAdLoader(game, "", new RewardListener());
        ShadowLog.clear();
        HTGoogleCompact.showRewardVideo();
        AppDriver.idle();
        assertTrue(logged("failure, tag=8"));
    }

    @Test
    public void timerRefreshesBannerAndNativeAndFiresTimedScene() throws Exception {
        cfg.refreshInterval = 10;
        cfg.nativeRefreshInterval = 5;
        startGame();
        Timer first = ads.refreshTimer;
        startGame(); // a second game screen: the first timer is cancelled, not left running
        // Scheduling on a cancelled Timer throws IllegalStateException, which is how the test
        // confirms that the first timer was stopped.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() { public void run() { } }, 0));
        ads.cancelRefreshTimer();
        // With the timer stopped, configReady set and the tick count reset, each refreshAds call
        // by hand is one predictable tick.
        HTMonitor.configReady = true;
        HTMonitor.tickCount = 0;
        ads.refreshAds();
        AppDriver.idle();
        // First tick: the native ad refreshes, the banner does not yet, and timed scene 0 fires
        // with one active ad. On the second tick the banner shows too, and the count stays 1.
        assertTrue(ads.getNativeAd2().isShowing());
        assertFalse(ads.getBannerAd().isShowing());
        assertEquals("0", Ads.getCurrScene());
        assertEquals(1, HTMonitor.activeAdCount.get());
        ads.refreshAds();
        AppDriver.idle();
        assertTrue(ads.getBannerAd().isShowing());
        assertEquals(1, HTMonitor.activeAdCount.get());
        cfg.refreshInterval = 3;
        cfg.nativeRefreshInterval = 0; // under one 5 s tick: refreshed on every tick
        ads.refreshAds();
    }

    @Test
    public void testScreenButtonsShowTheirAds() throws Exception {
        startGame();
        // After all four test-screen buttons are clicked, three ads are counted active, with the
        // splash slot and the native slot both showing.
        int[] buttons = {ResourceIds.IdIds.btn_reward_video, ResourceIds.IdIds.btn_full_video, ResourceIds.IdIds.btn_insert, ResourceIds.IdIds.btn_xxl};
        for (int id : buttons) {
            game.findViewById(id).performClick();
            AppDriver.idle();
        }
        assertTrue(ads.getSplashAd().isShowing());
        assertEquals(3, HTMonitor.activeAdCount.get());
        assertTrue(ads.getNativeAd2().isShowing());
    }

    @Test
    public void musicPlaysPausesResumesWithTheGameAndIsReleased() throws Exception {
        // This is the player the service made before the game opened; it must reach END, which
        // shows it was released once the game's music began.
        MediaPlayer created = driver.music.mMediaPlayer;
        startGame();
        AppDriver.idleFor(5000);
        MusicManager music = MusicManager.getInstance();
        assertTrue(music.binder.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created).getState());
        driver.current.pause();
        assertFalse(music.binder.isPlaying());
        driver.current.resume();
        assertTrue(music.binder.isPlaying());
        // Destroying the game screen releases the service's current player and unbinds the
        // MusicManager connection.
        driver.current.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(driver.music.mMediaPlayer).getState());
        assertTrue(shadowOf(driver.app).getUnboundServiceConnections().contains(music.connection));
    }

    @Test
    public void gameScreenOpenedAgainInTheSameProcessPlaysItsMusic() throws Exception {
        startGame();
        driver.current.pause().stop().destroy();
        // Set on the ended player before the reopen: a silent shadow would leave END on its resume.
        shadowOf(driver.music.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        startGame();
        AppDriver.idleFor(5000);
        // Reopening in the same process must play again, even though the previous player was
        // released.
        assertTrue(MusicManager.getInstance().binder.isPlaying());
    }

    @Test
    public void musicReleasedBeforeItsDelayedStartPlaysNothing() throws Exception {
        startGame();
        // The screen is destroyed within the music delay, so after 6 s no play start is logged.
        driver.current.pause().stop().destroy();
        AppDriver.idleFor(6000);
        assertFalse(logged("start play music"));
    }

    @Test
    public void exitDialogEndsTheProcessOnlyOnConfirm() throws Exception {
        startGame();
        // Cleared so that wasKilled reflects only this test.
        ShadowProcess.clearKilledProcesses();
        // canShow brings up the exit dialog; the negative button leaves the process alive, and
        // only the positive one kills it.
        ads.canShow(game);
        AppDriver.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ads.canShow(game);
        AppDriver.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void coldStartFromBackgroundOpensSplashOverTheGame() throws Exception {
        startGame();
        List<String> calls = new ArrayList<>();
        // Records the callback order: on the return, destroy comes before resume.
        ads.adCallback = new AdActivityCallbacks() {
            @Override public void onActivityResume(Activity activity) { calls.add("resume"); }
            @Override public void onActivityDestroy(Activity activity) { calls.add("destroy"); }
        };
        // With splashMode 2 and backgroundTime moved 11 s back, the restart starts
        // HTSplashActivity, while merely stopping the screen starts nothing.
        cfg.splashMode = 2;
        driver.current.pause().stop();
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        HTMonitor.backgroundTime -= 11000; // back after 11 s in the background
        driver.current.restart().resume();
        Intent splash = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(HTSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Arrays.asList("destroy", "resume"), calls);
    }
}
