/*
 * Checks that TlsSocketFactory enables exactly TLSv1.1 and TLSv1.2, in that order, on the sockets
 * it creates. This holds whether the socket is unconnected or layered over an existing plain
 * socket, and applyTlsProtocols returns a non-TLS socket unchanged. A second test checks that
 * MediationUrl.buildUrl prefixes a path with the mediation host.
 */
package app.mediation.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// the JDK provider keeps the protocols as set; Conscrypt silently drops TLSv1.1
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TlsSocketFactoryTest {
    private static final String[] TLS = {"TLSv1.1", "TLSv1.2"};

    @Test
    public void socketsHaveTls11And12Enabled() throws Exception {
        TlsSocketFactory factory = TlsSocketFactory.create();
        assertArrayEquals(TLS, ((SSLSocket) factory.createSocket()).getEnabledProtocols());
        // The plain socket connects to a loopback server that never accepts; the backlog of 1 lets
        // the connection complete so the TLS socket can be layered over it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            SSLSocket layered = (SSLSocket) factory.createSocket(plain, "127.0.0.1", server.getLocalPort(), true);
            assertArrayEquals(TLS, layered.getEnabledProtocols());
        }
        Socket notTls = new Socket();
        assertSame(notTls, factory.applyTlsProtocols(notTls));
    }

    @Test
    public void buildUrlAppendsPathToMediationHost() {
        assertEquals("https://api.adservice.example/config/v1", MediationUrl.buildUrl("config/v1"));
    }
}
