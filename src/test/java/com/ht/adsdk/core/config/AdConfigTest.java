/*
 * Checks how AdConfig assembles its settings. initParams reads the bundled asset config, and
 * loadConfig then asks a local HTTP server and lays a successful reply over that config. setUp
 * clears the static state earlier tests may have left and starts the server on a free port. It
 * then points AdConfig.apiHost and a new HttpClient at that server. The handler records the
 * request path and sends whatever reply the test set. The loadConfig helper pumps the main looper
 * until the completion callback runs.
 */
package com.ht.adsdk.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ht.adsdk.core.api.enums.Scheme;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import api.callback.HttpClient;
import app.common.DeviceHelper;
import app.common.StringUtil;
import http.RequestParamBuilder;

/** The config job: the asset config, overlaid by the reply of a local config server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String reply;
    /**
     * Set by the server thread and read by the test after loadConfig returns.
     */
    private String path;

    @Before
    public void setUp() throws Exception {
        // These static flags and the preferences cache would otherwise carry values over from
        // earlier tests.
        DeviceHelper.preferences = null;
        HTMonitor.configReady = false;
        AdSettings.reviewing = false;
        // Reads the asset config, which gives the values assetConfigIsRead expects and which the
        // server reply is laid over.
        AdConfig.initParams(app);
        // Port 0 lets the system pick a free port; the chosen one is read back for apiHost.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            path = ex.getRequestURI().getPath();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        AdConfig.apiHost = "127.0.0.1:" + server.getAddress().getPort();
        RequestParamBuilder builder = new RequestParamBuilder();
        builder.setAppId("test");
        builder.setAppKey("test");
        builder.setScheme(Scheme.HTTP);
        // The host is built from apiHost and the channel with resolveHost, the same inputs
        // AdConfig itself holds.
        builder.setHost(StringUtil.resolveHost(AdConfig.apiHost, AdConfig.channel));
        // A new HttpClient instance means the request does not go through a client configured by
        // an earlier test.
        HttpClient.INSTANCE = new HttpClient();
        HttpClient.INSTANCE.configure(builder);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void loadConfig() throws InterruptedException {
        // A one-element array lets the lambda set the flag while the test thread reads it.
        boolean[] done = {false};
        AdConfig.loadConfig(app, () -> done[0] = true);
        // Polls up to 1000 times with a 10 ms sleep each time, about 10 s in all. Each round idles
        // the main looper so a callback posted to it can run.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback did not run", done[0]);
    }

    @Test
    public void assetConfigIsRead() {
        assertEquals("com.ht.adsdk.HTTestActivity", AdConfig.mainActivityName);
        assertEquals("demo-insert", AdSettings.unitConfig.getInsertUnitId());
        assertEquals(Integer.valueOf(0), AdSettings.unitConfig.getSplashMode());
        assertEquals("1", AdConfig.verCode);
        assertEquals("com.ht.main", AdConfig.packageName);
    }

    @Test
    public void serverReplyIsLaidOverTheFileConfig() throws Exception {
        // code 0 marks success, so every field in data replaces or adds to the file config.
        reply = "{\"code\":0,\"data\":{\"insertUnitId\":\"srv-insert\",\"splashMode\":2,\"reviewing\":true,"
                + "\"city\":\"Wuhan\",\"sceneConfig\":{\"3\":2}}}";
        loadConfig();
        assertEquals("/api/ad/config", path);
        assertEquals("srv-insert", AdSettings.unitConfig.getInsertUnitId());
        // The reply has no draw unit, so the asset value demo-draw survives the overlay.
        assertEquals("demo-draw", AdSettings.unitConfig.getDrawUnitId());
        assertEquals(Integer.valueOf(2), AdSettings.unitConfig.getSplashMode());
        assertEquals(2, AdSettings.unitConfig.getSceneConfig().getInt("3"));
        assertTrue(AdSettings.isReviewing());
        assertTrue(HTMonitor.isConfigReady());
        assertTrue(DeviceHelper.isReviewing(app));
        // The city from the reply is stored in preferences under cityKey.
        assertEquals("Wuhan", DeviceHelper.getString(app, DeviceHelper.cityKey, null));
    }

    @Test
    public void errorReplyOrNoServerKeepsTheFileConfig() throws Exception {
        // A non-zero code makes the data ignored, even though it carries an insert unit.
        reply = "{\"code\":1,\"data\":{\"insertUnitId\":\"srv-insert\"}}";
        loadConfig();
        assertEquals("demo-insert", AdSettings.unitConfig.getInsertUnitId());
        assertFalse(HTMonitor.isConfigReady());

        // With the server stopped, the request fails, yet the callback still runs and the file
        // config is left unchanged.
        server.stop(0);
        loadConfig();
        assertEquals("demo-insert", AdSettings.unitConfig.getInsertUnitId());
        assertFalse(HTMonitor.isConfigReady());
    }
}
