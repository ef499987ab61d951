package com.ht.adsdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdSettings;
import com.ht.adsdk.core.music.MusicManager;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.core.music.HTMusicPlayService;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import ad.freshness.FreshnessChecker;
import api.callback.HttpClient;
import app.common.DeviceHelper;
import app.common.SdkState;
import app.sylefen.AdManager;

/** Runs the app as Android would under Robolectric: follows started activities, waits on the main looper. */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<? extends Activity> current;
    public HTMusicPlayService music;
    private int logSeen;

    /** Fresh process state, the music service bindable, the config API on a closed local port. */
    public AppDriver() throws Exception {
        DeviceHelper.preferences = null;
        AdConfig.load(app); // the Application read the prefs of an earlier test through the static
        SdkState.launched = false;
        AdSettings.loginDisabled = false;
        FreshnessChecker.lastPrimaryTime = 0;
        MusicManager.instance = null;
        HTMonitor.tickCount = 0;
        HTMonitor.sceneType = 0;
        HTMonitor.startedCount.set(0);
        HTMonitor.activeAdCount.set(0);
        HTMonitor.configReady = false;
        HTMonitor.backgroundTime = 0;
        HttpClient.INSTANCE = new HttpClient();
        try (ServerSocket s = new ServerSocket(0)) {
            AdConfig.apiHost = "127.0.0.1:" + s.getLocalPort();
        }
        music = Robolectric.buildService(HTMusicPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HTMusicPlayService.class), music.onBind(null));
        Uri music = Uri.fromFile(new File(app.getFilesDir(), "music/bgmusic.ogg"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, music), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    public Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return current.get();
    }

    /** Launches the app's launcher activity. */
    public Activity start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(launcher);
    }

    /** Waits (at most 10 s) for the showing activity to start another one, then launches it. */
    public Activity next() throws Exception {
        awaitStart();
        return launch(shadowOf(app).getNextStartedActivity());
    }

    public void awaitStart() throws Exception {
        assertNotNull("no activity started\n" + newLog(), waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
    }

    /** Idles the main looper (and lets worker threads post) until the condition holds; null on timeout. */
    public static Boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The log lines written since the last call. */
    public String newLog() {
        StringBuilder sb = new StringBuilder();
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logSeen; i < logs.size(); i++) {
            if (logs.get(i).tag.matches("LifecycleMonitor|OverlayConfig|WindowOnBackDispatcher")) {
                continue;
            }
            sb.append("    ").append(logs.get(i).tag).append(": ").append(logs.get(i).msg).append('\n');
        }
        logSeen = logs.size();
        return sb.toString();
    }

    /** Consent given in an earlier start: stored, and passed to the game center as initMiMoSdk does. */
    public void agreeEarlier() {
        DeviceHelper.putBoolean(app, "KEY_PRIVACY", true);
        AdConfig.setPrivacyAgreed(app, true);
        MiCommplatform.getInstance().onUserAgreed(app);
    }

    /** Clicks every close (x) button of the full-screen ads showing over the activity. */
    public static int closeAds(Activity activity) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "×", View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            v.performClick();
        }
        idle();
        return found.size();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public void stop() {
        AdManager.getInstance().cancelRefreshTimer();
    }
}
