/*
 * Exercises ReportSdk end to end against a LocalReportServer. Events built with ReportData,
 * StatEvent or parameter classes either go out at once as GET queries to reportUrl, or are stored
 * in the report database and later posted in JSON batches to postUrl. setUp resets the SDK and
 * ReportParams singletons and the static URLs; most tests then call init and inspect stored rows
 * through rows. Timer-driven sends are made to happen by advancing the SDK handler looper with
 * idleSdkHandler. Further tests cover the builder, parceling, XOR-encoded storage, the SQL
 * statement cache, origin preferences, log output, and the worker queue and thread pools.
 */
package app.report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.logging2.LogDispatcher;
import app.logging2.LogSink;
import app.params.ClientParams;
import app.params.SdkParams;
import app.report2.ReportDataDao;
import app.report2.ReportDbManager;
import app.task.ThreadManager;
import app.task.ThreadPools;
import app.task.XorCipher;
import db.sql.StatementCache;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportSdkTest {
    private Application app;
    private LocalReportServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalReportServer();
        ReportSdk.instance = null;
        ReportSdk.useGet = false;
        // ReportParams is reset too, so fields set with setFields in one test do not leak into the
        // next.
        ReportParams.instance = null;
        ReportSdk.reportUrl = server.url("/1px.gif?");
        ReportTask.postUrl = server.url("/p.do");
    }

    @After
    public void tearDown() {
        server.stop();
        LogDispatcher.getInstance().setSink(null);
        // instance and helper stay null when a test never initialised them, so both are checked
        // before use.
        if (ReportSdk.instance != null) ReportSdk.instance.handlerThread.quitSafely();
        ReportSdk.instance = null;
        if (ReportDbManager.helper != null) ReportDbManager.helper.close();
    }

    private static ReportSdk init() {
        // The listener returns "dev-" plus the key, so key imei shows up in reports as "dev-imei".
        ReportSdk.initWithListener(RuntimeEnvironment.getApplication(), false, key -> "dev-" + key);
        return ReportSdk.getInstance();
    }

    private static List<app.report2.ReportData> rows() {
        // Reads all stored rows while holding ReportSdk.lock.
        synchronized (ReportSdk.lock) {
            return ReportDbManager.getReportDataDao().loadAll();
        }
    }

    private static void idleSdkHandler(long seconds) {
        // Advances the SDK handler thread's looper clock by the given seconds, running every task
        // due within that span; 0 runs only the tasks due now.
        shadowOf(ReportSdk.getInstance().handlerThread.getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static JSONArray content(LocalReportServer.Req r) throws Exception {
        assertEquals("POST", r.method);
        assertEquals("/p.do", r.path);
        return new JSONObject(r.body).getJSONArray("content");
    }

    @Test
    public void initOpensReportDbAndSendsStoredRowsWhenAskedTo() throws Exception {
        ReportDbManager.init(app);
        // A row stored before init, with method "get" and an XOR-encoded query. initWithListener
        // called with true then sends it at once.
        ReportDbManager.getReportDataDao().insert(new app.report2.ReportData(null, "get", XorCipher.encodeString("ac=stored")));
        ReportSdk.initWithListener(app, true, key -> "dev-" + key);
        assertTrue(app.getDatabasePath(ReportDbManager.DB_NAME).exists());
        LocalReportServer.Req r = server.take();
        assertEquals("GET", r.method);
        assertEquals("stored", r.query.get("ac"));
    }

    @Test
    public void providerDeviceInfoReachesReports() throws Exception {
        init();
        new ClientParams(app).report();
        LocalReportServer.Req r = server.take();
        assertEquals("xm_client", r.query.get("source"));
        assertEquals("dev-imei", r.query.get("IMEI"));
        // Each query value is the listener's answer for its key: imei, ver, carrier, gmac and ua.
        assertEquals("dev-ver", r.query.get("version"));
        assertEquals("dev-carrier", r.query.get("carrier"));
        assertEquals("dev-gmac", r.query.get("3gmac"));
        assertEquals("dev-ua", r.query.get("userAgent"));
    }

    @Test
    public void clientEventGoesOutAsGetQuery() throws Exception {
        init();
        // The user agent contains & and = yet arrives unchanged, showing that each value is
        // URL-encoded in the query.
        ReportParams.getInstance().setFields("u1", "id1", null, "cm", null, "android", "Mozilla/5.0 (Linux; x=1&y)", "9", "1.0");
        OriginPrefs.setOrigin(app, OriginPrefs.originRank);
        new ReportData.Builder().setAppCode("shop").setClient("c1").setCurPageId("pg").build().send();
        LocalReportServer.Req r = server.take();
        assertEquals("GET", r.method);
        assertEquals("/1px.gif", r.path);
        assertEquals("shop", r.query.get("ac"));
        assertEquals("STATISTICS", r.query.get("type"));
        assertEquals("rank", r.query.get("origin"));
        assertEquals("c1", r.query.get("client"));
        assertEquals("pg", r.query.get("curPageId"));
        assertEquals("u1", r.query.get("uid"));
        assertEquals("id1", r.query.get("userId"));
        assertEquals("android", r.query.get("os"));
        assertEquals("Mozilla/5.0 (Linux; x=1&y)", r.query.get("ua"));
        assertEquals("9", r.query.get("version"));
        // pp2 is two dot-separated numbers, and the second equals the length of pp1.
        assertTrue(r.query.get("pp2").matches("\\d+\\.\\d+"));
        String[] range = r.query.get("pp2").split("\\.");
        assertEquals(Integer.parseInt(range[1]), r.query.get("pp1").length());
        assertTrue(Long.parseLong(r.query.get("tm")) > 0);
        // A GET that succeeds leaves no row behind.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void statEventGoesOutAsGetQuery() throws Exception {
        init();
        new StatEvent.Builder().setAction("open").setType("t1").setPath("/a b").setIuid("a1").build().send();
        LocalReportServer.Req r = server.take();
        assertEquals("open", r.query.get("ac"));
        assertEquals("a1", r.query.get("iuid"));
        assertEquals("t1", r.query.get("type"));
        // The space in the path survives encoding and decoding.
        assertEquals("/a b", r.query.get("path"));
    }

    @Test
    public void viewEventIsStoredAndPostedInBatchAfterTimer() throws Exception {
        init();
        ReportParams.getInstance().setFields("u2", null, null, null, null, "android", null, null, "2.0");
        // A VIEW event is stored as a post row instead of being sent.
        new ReportData.Builder().setReportType(ReportType.VIEW).setCurPage("home").build().send();
        List<app.report2.ReportData> stored = rows();
        assertEquals(1, stored.size());
        assertEquals("post", stored.get(0).method);
        assertTrue(server.received.isEmpty());
        // Advancing the looper by reportDelayMillis, in whole seconds, fires the batch timer. The
        // batch carries uid and app_version at top level and the event inside content.
        idleSdkHandler(ReportSdk.reportDelayMillis / 1000);
        LocalReportServer.Req r = server.take();
        JSONObject batch = new JSONObject(r.body);
        assertEquals("u2", batch.getString("uid"));
        assertEquals("2.0", batch.getString("app_version"));
        JSONObject ev = content(r).getJSONObject(0);
        assertEquals("VIEW", ev.getString("type"));
        assertEquals("home", ev.getString("curPage"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void trackViewEventIsSentByGet() throws Exception {
        init();
        // A VIEW whose client is EventNames.trackEvent is sent by GET at once, unlike the VIEW
        // event in the previous test.
        new ReportData.Builder().setReportType(ReportType.VIEW).setClient(EventNames.trackEvent).build().send();
        assertEquals("VIEW", server.take().query.get("type"));
    }

    @Test
    public void builderSettersLandInSameNamedFields() {
        ReportData d = new ReportData.Builder().setAppCode("a").setClient("b").setFrom("c").setFromLabel("d")
                .setFromId("e").setCurPage("f").setPosition("g").setPackageName("h").setTt("i").setTrace("j")
                .setCid("k").setOrigin("l").setModuleId("m").setCurPageId("n").setAdId("o").setReportType(ReportType.VIEW).build();
        // setPackageName fills pagePackageName, every other setter fills the field of its own
        // name, and build marks the event created.
        assertArrayEquals(new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"},
                new String[]{d.appCode, d.client, d.from, d.fromLabel, d.fromId, d.curPage, d.position,
                        d.pagePackageName, d.tt, d.trace, d.cid, d.origin, d.moduleId, d.curPageId, d.adId});
        assertEquals(ReportType.VIEW, d.reportType);
        assertTrue(d.created);
    }

    @Test
    public void parcelRoundTripKeepsTraceAndPagePackageWithoutReportType() {
        ReportData d = new ReportData();
        d.trace = "t1";
        d.pagePackageName = "p1";
        d.moduleId = "m1";
        Parcel p = Parcel.obtain();
        d.writeToParcel(p, 0);
        p.setDataPosition(0);
        // The parcel must be rewound to position 0 before reading back. reportType is not carried,
        // so it comes back null.
        ReportData back = ReportData.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals("t1", back.trace);
        assertEquals("p1", back.pagePackageName);
        assertEquals("m1", back.moduleId);
        assertNull(back.reportType);
    }

    @Test
    public void typeOverrideWithoutReportTypeKeepsTokenAndTime() throws Exception {
        ReportData d = new ReportData();
        d.typeOverride = "custom";
        JSONObject json = new JSONObject(d.toJson(app));
        // With reportType null, the JSON type comes from typeOverride; the JSON still has pp1, pp2
        // and tm, and the query still has tm.
        assertEquals("custom", json.getString("type"));
        assertTrue(json.has("pp1") && json.has("pp2") && json.has("tm"));
        assertTrue(d.toQueryString(app).contains("&tm="));
    }

    @Test
    public void statementsByTwoKeyColumnsMatchBoth() {
        // In-memory database, so nothing is left on disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a INTEGER, b INTEGER, c TEXT)");
        db.execSQL("INSERT INTO t VALUES (1, 2, 'x'), (1, 3, 'y')");
        // Columns a and b form the key. The two rows share a = 1, so only a statement matching
        // both columns can tell them apart.
        StatementCache cache = new StatementCache(db, "t", new String[]{"a", "b", "c"}, new String[]{"a", "b"});
        SQLiteStatement delete = cache.getDeleteStatement();
        delete.bindLong(1, 1);
        delete.bindLong(2, 3);
        // Binding a = 1 and b = 3 deletes only the row (1, 3, 'y'). Selecting key (1, 2) still
        // finds 'x' in column index 2.
        assertEquals(1, delete.executeUpdateDelete());
        try (Cursor c = db.rawQuery(cache.getSelectByKeySql(), new String[]{"1", "2"})) {
            assertTrue(c.moveToFirst());
            assertEquals("x", c.getString(2));
        }
        db.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void debugModeRefusesEventNotMadeByBuilder() {
        init().setDebug(true);
        // A ReportData made by its constructor rather than the builder is refused in debug mode
        // with IllegalArgumentException.
        new ReportData().send();
    }

    @Test
    public void submitStoresAndNextFlushSends() throws Exception {
        init();
        // submit stores the event as a post row; flushNow then schedules the send, which
        // idleSdkHandler(0) runs.
        new ReportData.Builder().setAppCode("later").build().submit();
        assertEquals("post", rows().get(0).method);
        ReportSdk.getInstance().flushNow();
        idleSdkHandler(0);
        assertEquals("later", content(server.take()).getJSONObject(0).getString("ac"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void lazyEventIsBuiltOffThreadStoredSentByGetAndDeleted() throws Exception {
        ReportSdk sdk = init();
        Thread caller = Thread.currentThread();
        Thread[] builtOn = new Thread[1];
        // sendEvent calls the factory with key "k-1" on a thread other than the caller's. The
        // xmsdk event goes by GET carrying the nonce and leaves no row.
        sdk.sendEvent(ReportType.STATISTICS, "xmsdk", 7, "n-1", "k-1", key -> {
            builtOn[0] = Thread.currentThread();
            assertEquals("k-1", key);
            return new SdkParams(app);
        });
        LocalReportServer.Req r = server.take();
        assertNotSame(caller, builtOn[0]);
        assertEquals("n-1", r.query.get("nonce"));
        assertEquals("xmsdk", r.query.get("source"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void lazyEventOfOtherSourceIsStoredForPost() throws Exception {
        ReportSdk sdk = init();
        // The source "other" is stored as a post row for a later batch instead of going by GET.
        sdk.sendEvent(ReportType.STATISTICS, "other", 7, null, "k", key -> new ClientParams(app));
        assertEquals("post", rows().get(0).method);
    }

    @Test
    public void storedRowsAreXorEncodedAndReadBackEqual() {
        ReportSdk sdk = init();
        String text = "a=1&b=\u00fc\u4e2d";
        // saveReport returns the new row id. The stored param is the XOR encoding of the text,
        // contains no line break, and decodes back to the text including its non-ASCII characters.
        long id = sdk.saveReport("get", text, false);
        app.report2.ReportData row = ReportDbManager.getReportDataDao().load(id);
        assertEquals(XorCipher.encodeString(text), row.param);
        assertFalse(row.param.contains("\n"));
        assertEquals(text, XorCipher.decodeString(row.param));
    }

    @Test
    public void flushSendsPostsInBatchesOfDefaultCountAndTimerFlushSendsGets() throws Exception {
        ReportSdk sdk = init();
        // Set after init, useGet makes the next send store a get row instead of sending at once,
        // as the later checks show.
        ReportSdk.useGet = true;
        new ReportData.Builder().setAppCode("g").build().send();
        // Adds DEFAULT_COUNT + 2 post rows with the third argument false, so nothing is sent yet.
        for (int i = 0; i < ReportSdk.DEFAULT_COUNT + 2; i++) sdk.saveReport("post", "{\"n\":" + i + "}", false);
        assertTrue(server.received.isEmpty());
        sdk.flush();
        // flush splits the rows into one full batch of DEFAULT_COUNT and one of 2. The sizes are
        // sorted because the two POSTs may arrive in either order.
        List<Integer> sizes = new ArrayList<>(List.of(content(server.take()).length(), content(server.take()).length()));
        sizes.sort(null);
        assertEquals(List.of(2, ReportSdk.DEFAULT_COUNT), sizes);
        // flush leaves the get row in place; only flushNow followed by idling the looper sends it.
        assertEquals("get", rows().get(0).method);
        sdk.flushNow();
        idleSdkHandler(0);
        assertEquals("g", server.take().query.get("ac"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void unsentPostsWaitForTimerUntilBatchIsFull() throws Exception {
        ReportSdk sdk = init();
        // Saving DEFAULT_COUNT - 1 rows with true sends nothing within 300 ms. The row that fills
        // the batch then triggers one POST of DEFAULT_COUNT entries.
        for (int i = 1; i < ReportSdk.DEFAULT_COUNT; i++) sdk.saveReport("post", "{}", true);
        assertTrue(server.received.poll(300, TimeUnit.MILLISECONDS) == null);
        sdk.saveReport("post", "{}", true);
        assertEquals(ReportSdk.DEFAULT_COUNT, content(server.take()).length());
    }

    @Test
    public void getThatCannotReachHostIsStoredAgain() throws Exception {
        ReportSdk sdk = init();
        // 0x7f.1 spells 127.0.0.1 ambiguously: the JVM rejects it with UnknownHostException, no lookup.
        ReportSdk.reportUrl = "http://0x7f.1:1/1px.gif?";
        CountDownLatch done = new CountDownLatch(1);
        // A call to logWithThrowable is taken as the sign that the send attempt has ended.
        LogDispatcher.getInstance().setSink(new LogSink() {
            public void logWithThrowable(int l, String t, String m, String code, boolean pv) { done.countDown(); }
            public void logMessage(int l, String t, String m, boolean pv) { }
        });
        new ReportData.Builder().setAppCode("retry").build().send();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<app.report2.ReportData> stored = rows();
        assertEquals("get", stored.get(0).method);
        // The failed GET is stored as a get row that still holds its original query.
        assertTrue(XorCipher.decodeString(stored.get(0).param).startsWith("ac=retry&"));
    }

    @Test
    public void originPrefsSetGetClear() {
        // With nothing set, getOrigin returns originOther, and clearOrigin brings that value back.
        assertEquals(OriginPrefs.originOther, OriginPrefs.getOrigin(app));
        OriginPrefs.setOrigin(app, OriginPrefs.originSearch);
        assertEquals("search", OriginPrefs.getOrigin(app));
        OriginPrefs.clearOrigin(app);
        assertEquals(OriginPrefs.originOther, OriginPrefs.getOrigin(app));
    }

    @Test
    public void logSinkSeesEachSendAndItsCode() throws Exception {
        init();
        List<String> log = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        LogDispatcher.getInstance().setSink(new LogSink() {
            public void logWithThrowable(int l, String t, String m, String code, boolean pv) {
                log.add(t + " " + code + " " + m);
                done.countDown();
            }
            public void logMessage(int l, String t, String m, boolean pv) { log.add(t + " " + m); }
        });
        new ReportData.Builder().setAppCode("logged").build().send();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // One send logs twice: first logMessage with tag get and the URL, then logWithThrowable
        // with code 200 and the same URL.
        assertEquals(2, log.size());
        assertTrue(log.get(0).startsWith("get " + ReportSdk.reportUrl + "ac=logged&"));
        assertTrue(log.get(1).startsWith("get 200 " + ReportSdk.reportUrl + "ac=logged&"));
    }

    /** A task that tells it started, then waits for its gate before it records its name. */
    private static Runnable held(CountDownLatch started, CountDownLatch gate, BlockingQueue<String> ran, String name) {
        return () -> {
            started.countDown();
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
            ran.add(name);
        };
    }

    @Test
    public void reportQueueRunsTasksAroundRemoveStopAndIdleWait() throws Exception {
        ThreadManager.WorkerQueue wq = new ThreadManager.WorkerQueue(0, 3, "_rr_test");
        BlockingQueue<String> ran = new LinkedBlockingQueue<>();
        CountDownLatch started = new CountDownLatch(1), gate = new CountDownLatch(1);
        Runnable a = held(started, gate, ran, "a");
        wq.post(a);
        wq.post(() -> ran.add("b"));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Removing the task that is already running does not stop it, and b still runs after a.
        wq.worker.removeTask(a);
        gate.countDown();
        assertEquals("a", ran.poll(5, TimeUnit.SECONDS));
        assertEquals("b", ran.poll(5, TimeUnit.SECONDS));

        // a task queued while the worker is about to wait runs at once
        ThreadManager.WorkerQueue.WorkerThread w = wq.worker;
        started = new CountDownLatch(1);
        gate = new CountDownLatch(1);
        wq.post(held(started, gate, ran, "c"));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Holding the worker's lock while releasing c makes the worker block on that lock once c
        // ends, so d is enqueued just before the worker could wait.
        synchronized (w.lock) {
            gate.countDown();
            // Polls for up to about five seconds until the worker is BLOCKED on w.lock.
            for (int i = 0; i < 1000 && w.getState() != Thread.State.BLOCKED; i++) Thread.sleep(5);
            w.enqueue(() -> ran.add("d"));
        }
        assertEquals("c", ran.poll(5, TimeUnit.SECONDS));
        assertEquals("d", ran.poll(5, TimeUnit.SECONDS));

        // a task posted after stop runs on a new worker, which the old one leaves in place when it ends
        started = new CountDownLatch(1);
        gate = new CountDownLatch(1);
        wq.post(held(started, gate, ran, "e"));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        wq.stop();
        wq.post(() -> ran.add("f"));
        // f runs while e still holds the old worker, so f ran on a new worker.
        assertEquals("f", ran.poll(5, TimeUnit.SECONDS));
        ThreadManager.WorkerQueue.WorkerThread fresh = wq.worker;
        gate.countDown();
        // Repeatedly asks the old worker to end and joins it, for up to about five seconds.
        for (int i = 0; i < 500 && w.isAlive(); i++) {
            w.terminate();
            w.join(10);
        }
        // e finished before the old worker ended, so poll needs no wait.
        assertEquals("e", ran.poll());
        assertSame(fresh, wq.worker);
        wq.stop();
    }

    @Test
    public void releaseShutsDownTheBackgroundPool() {
        ThreadPools pools = ThreadPools.getInstance();
        pools.executeBackground(() -> { });
        ThreadPools.release();
        // release shuts down the background pool of the current instance, and getInstance
        // afterwards builds a new one.
        assertTrue(pools.backgroundPool.isShutdown());
        assertNotSame(pools, ThreadPools.getInstance());
    }
}
