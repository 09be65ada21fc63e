/*
 * Wraps a WebLogic SSL socket factory so that sockets opened to a host are bound to the local
 * address fixed at construction. The two-argument connect overloads forward to the four-argument
 * ones with local port 0. Those pass the stored address to the wrapped factory in place of the
 * caller's. Layering over an existing socket, unconnected creation and cipher-suite queries pass
 * straight through.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import weblogic.security.SSL.SSLSocketFactory;

/**
 * Wrapper for a WebLogic SSL socket factory which binds the sockets it
 * creates to a fixed local address.
 */
final class WebLogicSSLSocketFactoryWrapper extends SSLSocketFactory {

    private final SSLSocketFactory socketFactory;
    private final InetAddress localAddress;

    WebLogicSSLSocketFactoryWrapper(SSLSocketFactory socketFactory,
                                    InetAddress localAddress) {
        // A null factory is rejected at once, since every method delegates to it; a null local
        // address is accepted and passed on as is.
        if (null == socketFactory) {
            throw new IllegalArgumentException("socketFactory cannot be null");
        }
        this.socketFactory = socketFactory;
        this.localAddress = localAddress;
    }

    public Socket createSocket(final String host, final int port) throws UnknownHostException, IOException {
        // Local port 0 lets the system pick an ephemeral port.
        return createSocket(host, port, localAddress, 0);
    }

    public Socket createSocket(final InetAddress address, final int port) throws UnknownHostException, IOException {
        return createSocket(address, port, localAddress, 0);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localAddr, final int localPort) throws UnknownHostException, IOException {
        // The localAddr argument is not used; the stored address takes its place, while the
        // caller's localPort is kept.
        return socketFactory.createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddr, final int localPort) throws UnknownHostException, IOException {
        return socketFactory.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws UnknownHostException, IOException {
        // This layers over an already connected socket, so no local binding applies here.
        return socketFactory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return socketFactory.createSocket();
    }
}
