/*
 * Puts TLS on top of a plain socket that it owns, playing the client role only, and forwards
 * connection calls and socket options straight to that socket. On the first call to
 * startHandshake, getInputStream, getOutputStream or getSession, applySecurityLayer works out the
 * peer's host and port. It looks up a kept session for that peer, asks the selector for the peer's
 * configuration and runs the handshake. It then stores the session and tells the registered
 * listeners. Any cipher-suite or protocol settings made on the socket replace the configuration's
 * own lists, but only if they are set before that first handshake. The handshake runs once per
 * socket, because nothing clears the protocol field once it is set.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Client-mode {@link SSLSocket} layered over a plain socket. The TLS handshake runs through an
 * {@link ExposedTlsClientProtocol} when the streams or the session are first asked for, or on
 * {@link #startHandshake()}, with the configuration the selector gives for the peer.
 */
final class StandardNamesTlsSocket extends SSLSocket {
    /**
     * The sizes JSSE reports for TLS records and for their application data.
     */
    private static final int PACKET_BUFFER_SIZE = 16709;
    private static final int APPLICATION_BUFFER_SIZE = 16384;

    /**
     * Turns the peer's host and port into the configuration used for the handshake; its default
     * configuration also supplies the "supported" lists.
     */
    private final StandardNamesTlsSocketConfiguration.Selector selector;
    /**
     * Both looks up a session kept for a host and port and makes a new one after a full handshake.
     */
    private final StandardNamesTlsSessionContext sessionContext;
    private final Socket socket;
    /**
     * Copy-on-write, so listeners can be added or removed while a handshake is notifying them,
     * without the loop failing.
     */
    private final List<HandshakeCompletedListener> listeners = new CopyOnWriteArrayList<HandshakeCompletedListener>();
    /**
     * Null until set: the selected configuration's values are then used.
     */
    private Set<JsseCipherSuite> enabledCipherSuites;
    private Set<JsseProtocolVersion> enabledProtocols;
    /**
     * Client-auth flags are only stored; each setter clears the other flag, so at most one of them
     * is true.
     */
    private boolean enableSessionCreation = true;
    private boolean needClientAuth;
    private boolean wantClientAuth;
    /**
     * Volatile because the stream getters and close read it without taking the lock; it is
     * non-null only after a handshake has completed.
     */
    private volatile ExposedTlsClientProtocol tlsClientProtocol;
    /**
     * Set under the lock together with the protocol field; getSession reads it only after
     * startHandshake has returned.
     */
    private SSLSession session;

    /**
     * The plain socket starts unconnected, so connect must be called before any stream or session
     * is asked for, or the handshake throws.
     */
    StandardNamesTlsSocket(final StandardNamesTlsSocketConfiguration.Selector selector, final StandardNamesTlsSessionContext sessionContext) {
        this(selector, sessionContext, new Socket());
    }

    /**
     * These constructors connect the plain socket at once, through the matching Socket
     * constructor; the handshake still waits until it is first needed.
     */
    StandardNamesTlsSocket(final StandardNamesTlsSocketConfiguration.Selector selector, final StandardNamesTlsSessionContext sessionContext, final String host, final int port) throws IOException {
        this(selector, sessionContext, new Socket(host, port));
    }

    StandardNamesTlsSocket(final StandardNamesTlsSocketConfiguration.Selector selector, final StandardNamesTlsSessionContext sessionContext, final InetAddress host, final int port) throws IOException {
        this(selector, sessionContext, new Socket(host, port));
    }

    StandardNamesTlsSocket(final StandardNamesTlsSocketConfiguration.Selector selector, final StandardNamesTlsSessionContext sessionContext, final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        this(selector, sessionContext, new Socket(host, port, localHost, localPort));
    }

    StandardNamesTlsSocket(final StandardNamesTlsSocketConfiguration.Selector selector, final StandardNamesTlsSessionContext sessionContext, final InetAddress host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        this(selector, sessionContext, new Socket(host, port, localHost, localPort));
    }

    /**
     * @param socket the socket carrying the TLS records, connected or not
     */
    StandardNamesTlsSocket(final StandardNamesTlsSocketConfiguration.Selector selector, final StandardNamesTlsSessionContext sessionContext, final Socket socket) {
        CommonUtils.checkNotNull(selector, "selector");
        CommonUtils.checkNotNull(sessionContext, "sessionContext");
        CommonUtils.checkNotNull(socket, "socket");
        this.selector = selector;
        this.sessionContext = sessionContext;
        this.socket = socket;
    }

