package http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Test helper: local HTTP(S) servers on 127.0.0.1 that record requests and give a set reply. */
public final class LocalServers {
    /**
     * This one password opens both the store and its private key.
     */
    public static final String PASS = "changeit";
    private static File keystore;

    /** A PKCS12 store with a self-signed certificate for ip:127.0.0.1, made once by the JDK's keytool. */
    public static synchronized File keystore() throws Exception {
        // The cached file is reused, so only the first successful call runs keytool.
        if (keystore == null) {
            File f = File.createTempFile("local-tls", ".p12");
            // createTempFile leaves an empty file behind; it is deleted so keytool writes a new
            // store at that path.
            f.delete();
            f.deleteOnExit();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "local", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", PASS)
                    .redirectErrorStream(true).start();
            // Draining the merged output keeps keytool from blocking on a full pipe before waitFor
            // returns.
            p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
            // The path is cached only after keytool exits with 0, so a failed run is tried again
            // on the next call.
            keystore = f;
        }
        return keystore;
    }

    /** A TLS context holding the certificate's key (server) or trusting it (client). */
    public static SSLContext tls(boolean server) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Each call loads the store again from the cached file.
        try (InputStream in = new FileInputStream(keystore())) {
            ks.load(in, PASS.toCharArray());
        }
        SSLContext ctx = SSLContext.getInstance("TLS");
        if (server) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS.toCharArray());
            // The server context gets key managers only, with the default trust managers and
            // random source.
            ctx.init(kmf.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            // The client context trusts only the certificates in this store.
            ctx.init(null, tmf.getTrustManagers(), null);
        }
        return ctx;
    }

    public static HttpServer start(boolean https, Recorder handler) throws Exception {
        // Port 0 picks a free port, which callers read back from getAddress.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        HttpServer server;
        if (https) {
            HttpsServer s = HttpsServer.create(address, 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
            server = s;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** Records each request and answers with the current status and reply. */
    public static class Recorder implements HttpHandler {
        /**
         * handle appends each body before its exchange, and bodies(prefix) pairs the two lists by
         * index.
         */
        public final List<HttpExchange> exchanges = Collections.synchronizedList(new ArrayList<>());
        public final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        /**
         * These fields are volatile because tests change them while server threads read them in
         * handle.
         */
        public volatile int status = 200;
        public volatile String reply = "{}";

        @Override
        public void handle(HttpExchange ex) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole request body is read before the reply, so the recorded text holds all of
            // it.
            ex.getRequestBody().transferTo(body);
            bodies.add(body.toString(StandardCharsets.UTF_8));
            exchanges.add(ex);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        }

        /** Bodies of the requests whose path and query start with prefix, in arrival order. */
        public List<String> bodies(String prefix) {
            List<String> out = new ArrayList<>();
            // Iteration holds the lock of the synchronized list so that no append runs between
            // size and get.
            synchronized (exchanges) {
                for (int i = 0; i < exchanges.size(); i++) {
                    // The URI string holds both path and query, so a prefix such as a path with a
                    // token query matches only those requests.
                    if (exchanges.get(i).getRequestURI().toString().startsWith(prefix)) out.add(bodies.get(i));
                }
            }
            return out;
        }

        public int count(String prefix) {
            return bodies(prefix).size();
        }
    }
}
