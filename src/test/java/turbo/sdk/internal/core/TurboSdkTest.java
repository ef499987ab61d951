/*
 * Tests TurboSdk's device registration, event reporting and global ID refresh against a local
 * HTTPS server. setUp starts the server through LocalServers, sends TurboHttp there with
 * baseUrlOverride, and installs a default socket factory and host check that accept only that
 * server. It also resets the global ID and preferences and sets a known ANDROID_ID. tearDown
 * undoes each of these steps. Replies come back to the main looper from the network pool, so await
 * idles the looper while it polls. Timing tests use the pool's task count to tell whether a
 * request was submitted.
 */
package turbo.sdk.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.common.DeviceHelper;
import app.task.ThreadPools;
import config.TurboConfig;
import http.LocalServers;
import model.ReportEvent;
import turbo.sdk.internal.net.TurboHttp;

/**
 * The singleton initialises once per JVM, so only the first test uses it; the others run the
 * same code on their own TurboSdk objects. Every request goes to a local HTTPS server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TurboSdkTest {
    private static final String REGISTER = "/rest/config/client/v1/open/globalId";
    /**
     * The log path includes its query, and Recorder matches on path plus query, so counts by this
     * prefix count only log posts.
     */
    private static final String LOG = "/api/v2/sdk/log?token=YOUR_LOG_TOKEN";
    private final LocalServers.Recorder rec = new LocalServers.Recorder();
    private HttpServer server;
    /**
     * The JVM-wide HTTPS defaults are saved here and restored in tearDown, so later tests do not
     * inherit the local trust settings.
     */
    private SSLSocketFactory oldFactory;
    private HostnameVerifier oldVerifier;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start(true, rec);
        TurboHttp.baseUrlOverride = "https://127.0.0.1:" + server.getAddress().getPort();
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(LocalServers.tls(false).getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> "127.0.0.1".equals(h));
        app = RuntimeEnvironment.getApplication();
        DeviceHelper.preferences = null;
        TurboSdk.setGlobalId("");
        // This ANDROID_ID is the deviceId the registration body is expected to carry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
    }

    @After
    public void tearDown() {
        TurboHttp.baseUrlOverride = null;
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        server.stop(0);
    }

    private TurboConfig config() {
        TurboConfig c = new TurboConfig();
        c.context = app;
        c.appId = "app-1";
        c.appVersion = "2.0";
        c.channel = "ch";
        c.debug = true;
        return c;
    }

    private static ReportEvent event(String name) {
        ReportEvent e = new ReportEvent();
        e.eventName = name;
        return e;
    }

    private SharedPreferences prefs() {
        return DeviceHelper.getPreferences(app);
    }

    /** Runs the main looper until cond holds; replies come back to it from the network pool. */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // Waits up to 8 s, checking cond every 5 ms and failing with "timed out" once the deadline
        // passes.
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initRegistersAndStoresGlobalId() throws Exception {
        // A reply with status 1, success true and a globalId counts as a successful registration.
        rec.reply = "{\"status\":1,\"data\":{\"globalId\":\"g-1\",\"success\":true}}";
        TurboSdk sdk = TurboSdk.getInstance();
        sdk.init(config());
        await(() -> TurboSdk.isRegistered(sdk));

        assertTrue(prefs().getBoolean("ks_register_success", false));
        assertEquals("g-1", prefs().getString("ks_global_id", null));
        // The first request the server sees is the registration call.
        assertEquals(REGISTER, rec.exchanges.get(0).getRequestURI().toString());
        String body = rec.bodies.get(0);
        assertTrue(body, body.contains("\"appId\":\"app-1\"") && body.contains("\"deviceId\":\"aid-1\"")
                && body.contains("\"packageName\":\"" + app.getPackageName() + "\""));
        assertTrue(ShadowLog.getLogsForTag("KS_LOG").stream()
                .anyMatch(l -> l.msg.equals("[TurboSDK] registered, globalId=g-1")));
    }

    @Test
    public void reportEventDroppedBeforeInit() {
        TurboSdk sdk = new TurboSdk();
        sdk.reportEvent(event("early"));
        assertTrue(sdk.pendingReports.isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("not init") && l.msg.contains("early")));
    }

    @Test
    public void reportEventQueuedUntilRegisteredThenPosted() throws Exception {
        rec.reply = "{\"status\":1,\"data\":{\"globalId\":\"g-1\",\"success\":true}}";
        TurboSdk sdk = new TurboSdk();
        sdk.init(config());
        sdk.reportEvent(event("level_up"));
        // Right after init, registration is still pending, so the event waits in pendingReports.
        assertEquals(1, sdk.pendingReports.size());
        await(() -> rec.count(LOG) == 1);
        // Once registration succeeds, the queued event is posted and the queue is empty.
        assertTrue(sdk.pendingReports.isEmpty());
        assertTrue(rec.count(REGISTER) >= 1);

        sdk.reportEvent(event("pay"));
        // After registration, an event is posted at once, and its body carries the stored
        // globalId.
        await(() -> rec.count(LOG) == 2);
        String last = rec.bodies(LOG).get(1);
        assertTrue(last, last.contains("\"eventName\":\"pay\"") && last.contains("\"globalId\":\"g-1\""));
    }

    @Test
    public void failedRegistrationRetriesTenTimes() throws Exception {
        // Every registration request gets status 500, so each attempt fails.
        rec.status = 500;
        TurboSdk sdk = new TurboSdk();
        sdk.init(config());
        // retryCount reaches 11, which is the first attempt plus ten retries, and the server sees
        // 11 registration requests.
        await(() -> sdk.retryCount == 11);
        assertEquals(11, rec.count(REGISTER));
        assertFalse(prefs().getBoolean("ks_register_success", false));
    }

    @Test
    public void missingIdsDelayRegistration() throws Exception {
        // With no ANDROID_ID, registration is put off instead of being sent at once.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        rec.reply = "{\"status\":1,\"data\":{\"globalId\":\"g-3\",\"success\":true}}";
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.getInstance().networkPool;
        // The pool is allowed to go idle first, so the task count baseline is not still changing.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        long tasks = pool.getTaskCount();
        TurboSdk sdk = new TurboSdk();
        sdk.init(config());
        // After 15.9 s of main looper time, no network task has been submitted yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15900));
        assertEquals(tasks, pool.getTaskCount());
        // Another 200 ms takes the time to 16.1 s, after which registration runs, so the delay
        // ends between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> TurboSdk.isRegistered(sdk));
        assertEquals("g-3", TurboSdk.getGlobalId());
    }

    @Test
    public void globalIdRefetchedAtMostEveryThreeDays() throws Exception {
        // This reply has no status or success fields; only data.globalId is read.
        rec.reply = "{\"data\":{\"globalId\":\"g-2\"}}";
        // A stored registration success means init does not run the registration that the other
        // tests trigger.
        prefs().edit().putBoolean("ks_register_success", true).commit();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.getInstance().networkPool;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        long tasks = pool.getTaskCount();
        TurboSdk sdk = new TurboSdk();
        sdk.init(config());
        long first = prefs().getLong("ks_register_get_global_id_time", 0);
        // init stamps a fetch time. A fetchGlobalId call right afterwards keeps that stamp and
        // submits no network task.
        assertTrue(first > 0);
        sdk.fetchGlobalId();
        assertEquals(first, prefs().getLong("ks_register_get_global_id_time", 0));
        assertEquals(tasks, pool.getTaskCount());

        // Moving the stamp back exactly 3 days, 3 × 86400000 = 259200000 ms, puts it outside the
        // window, so the next fetch goes out.
        prefs().edit().putLong("ks_register_get_global_id_time", first - 3 * 86400000L).commit();
        sdk.fetchGlobalId();
        await(() -> "g-2".equals(prefs().getString("ks_global_id", null)));
        // The server sees one registration-path request in this test, the fetch that came after
        // the stamp was moved back.
        assertEquals(1, rec.count(REGISTER));
        assertEquals("g-2", TurboSdk.getGlobalId());
    }
}