    /**
     * Sends the TLS records over the plain socket's own streams.
     */
    void applySecurityLayer() throws IOException {
        applySecurityLayer(socket.getInputStream(), socket.getOutputStream());
    }

    /**
     * Runs the handshake over the given streams. The peer is the URI being connected on this
     * thread, if any, else the remote address of the socket. A session kept for the peer is
     * offered for resumption.
     */
    synchronized void applySecurityLayer(final InputStream input, final OutputStream output) throws IOException {
        // Fails before any TLS record is sent, for example when the no-argument constructor was
        // used and connect was never called.
        if (!socket.isConnected()) {
            throw new SocketException("Socket is not connected");
        }
        final URI uri = StandardNamesTlsSocketFactory.CONNECTING_URI.get();
        // getHostString gives back the name or literal the socket was made with, without a reverse
        // lookup.
        final InetSocketAddress remote = (InetSocketAddress) socket.getRemoteSocketAddress();
        final String peerHostName = null != uri ? uri.getHost() : remote.getHostString();
        final int peerPort = null != uri ? (uri.getPort() != -1 ? uri.getPort() : 443) : remote.getPort();
        final StandardNamesTlsSession resumable = sessionContext.getSession(peerHostName, peerPort);
        // With creation turned off, only resumption is allowed, so a peer with no kept session is
        // refused before the handshake starts.
        if (!enableSessionCreation && null == resumable) {
            throw new SSLException("No session to resume and session creation is disabled");
        }
        // Per-peer choice; the socket's own suite and protocol sets, when set, take the place of
        // the configuration's lists.
        final StandardNamesTlsSocketConfiguration configuration = selector.select(peerHostName, peerPort);
        final ExposedTlsClientProtocol protocol = new ExposedTlsClientProtocol(input, output);
        final StandardNamesTlsClient tlsClient = new StandardNamesTlsClient(protocol, configuration,
                null != enabledCipherSuites ? enabledCipherSuites : configuration.getEnabledCipherSuites(),
                null != enabledProtocols ? enabledProtocols : configuration.getEnabledProtocols(),
                peerHostName, peerPort, null == resumable ? null : resumable.getTlsSession());
        // Runs the handshake over the streams; if it throws, the protocol field stays null and the
        // next call tries again.
        protocol.connect(tlsClient);
        // A resumed handshake keeps the TLS session offered, and so the session (and chains) found.
        if (null != resumable && resumable.getTlsSession() == protocol.getTlsSession()) {
            session = resumable;
        } else {
            // A full handshake gives a fresh session, recorded for this peer with the JSSE packet
            // and application buffer sizes.
            session = sessionContext.newSslSession(tlsClient, protocol.getTlsSession(), peerHostName, peerPort,
                    PACKET_BUFFER_SIZE, APPLICATION_BUFFER_SIZE);
        }
        // Published only after the session is set, so a caller who sees a non-null protocol also
        // has a session to read.
        tlsClientProtocol = protocol;
        // Listeners run on the handshaking thread while it still holds the socket's lock.
        final HandshakeCompletedEvent event = new HandshakeCompletedEvent(this, session);
        for (final HandshakeCompletedListener listener : listeners) {
            listener.handshakeCompleted(event);
        }
    }

