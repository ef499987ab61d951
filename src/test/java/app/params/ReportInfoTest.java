/*
 * Sends reports from several parameter classes through ReportSdk to a LocalReportServer and checks
 * which go by GET and which arrive as a single POST batch. setUp clears the ReportSdk singleton
 * and points both report URLs at the local server before initWithListener. The listener answers
 * every device key with "dev-" plus the key. tearDown quits the SDK handler thread and closes the
 * report database, so the next test starts with a fresh instance.
 */
package app.params;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.report.LocalReportServer;
import app.report.ReportParams;
import app.report.ReportSdk;
import app.report.ReportTask;
import app.report2.ReportDbManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportInfoTest {
    private Application app;
    private LocalReportServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalReportServer();
        ReportSdk.instance = null;
        // useGet is static and ReportSdkTest sets it to true, so each setup resets it.
        ReportSdk.useGet = false;
        ReportSdk.reportUrl = server.url("/1px.gif?");
        ReportTask.postUrl = server.url("/p.do");
        ReportParams.getInstance().uid = "u9";
        ReportSdk.initWithListener(app, false, key -> "dev-" + key);
    }

    @After
    public void tearDown() {
        server.stop();
        ReportSdk.instance.handlerThread.quitSafely();
        ReportSdk.instance = null;
        ReportDbManager.helper.close();
    }

    @Test
    public void allowedSourcesGoByGetWithSignatureAndDetailAsJsonText() throws Exception {
        SdkParams sdk = new SdkParams(app);
        sdk.setAppKey2("4142");
        sdk.report();
        new Bid522ReportInfo(app).report();
        ClientParams client = new ClientParams(app);
        client.setDetail(new ReportDetail());
        client.getDetail().packageName = app.getPackageName();
        client.report();
        // Keyed by source because the three GETs may reach the server in any order.
        Map<String, Map<String, String>> bySource = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            LocalReportServer.Req r = server.take();
            assertEquals("GET", r.method);
            bySource.put(r.query.get("source"), r.query);
        }
        Map<String, String> x = bySource.get("xmsdk");
        // range holds two dot-separated numbers, and the second must equal the signature length: a
        // range ending in ".32" requires a 32-character signature.
        String[] range = x.get("range").split("\\.");
        assertEquals(Integer.parseInt(range[1]), x.get("signature").length());
        assertEquals(app.getPackageName(), new JSONObject(x.get("detail")).getString("packageName"));
        assertEquals("STATISTICS", x.get("reportType"));
        Map<String, String> b = bySource.get("bid522");
        assertEquals("dev-imei", b.get("imei"));
        assertEquals(app.getPackageName(), new JSONObject(b.get("detail")).getString("packageName"));
        // No deviceToken parameter is sent for the bid522 source.
        assertNull(b.get("deviceToken"));
        assertEquals("dev-imei", bySource.get("xm_client").get("IMEI"));
        assertEquals(app.getPackageName(), new JSONObject(bySource.get("xm_client").get("detail")).getString("packageName"));
        // Reads the report table under ReportSdk.lock; an empty table means none of the three GETs
        // was left stored.
        synchronized (ReportSdk.lock) {
            assertTrue(ReportDbManager.getReportDataDao().loadAll().isEmpty());
        }
    }

    @Test
    public void otherSourcesAndCrashesGoByPostOfJson() throws Exception {
        ChannelReportInfo ch = new ChannelReportInfo(app);
        ch.setChannel("ch1");
        ch.report();
        new GameCenterReportInfo(app).report();
        ClientParams crash = new ClientParams(app);
        crash.setReportType(ReportType.JARCRASH);
        crash.report();
        // Runs the tasks due now on the SDK handler's looper, which posts the three stored rows as
        // one batch.
        shadowOf(ReportSdk.instance.handlerThread.getLooper()).idleFor(Duration.ZERO);
        LocalReportServer.Req r = server.take();
        assertEquals("/p.do", r.path);
        JSONArray content = new JSONObject(r.body).getJSONArray("content");
        assertEquals(3, content.length());
        // Batch entries keep the order of the report calls: channel, game center, then the crash.
        assertEquals("ch1", content.getJSONObject(0).getString("channel"));
        JSONObject gc = content.getJSONObject(1);
        assertEquals("game_center", gc.getString("source"));
        // For game_center, osName carries the two-number range and screenSize is the value whose
        // length it gives.
        String[] range = gc.getString("osName").split("\\.");
        assertEquals(Integer.parseInt(range[1]), gc.getString("screenSize").length());
        assertEquals("JARCRASH", content.getJSONObject(2).getString("reportType"));
        assertEquals("xm_client", content.getJSONObject(2).getString("source"));
    }
}
