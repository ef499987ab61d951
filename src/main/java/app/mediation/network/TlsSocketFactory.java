/*
 * Wraps another SSLSocketFactory so that each SSLSocket the delegate creates ends up with exactly
 * TLSv1.1 and TLSv1.2 enabled. All five createSocket overloads let the delegate do the creation
 * and pass its result through applyTlsProtocols, while the two cipher-suite queries are forwarded
 * unchanged. create builds the delegate from a default TLS SSLContext and returns null if that
 * context cannot be obtained or initialised, so callers must handle a null factory.
 */
package app.mediation.network;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 包装 SSLSocketFactory，为创建的套接字启用 TLSv1.1 和 TLSv1.2
 */
public class TlsSocketFactory extends SSLSocketFactory {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Every socket and cipher-suite answer comes from this factory; a null delegate makes each
     * forwarding call throw NullPointerException.
     */
    public SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public static TlsSocketFactory create() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 120, new Class[0], TlsSocketFactory.class);
        if (result.isSupported) {
            return (TlsSocketFactory) result.result;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults for each.
            sslContext.init(null, null, null);
            return new TlsSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final Socket applyTlsProtocols(Socket socket) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{socket}, this, changeQuickRedirect, false, 129, new Class[]{Socket.class}, Socket.class);
        if (result.isSupported) {
            return (Socket) result.result;
        }
        // Null and non-SSL sockets pass through untouched. For an SSLSocket the enabled list is
        // replaced outright, so any other protocol the delegate had enabled is switched off, and
        // setEnabledProtocols throws IllegalArgumentException if the platform does not support one
        // of the two names.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public String[] getDefaultCipherSuites() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 121, new Class[0], String[].class);
        // Cipher suites are not filtered; this wrapper adjusts only the protocols.
        return result.isSupported ? (String[]) result.result : this.delegate.getDefaultCipherSuites();
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public String[] getSupportedCipherSuites() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 122, new Class[0], String[].class);
        return result.isSupported ? (String[]) result.result : this.delegate.getSupportedCipherSuites();
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{socket, host, new Integer(port), new Byte(autoClose ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 124, new Class[]{Socket.class, String.class, Integer.TYPE, Boolean.TYPE}, Socket.class);
        // Layers TLS over an existing connected socket; autoClose decides whether closing the TLS
        // socket also closes the one passed in.
        return result.isSupported ? (Socket) result.result : applyTlsProtocols(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override // java.net.SocketFactory
    public Socket createSocket() throws IOException {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 123, new Class[0], Socket.class);
        return result.isSupported ? (Socket) result.result : applyTlsProtocols(this.delegate.createSocket());
    }

    @Override // java.net.SocketFactory
    public Socket createSocket(String host, int port) throws IOException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{host, new Integer(port)}, this, changeQuickRedirect, false, 125, new Class[]{String.class, Integer.TYPE}, Socket.class);
        // This form connects during creation; the protocol list is set afterwards but still before
        // the handshake, which SSLSocket starts only on first I/O or on startHandshake.
        return result.isSupported ? (Socket) result.result : applyTlsProtocols(this.delegate.createSocket(host, port));
    }

    @Override // java.net.SocketFactory
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{host, new Integer(port), localAddress, new Integer(localPort)}, this, changeQuickRedirect, false, 126, new Class[]{String.class, Integer.TYPE, InetAddress.class, Integer.TYPE}, Socket.class);
        // localAddress and localPort bind the client end and are forwarded to the delegate without
        // checks.
        return result.isSupported ? (Socket) result.result : applyTlsProtocols(this.delegate.createSocket(host, port, localAddress, localPort));
    }

    @Override // java.net.SocketFactory
    public Socket createSocket(InetAddress address, int port) throws IOException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{address, new Integer(port)}, this, changeQuickRedirect, false, 127, new Class[]{InetAddress.class, Integer.TYPE}, Socket.class);
        return result.isSupported ? (Socket) result.result : applyTlsProtocols(this.delegate.createSocket(address, port));
    }

    @Override // java.net.SocketFactory
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{address, new Integer(port), localAddress, new Integer(localPort)}, this, changeQuickRedirect, false, 128, new Class[]{InetAddress.class, Integer.TYPE, InetAddress.class, Integer.TYPE}, Socket.class);
        return result.isSupported ? (Socket) result.result : applyTlsProtocols(this.delegate.createSocket(address, port, localAddress, localPort));
    }
}