    @Override
    public synchronized void startHandshake() throws IOException {
        // Only the first successful call does the handshake; any later call returns at once.
        if (null == tlsClientProtocol) {
            applySecurityLayer();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        startHandshake();
        // Non-null here, because startHandshake either completed a handshake or threw.
        return tlsClientProtocol.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        startHandshake();
        return tlsClientProtocol.getOutputStream();
    }

    /**
     * Null when the handshake fails; the failure then shows on the next read or write.
     */
    @Override
    public SSLSession getSession() {
        // A handshake failure is swallowed here, and the protocol field stays null.
        try {
            startHandshake();
        } catch (final IOException e) {
            return null;
        }
        return session;
    }

    @Override
    public void close() throws IOException {
        // Read once, so the null check and the close act on the same object.
        final ExposedTlsClientProtocol protocol = tlsClientProtocol;
        try {
            if (null != protocol) {
                protocol.close();
            }
        } finally {
            // The plain socket is closed even when closing the TLS layer throws.
            socket.close();
        }
    }

    @Override
    public String[] getSupportedCipherSuites() {
        // Taken from the selector's default configuration, not from the configuration a given peer
        // would get.
        return JsseMapper.toJsseNames(selector.getDefault().getEnabledCipherSuites());
    }

    @Override
    public String[] getEnabledCipherSuites() {
        // With no socket-level setting, the enabled list equals the supported list.
        return null == enabledCipherSuites ? getSupportedCipherSuites() : JsseMapper.toJsseNames(enabledCipherSuites);
    }

    @Override
    public void setEnabledCipherSuites(final String[] suites) {
        // Read only by the handshake, so a change made after the first handshake has no effect on
        // this socket.
        enabledCipherSuites = JsseCipherSuite.MAPPER.fromNames(suites);
    }

    @Override
    public String[] getSupportedProtocols() {
        return JsseMapper.toJsseNames(selector.getDefault().getEnabledProtocols());
    }

    @Override
    public String[] getEnabledProtocols() {
        return null == enabledProtocols ? getSupportedProtocols() : JsseMapper.toJsseNames(enabledProtocols);
    }

    @Override
    public void setEnabledProtocols(final String[] protocols) {
        enabledProtocols = JsseProtocolVersion.MAPPER.fromNames(protocols);
    }

    @Override
    public void addHandshakeCompletedListener(final HandshakeCompletedListener listener) {
        CommonUtils.checkNotNull(listener, "listener");
        listeners.add(listener);
    }

    @Override
    public void removeHandshakeCompletedListener(final HandshakeCompletedListener listener) {
        // Removing a listener that was never added, or was already removed, throws rather than
        // being ignored.
        if (!listeners.remove(listener)) {
            throw new IllegalArgumentException("listener not registered");
        }
    }

    @Override
    public void setUseClientMode(final boolean mode) {
        // True is accepted and does nothing; false is refused, because this socket only ever acts
        // as the client.
        if (!mode) {
            throw new IllegalArgumentException("Only client mode is supported");
        }
    }

    @Override
    public boolean getUseClientMode() {
        return true;
    }

    /**
     * As in JSSE, client authentication settings only matter in server mode.
     */
    @Override
    public void setNeedClientAuth(final boolean need) {
        needClientAuth = need;
        wantClientAuth = false;
    }

    @Override
    public boolean getNeedClientAuth() {
        return needClientAuth;
    }

    @Override
    public void setWantClientAuth(final boolean want) {
        wantClientAuth = want;
        needClientAuth = false;
    }

    @Override
    public boolean getWantClientAuth() {
        return wantClientAuth;
    }

    @Override
    public void setEnableSessionCreation(final boolean flag) {
        enableSessionCreation = flag;
    }

    @Override
    public boolean getEnableSessionCreation() {
        return enableSessionCreation;
    }

    // The plain socket below carries the connection.

    @Override
    public void connect(final SocketAddress endpoint, final int timeout) throws IOException {
        // The timeout is handed straight to the plain socket; the TLS handshake happens later, on
        // first use.
        socket.connect(endpoint, timeout);
    }

    @Override
    public void bind(final SocketAddress bindpoint) throws IOException {
        socket.bind(bindpoint);
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public boolean isBound() {
        return socket.isBound();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    @Override
    public int getPort() {
        return socket.getPort();
    }

    @Override
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return socket.getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return socket.getLocalSocketAddress();
    }

    @Override
    public void setSoTimeout(final int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return socket.getSoTimeout();
    }

    @Override
    public void setTcpNoDelay(final boolean on) throws SocketException {
        socket.setTcpNoDelay(on);
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return socket.getTcpNoDelay();
    }

    @Override
    public void setKeepAlive(final boolean on) throws SocketException {
        socket.setKeepAlive(on);
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return socket.getKeepAlive();
    }

    @Override
    public void setSoLinger(final boolean on, final int linger) throws SocketException {
        socket.setSoLinger(on, linger);
    }

    @Override
    public int getSoLinger() throws SocketException {
        return socket.getSoLinger();
    }

    @Override
    public String toString() {
        // Shows the plain socket's own description, including its addresses.
        return "StandardNamesTlsSocket[" + socket + "]";
    }
}
