/*
 * Drives HttpTask subclasses against an HttpServer on a loopback ephemeral port and checks what
 * reaches their callback. Each Task pushes either its parsed String or an Integer failure code
 * into the shared results queue. fetch starts a request, then waits up to ten seconds for that one
 * entry. The server handler records each query string in queries and shapes the reply from the
 * path, so a test picks the outcome by the URL it requests. Diagnosis steps are cleared before
 * each test because the refused-connection test counts the entries MediationDiagnosis keeps per
 * server name.
 */
package app.mediation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ad.messages.DiagnosisLogger;
import ad.messages.DiagnosisMessage;
import ad.messages.MediationDiagnosis;
import app.util.ThreadPools;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.network.HttpRequest;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTaskTest {
    /**
     * Holds callback outputs of mixed type: an Integer failure code from onFailure or the parsed
     * String from onSuccess. Assertions can therefore compare against 3 or "config" alike.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Query strings seen by the server; String.valueOf turns a request with no query into the text
     * "null".
     */
    private final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
    /**
     * Stays closed until cancelSuppressesCallback counts it down, so /slow requests wait in the
     * handler for up to five seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Written on the callback thread and read by the test thread, hence volatile.
     */
    private volatile String callbackThread;

    /** Reads "ok:<value>" bodies; anything else does not parse. */
    class Task extends HttpTask<String> {
        final String name;

        Task(String url, String name) {
            super(url);
            this.name = name;
            setCallback(new Callback<String>() {
                public void onFailure(int code) {
                    results.add(code);
                }

                public void onSuccess(String result) {
                    callbackThread = Thread.currentThread().getName();
                    results.add(result);
                }
            });
        }

        public HttpRequest createRequest() {
            return new HttpRequest("GET", url);
        }

        /**
         * For body "ok:config" this returns "config"; any other body gives null, which the
         * /unparsable assertion shows is reported as code 3.
         */
        public String parseBody(String body) {
            return body.startsWith("ok:") ? body.substring(3) : null;
        }

        public String getName() {
            return name;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DiagnosisLogger.init(app, true);
        MediationDiagnosis.getInstance().clearAdSteps();
        MediationDiagnosis.getInstance().clearAppIdSteps();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The response body is the path without its leading slash, so "/ok:x" replies "ok:x".
        // "/bad" replies with no body and "/missing" with status 404.
        server.createContext("/", ex -> {
            queries.add(String.valueOf(ex.getRequestURI().getQuery()));
            String path = ex.getRequestURI().getPath();
            try {
                if (path.equals("/slow")) {
                    release.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignored) {
            }
            byte[] body = path.equals("/bad") ? new byte[0] : path.substring(1).getBytes();
            int status = path.equals("/missing") ? 404 : 200;
            // A length of -1 tells HttpServer the reply has no body, which is how "/bad" gets an
            // empty response.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The server was bound to port 0, so the real port is read back after start.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object fetch(String url, String name) throws Exception {
        new Task(url, name).doRequestDefault(app);
        // Returns null if no callback arrives within ten seconds, which makes the equality
        // assertions fail instead of hanging.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void fetchDeliversParsedBody() throws Exception {
        assertEquals("config", fetch(base + "/ok:config", "MediationConfigServer"));
        // The requested URL had no query, so isbase64=false was added by the task; the callback
        // ran on the thread named WorkingThread.
        assertEquals("isbase64=false", queries.poll());
        assertEquals("WorkingThread", callbackThread);
    }

    @Test
    public void badRepliesGiveInvalidOrNullResponse() throws Exception {
        // A 404 and a body that parseBody rejects both give code 3, while an empty body gives code
        // 5.
        assertEquals(3, fetch(base + "/missing", "X"));
        assertEquals(3, fetch(base + "/unparsable", "X"));
        assertEquals(5, fetch(base + "/bad", "X"));
    }

    @Test
    public void refusedConnectionGivesExceptionAndRecordsStepForConfigServers() throws Exception {
        // Binding to port 0 and then closing the socket leaves a loopback port with no listener,
        // so connecting to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String refused = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        MediationDiagnosis d = MediationDiagnosis.getInstance();

        // A refused connection gives code 6 for any name. Only MediationConfigServer and
        // UpidToAppidServer record a step, into adSteps and appIdSteps respectively.
        assertEquals(6, fetch(refused, "SomeServer"));
        assertTrue(d.adSteps.isEmpty() && d.appIdSteps.isEmpty());

        assertEquals(6, fetch(refused, "MediationConfigServer"));
        assertStep(d.adSteps);
        assertEquals(6, fetch(refused, "UpidToAppidServer"));
        assertStep(d.appIdSteps);

        // a later success of the same server clears its recorded failure
        assertEquals("x", fetch(base + "/ok:x", "MediationConfigServer"));
        assertTrue(d.adSteps.isEmpty());
        // appIdSteps keeps the UpidToAppidServer entry because the success was for a different
        // name.
        assertEquals(1, d.appIdSteps.size());
    }

    /**
     * Expects exactly one recorded step, of the connect-exception kind, whose stack trace names
     * ConnectException.
     */
    private static void assertStep(List<DiagnosisMessage> steps) {
        assertEquals(1, steps.size());
        assertEquals(DiagnosisStep.KEY_EXCEPTION_WHEN_CONNECT, steps.get(0).getStep());
        assertTrue(steps.get(0).getStackTrace().contains("ConnectException"));
    }

    @Test
    public void cancelSuppressesCallback() throws Exception {
        Task task = new Task(base + "/slow", "X");
        task.doRequestDefault(app);
        // Waiting until the server sees the query makes sure the request is in flight before
        // cancel is called.
        assertEquals("isbase64=false", queries.poll(10, TimeUnit.SECONDS));
        task.cancel();
        release.countDown();
        // the request is reported after its result was handed to the working thread
        long end = System.currentTimeMillis() + 10000;
        // Polls the rl log tag for up to ten seconds until the /slow request is reported.
        while (ShadowLog.getLogsForTag("rl").stream().noneMatch(l -> l.msg.contains("/slow"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Waits for an empty task on the working scheduler to finish, giving a callback handed to
        // it earlier the chance to run before results is checked.
        ThreadPools.WORKING_SCHEDULER.submit(() -> { }).get();
        assertNull(results.poll());
        // the cancelled task can be requested again
        task.doRequestDefault(app);
        // release is already counted down, so /slow now answers at once with body "slow".
        // parseBody rejects that body, giving code 3.
        assertEquals(3, results.poll(10, TimeUnit.SECONDS));
    }
}
