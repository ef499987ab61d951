/*
 * Runs an HttpServer on an ephemeral loopback port and turns each request into a Req pushed on the
 * received queue, which take polls. Its query map holds URL-decoded values. Its body holds the
 * Base64-decoded text of a form body beginning with "data=", read after a gzip request body has
 * been unzipped. Tests build report URLs with url and must call stop to free the port.
 */
package app.report;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/** Report collector on 127.0.0.1: records each GET query and each gzip "data=" POST (decoded). */
public class LocalReportServer {
    public static class Req {
        public String method, path, body;
        public Map<String, String> query = new HashMap<>();
    }

    public final LinkedBlockingQueue<Req> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public LocalReportServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            // Splits the raw query so that percent-encoded & and = inside values stay intact until
            // URLDecoder decodes each value. Pairs without = or with an empty key are dropped.
            for (String kv : q == null ? new String[0] : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            InputStream in = ex.getRequestBody();
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            String form = b.toString("UTF-8");
            // Any other body, such as an empty GET body, leaves body null.
            if (form.startsWith("data=")) r.body = new String(Base64.getDecoder().decode(form.substring(5)), "UTF-8");
            ex.sendResponseHeaders(200, -1);
            ex.close();
            // Added only after the reply is closed, so a Req taken from the queue means the 200
            // has already been sent.
            received.add(r);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Req take() throws InterruptedException {
        // Waits up to ten seconds and turns a timeout into an AssertionError naming the missing
        // request.
        Req r = received.poll(10, TimeUnit.SECONDS);
        if (r == null) throw new AssertionError("no request reached the server");
        return r;
    }

    public void stop() {
        server.stop(0);
    }
}
