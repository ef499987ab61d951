/*
 * Tests HttpClient against a local HttpServer from LocalServers, whose Recorder captures each
 * exchange and request body and answers with a settable reply and status. configured() starts a
 * plain-HTTP server and points a client at it through RequestParamBuilder. post() blocks on a
 * latch around the asynchronous sendPost, so each test can read the callback outcome directly. The
 * tests cover the signed form request, how replies and transport errors reach onFailure, the need
 * for init or configure before use, the response returned by execute, and how init picks its host
 * from AdConfig. Static AdConfig fields are reset in tearDown or finally blocks because they
 * outlive a test.
 */
package api.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ht.adsdk.core.api.enums.HttpMethod;
import com.ht.adsdk.core.api.enums.ParamPosition;
import com.ht.adsdk.core.api.enums.Scheme;
import com.ht.adsdk.core.api.exception.SdkException;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.constants.CompanyEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import http.HttpRequest;
import http.HttpResponse;
import http.LocalServers;
import http.RequestParamBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    /**
     * Shared across one test's calls: reply and status apply to every later request, and exchanges
     * and bodies accumulate in arrival order, so index 0 is the first request.
     */
    private final LocalServers.Recorder rec = new LocalServers.Recorder();
    private HttpServer server;

    @After
    public void tearDown() {
        // The server is null when the test has already stopped it to simulate an unreachable host.
        if (server != null) server.stop(0);
        AdConfig.appId = null;
        AdConfig.verCode = null;
    }

    private HttpClient configured() throws Exception {
        server = LocalServers.start(false, rec);
        HttpClient client = new HttpClient();
        RequestParamBuilder b = new RequestParamBuilder();
        b.setScheme(Scheme.HTTP);
        // The port is the ephemeral one the server bound, and "app-9" is later expected back in
        // the X-Up-AppId header.
        b.setHost("127.0.0.1:" + server.getAddress().getPort());
        b.setAppId("app-9");
        client.configure(b);
        return client;
    }

    /** Returns "ok:" + data or "fail:" + message. */
    private static String post(HttpClient client, Map<String, Object> params) throws InterruptedException {
        // The one-element array lets the anonymous callback hand its result out. Both callbacks
        // count the latch down, so either outcome releases the wait.
        String[] out = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        client.sendPost("v1/ad/config", params, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                out[0] = "ok:" + result;
                done.countDown();
            }

            @Override
            public void onFailure(String msg) {
                out[0] = "fail:" + msg;
                done.countDown();
            }
        });
        // The wait is bounded at 10 seconds, so a callback that never fires fails the test instead
        // of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out[0];
    }

    private static Map<String, Object> params() {
        Map<String, Object> p = new HashMap<>();
        // The value contains a space, '&', '=' and a non-ASCII character, so it only round-trips
        // if the client URL-encodes form fields.
        p.put("name", "a b&c=中");
        p.put("level", 3);
        return p;
    }

    @Test
    public void sendPostSignsFormWithCommonParamsAndDeliversData() throws Exception {
        AdConfig.appId = "a1";
        AdConfig.verCode = "7";
        HttpClient client = configured();
        rec.reply = "{\"code\":0,\"data\":{\"ads\":[1]}}";

        // A reply with code 0 passes only the JSON of its data member to onSuccess.
        assertEquals("ok:{\"ads\":[1]}", post(client, params()));

        HttpExchange ex = rec.exchanges.get(0);
        assertEquals("POST", ex.getRequestMethod());
        assertEquals("/v1/ad/config", ex.getRequestURI().getPath());
        // The TreeMap sorts the decoded fields by key (appId, level, name, verCode), which is the
        // order the signature is rebuilt in. Splitting on '&' before decoding works because
        // encoded values contain no raw '&'.
        Map<String, String> form = new TreeMap<>();
        for (String pair : rec.bodies.get(0).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("a b&c=中", form.get("name"));
        assertEquals("3", form.get("level"));
        assertEquals("a1", form.get("appId"));
        assertEquals("7", form.get("verCode"));
        assertEquals("A", ex.getRequestHeaders().getFirst("from"));
        assertEquals("app-9", ex.getRequestHeaders().getFirst("X-Up-AppId"));
        String ts = ex.getRequestHeaders().getFirst("X-Up-Timestamp");
        String nonce = ex.getRequestHeaders().getFirst("X-Up-Nonce");
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) < 60000);
        assertEquals(16, nonce.length());
        // The expected signature is the MD5 of each sorted field as "key=value&" using decoded
        // values, followed by "timestamp=<ts>&nonce=<nonce>". For example,
        // "appId=a1&level=3&name=a b&c=中&verCode=7&timestamp=…&nonce=…", rendered as 32 lowercase
        // hex digits, with %032x keeping any leading zeros.
        StringBuilder s = new StringBuilder();
        form.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        s.append("timestamp=").append(ts).append("&nonce=").append(nonce);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), ex.getRequestHeaders().getFirst("X-Up-Signature"));
    }

    @Test
    public void otherRepliesAndErrorsGoToOnFailure() throws Exception {
        HttpClient client = configured();
        // A nonzero code sends the whole raw reply body to onFailure.
        rec.reply = "{\"code\":5,\"data\":\"no\"}";
        assertEquals("fail:{\"code\":5,\"data\":\"no\"}", post(client, params()));
        rec.reply = "<html>";
        // A body that is not JSON maps to the fixed message "unknown error.".
        assertEquals("fail:unknown error.", post(client, params()));
        rec.status = 503;
        // A 503 status yields a null message, even though the "<html>" reply is still set.
        assertEquals("fail:null", post(client, params()));
        server.stop(0);
        server = null;
        String noServer = post(client, params());
        // With the server stopped, the connection error produces some non-null failure message.
        assertTrue(noServer, noServer.startsWith("fail:") && !noServer.equals("fail:null"));
    }

    @Test
    public void clientNeedsInitOrConfigure() {
        // A client that has been neither initialised nor configured throws SdkException
        // synchronously from both sendPost and execute.
        HttpClient client = new HttpClient();
        try {
            client.sendPost("x", params(), null);
            fail();
        } catch (SdkException expected) {
        }
        try {
            client.execute(new HttpRequest(HttpMethod.POST_FORM, "x"));
            fail();
        } catch (SdkException expected) {
        }
    }

    @Test
    public void executeReturnsResponseOr500() throws Exception {
        HttpClient client = configured();
        rec.reply = "pong";
        HttpRequest req = new HttpRequest(HttpMethod.POST_FORM, "/ping");
        req.addParam("k", "v", ParamPosition.BODY, false);
        HttpResponse res = client.execute(req);
        assertEquals(200, res.getCode());
        assertEquals("pong", new String(res.getBody(), StandardCharsets.UTF_8));
        // The body parameter arrives as the raw form "k=v".
        assertEquals("k=v", rec.bodies.get(0));
        assertNull(res.getErrorMessage());

        server.stop(0);
        server = null;
        HttpRequest again = new HttpRequest(HttpMethod.POST_FORM, "/ping");
        again.addParam("k", "v", ParamPosition.BODY, false);
        res = client.execute(again);
        // execute does not throw on a connection failure. It returns a response with code 500 that
        // carries the IOException.
        assertEquals(500, res.getCode());
        assertTrue(res.getException() instanceof IOException);
    }

    @Test
    public void initUsesApiHostOverHttps() throws Exception {
        // Starts an HTTPS server and points AdConfig.apiHost at it, so init must take its host
        // from there.
        server = LocalServers.start(true, rec);
        rec.reply = "{\"code\":0,\"data\":\"fine\"}";
        AdConfig.apiHost = "127.0.0.1:" + server.getAddress().getPort();
        HostnameVerifier oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        System.setProperty("javax.net.ssl.trustStore", LocalServers.keystore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", LocalServers.PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> "127.0.0.1".equals(h));
        try {
            HttpClient client = new HttpClient();
            client.init();
            assertTrue(client.isInitialized());
            assertEquals("ok:fine", post(client, params()));
            assertNotNull(rec.exchanges.get(0).getRequestHeaders().getFirst("X-Up-Signature"));
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            AdConfig.apiHost = null;
        }
    }

    @Test
    public void initWithoutApiHostUsesCompanyDomain() {
        AdConfig.apiHost = null;
        // With no apiHost set, companyCode 2 makes init pick the CompanyEnum.ZTJ domain over
        // HTTPS. finally restores code 1 for other tests.
        AdConfig.companyCode = 2;
        try {
            HttpClient client = new HttpClient();
            client.init();
            assertEquals(CompanyEnum.ZTJ.getDomain(), client.host);
            assertEquals(Scheme.HTTPS, client.scheme);
        } finally {
            AdConfig.companyCode = 1;
        }
    }
}
