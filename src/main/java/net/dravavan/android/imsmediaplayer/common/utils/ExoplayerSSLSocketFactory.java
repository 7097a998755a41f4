/*
 * Wraps a platform SSLSocketFactory. Every createSocket overload lets the delegate open the
 * socket, then passes the result through enableTLS before returning it, while the cipher-suite
 * queries are forwarded unchanged. The delegate is built once per instance, which is why the
 * constructor can throw the checked security exceptions.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory that turns on TLS 1.1 and 1.2 on every socket it creates; older Android
 * releases support them but leave them disabled. Delegates to the default "TLS" context.
 */
public class ExoplayerSSLSocketFactory extends SSLSocketFactory {

    /**
     * These are added in this order after whatever the socket already enables; a protocol the
     * socket does not support is skipped rather than forced.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mDelegate;

    public ExoplayerSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults for each.
        context.init(null, null, null);
        mDelegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    /**
     * Layered form: wraps an already connected socket, and autoClose decides whether closing the
     * SSL socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(mDelegate.createSocket(address, port, localAddress, localPort));
    }

    /** Adds TLS 1.1/1.2 (where supported) to the protocols already enabled on the socket. */
    private Socket enableTLS(Socket socket) {
        // Sockets that are not SSLSocket pass through untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // The supported list is checked first because setEnabledProtocols throws
            // IllegalArgumentException for a name the socket does not support. For example,
            // supported [TLSv1, TLSv1.1, TLSv1.2] with enabled [TLSv1] gives [TLSv1, TLSv1.1,
            // TLSv1.2].
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : TLS_PROTOCOLS) {
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
