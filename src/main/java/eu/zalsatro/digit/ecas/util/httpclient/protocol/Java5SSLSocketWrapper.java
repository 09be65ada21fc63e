package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImplFactory;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * This wrapper is itself an SSLSocket built through the implicit no-argument constructor, so its
 * own base socket is never connected. Every Socket or SSLSocket method that must act on the real
 * connection has to be overridden to delegate. A method left un-overridden works on this object's
 * own idle base socket instead.
 */
@SuppressWarnings("JavaDoc")
class Java5SSLSocketWrapper extends SSLSocket {
    //~ Instance fields ================================================================================================

    private final SSLSocket sslSocket;

    //~ Constructors ===================================================================================================

    /**
     * Constructor for subclasses.
     *
     * @param   sslSocket  The {@link SSLSocket} to wrap.
     */
    protected Java5SSLSocketWrapper(final SSLSocket sslSocket) {
        // The wrapped socket is the single delegation target. It is final and set once here, so
        // every delegated call goes to the same connection for the wrapper's lifetime.
        CommonUtils.checkNotNull(sslSocket, "sslSocket");
        this.sslSocket = sslSocket;
    }

    //~ Methods ========================================================================================================

    /**
     * Delegates to the wrapped socket.
     *
     * @param   endpoint  The endpoint
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#connect(java.net.SocketAddress)
     */
    public void connect(final SocketAddress endpoint) throws IOException {
        // Connecting the wrapped SSLSocket does not start the handshake. It begins on first stream
        // use, startHandshake or getSession.
        getSslSocket().connect(endpoint);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   endpoint  The endpoint
     * @param   timeout   The timeout
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#connect(java.net.SocketAddress, int)
     */
    public void connect(final SocketAddress endpoint, final int timeout) throws IOException {
        // timeout is in milliseconds, and 0 means wait indefinitely.
        getSslSocket().connect(endpoint, timeout);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   bindpoint  The bindpoint
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#bind(java.net.SocketAddress)
     */
    public void bind(final SocketAddress bindpoint) throws IOException {
        // The wrapped socket must be bound before it is connected. Binding after connect throws
        // SocketException.
        getSslSocket().bind(bindpoint);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The InetAddress
     *
     * @see     java.net.Socket#getInetAddress()
     */
    public InetAddress getInetAddress() {
        return getSslSocket().getInetAddress();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The local address
     *
     * @see     java.net.Socket#getLocalAddress()
     */
    public InetAddress getLocalAddress() {
        return getSslSocket().getLocalAddress();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The port
     *
     * @see     java.net.Socket#getPort()
     */
    public int getPort() {
        return getSslSocket().getPort();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The local port
     *
     * @see     java.net.Socket#getLocalPort()
     */
    public int getLocalPort() {
        return getSslSocket().getLocalPort();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The SocketAddress
     *
     * @see     java.net.Socket#getRemoteSocketAddress()
     */
    public SocketAddress getRemoteSocketAddress() {
        return getSslSocket().getRemoteSocketAddress();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The local SocketAddress
     *
     * @see     java.net.Socket#getLocalSocketAddress()
     */
    public SocketAddress getLocalSocketAddress() {
        return getSslSocket().getLocalSocketAddress();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The SocketChannel
     *
     * @see     java.net.Socket#getChannel()
     */
    public SocketChannel getChannel() {
        return getSslSocket().getChannel();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The InputStream
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        // These are the wrapped socket's TLS streams. The first read starts the handshake if it
        // has not already run.
        return getSslSocket().getInputStream();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The OutputStream
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#getOutputStream()
     */
    public OutputStream getOutputStream() throws IOException {
        // The first write also starts the handshake if it has not already run, and the written
        // bytes are encrypted by the wrapped socket.
        return getSslSocket().getOutputStream();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   on  The on
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setTcpNoDelay(boolean)
     */
    public void setTcpNoDelay(final boolean on) throws SocketException {
        getSslSocket().setTcpNoDelay(on);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The tcpNoDelay
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getTcpNoDelay()
     */
    public boolean getTcpNoDelay() throws SocketException {
        return getSslSocket().getTcpNoDelay();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   on      The on
     * @param   linger  The linger
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setSoLinger(boolean, int)
     */
    public void setSoLinger(final boolean on, final int linger) throws SocketException {
        getSslSocket().setSoLinger(on, linger);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The {@link Socket#getSoLinger  linger} value (in seconds).
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getSoLinger()
     */
    public int getSoLinger() throws SocketException {
        // Returns -1 when SO_LINGER is disabled on the wrapped socket.
        return getSslSocket().getSoLinger();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   data  The data
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#sendUrgentData(int)
     */
    public void sendUrgentData(final int data) throws IOException {
        getSslSocket().sendUrgentData(data);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   on  The on
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setOOBInline(boolean)
     */
    public void setOOBInline(final boolean on) throws SocketException {
        getSslSocket().setOOBInline(on);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The OOBInline
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getOOBInline()
     */
    public boolean getOOBInline() throws SocketException {
        return getSslSocket().getOOBInline();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   timeout  The timeout
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setSoTimeout(int)
     */
    public void setSoTimeout(final int timeout) throws SocketException {
        // The timeout is in milliseconds and applies to reads on the wrapped socket's input
        // stream. 0 means block indefinitely.
        getSslSocket().setSoTimeout(timeout);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  the socket timeout
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getSoTimeout()
     */
    public int getSoTimeout() throws SocketException {
        return getSslSocket().getSoTimeout();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   size  The size
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setSendBufferSize(int)
     */
    public void setSendBufferSize(final int size) throws SocketException {
        getSslSocket().setSendBufferSize(size);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The send buffer size
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getSendBufferSize()
     */
    public int getSendBufferSize() throws SocketException {
        return getSslSocket().getSendBufferSize();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   size  The size
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setReceiveBufferSize(int)
     */
    public void setReceiveBufferSize(final int size) throws SocketException {
        getSslSocket().setReceiveBufferSize(size);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The receive buffer size
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getReceiveBufferSize()
     */
    public int getReceiveBufferSize() throws SocketException {
        return getSslSocket().getReceiveBufferSize();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   on  The on
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setKeepAlive(boolean)
     */
    public void setKeepAlive(final boolean on) throws SocketException {
        getSslSocket().setKeepAlive(on);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The keepAlive
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getKeepAlive()
     */
    public boolean getKeepAlive() throws SocketException {
        return getSslSocket().getKeepAlive();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   tc  The TrafficClass
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setTrafficClass(int)
     */
    public void setTrafficClass(final int tc) throws SocketException {
        getSslSocket().setTrafficClass(tc);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The TrafficClass
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getTrafficClass()
     */
    public int getTrafficClass() throws SocketException {
        return getSslSocket().getTrafficClass();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   on  The reuseAddress
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#setReuseAddress(boolean)
     */
    public void setReuseAddress(final boolean on) throws SocketException {
        getSslSocket().setReuseAddress(on);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The reuseAddress
     *
     * @throws  SocketException
     *
     * @see     java.net.Socket#getReuseAddress()
     */
    public boolean getReuseAddress() throws SocketException {
        return getSslSocket().getReuseAddress();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#close()
     */
    public void close() throws IOException {
        // Only the wrapped socket is closed. isClosed and the other state queries report on the
        // wrapped socket too, so they stay consistent with this.
        getSslSocket().close();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#shutdownInput()
     */
    public void shutdownInput() throws IOException {
        getSslSocket().shutdownInput();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#shutdownOutput()
     */
    public void shutdownOutput() throws IOException {
        getSslSocket().shutdownOutput();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The string representation of the wrapped socket
     *
     * @see     java.net.Socket#toString()
     */
    public String toString() {
        // Logs show the wrapped socket's description, so the wrapper is invisible there.
        return getSslSocket().toString();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The connected
     *
     * @see     java.net.Socket#isConnected()
     */
    public boolean isConnected() {
        return getSslSocket().isConnected();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The bound
     *
     * @see     java.net.Socket#isBound()
     */
    public boolean isBound() {
        return getSslSocket().isBound();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The closed
     *
     * @see     java.net.Socket#isClosed()
     */
    public boolean isClosed() {
        return getSslSocket().isClosed();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The inputShutdown
     *
     * @see     java.net.Socket#isInputShutdown()
     */
    public boolean isInputShutdown() {
        return getSslSocket().isInputShutdown();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The isOutputShutdown
     *
     * @see     java.net.Socket#isOutputShutdown()
     */
    public boolean isOutputShutdown() {
        return getSslSocket().isOutputShutdown();
    }

    /**
     * Sets the client socket implementation factory.
     *
     * @param   fac  The setSocketImplFactory
     *
     * @throws  IOException
     *
     * @see     java.net.Socket#setSocketImplFactory(java.net.SocketImplFactory)
     */
    public static void setSocketImplFactory(final SocketImplFactory fac)
        throws IOException {
        // This is not delegation: it changes the factory for all Socket instances in the JVM.
        // Socket allows it to be set only once, and a second call throws SocketException.
        Socket.setSocketImplFactory(fac);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   connectionTime  The connectionTime
     * @param   latency         The latency
     * @param   bandwidth       The bandwidth
     *
     * @see     java.net.Socket#setPerformancePreferences(int, int, int)
     */
    public void setPerformancePreferences(final int connectionTime,
                                          final int latency,
                                          final int bandwidth) {
        getSslSocket().setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The SupportedCipherSuites
     *
     * @see     javax.net.ssl.SSLSocket#getSupportedCipherSuites()
     */
    public String[] getSupportedCipherSuites() {
        return getSslSocket().getSupportedCipherSuites();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The EnabledCipherSuites
     *
     * @see     javax.net.ssl.SSLSocket#getEnabledCipherSuites()
     */
    public String[] getEnabledCipherSuites() {
        return getSslSocket().getEnabledCipherSuites();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   strings  The SetEnabledCipherSuites
     *
     * @see     javax.net.ssl.SSLSocket#setEnabledCipherSuites(java.lang.String[])
     */
    public void setEnabledCipherSuites(final String[] strings) {
        // Each suite must come from the supported list, or the wrapped socket throws
        // IllegalArgumentException. Call this before the handshake for it to take effect.
        getSslSocket().setEnabledCipherSuites(strings);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The SupportedProtocols
     *
     * @see     javax.net.ssl.SSLSocket#getSupportedProtocols()
     */
    public String[] getSupportedProtocols() {
        return getSslSocket().getSupportedProtocols();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The EnabledProtocols
     *
     * @see     javax.net.ssl.SSLSocket#getEnabledProtocols()
     */
    public String[] getEnabledProtocols() {
        return getSslSocket().getEnabledProtocols();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   strings  The SetEnabledProtocols
     *
     * @see     javax.net.ssl.SSLSocket#setEnabledProtocols(java.lang.String[])
     */
    public void setEnabledProtocols(final String[] strings) {
        // Each protocol must come from the supported list, or IllegalArgumentException is thrown.
        // Call this before the handshake for it to take effect.
        getSslSocket().setEnabledProtocols(strings);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The session
     *
     * @see     javax.net.ssl.SSLSocket#getSession()
     */
    public SSLSession getSession() {
        // This may start the handshake and block until it ends. If the handshake fails, an invalid
        // session is returned rather than an exception.
        return getSslSocket().getSession();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   handshakeCompletedListener  The addHandshakeCompletedListener
     *
     * @see     javax.net.ssl.SSLSocket#addHandshakeCompletedListener(javax.net.ssl.HandshakeCompletedListener)
     */
    public void addHandshakeCompletedListener(final HandshakeCompletedListener handshakeCompletedListener) {
        // Listeners are registered on the wrapped socket, so the events they receive report the
        // wrapped socket as their source, not this wrapper.
        getSslSocket().addHandshakeCompletedListener(handshakeCompletedListener);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   handshakeCompletedListener  The removeHandshakeCompletedListener
     *
     * @see     javax.net.ssl.SSLSocket#removeHandshakeCompletedListener(javax.net.ssl.HandshakeCompletedListener)
     */
    public void removeHandshakeCompletedListener(final HandshakeCompletedListener handshakeCompletedListener) {
        getSslSocket().removeHandshakeCompletedListener(handshakeCompletedListener);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @throws  IOException
     *
     * @see     javax.net.ssl.SSLSocket#startHandshake()
     */
    public void startHandshake() throws IOException {
        // Starting the handshake again on an established connection asks the wrapped socket to
        // renegotiate.
        getSslSocket().startHandshake();
    }

    /**
     * Sets the mode of the socket to either client or server mode when they
     * are negotiating parameters of the SSL connection. This method must
     * be called before the initial handshake begins on an SSLSocket or
     * else that initial handshake will use the default value,
     *
     * <p>The predefined default for this mode is "client mode", which is ideal
     * for the overwhelmingly most common cases. In this mode, the SSL socket
     * will assume the client side of a handshake exchange. Handshake messages
     * sent by the peer will include authentication items with mandatory
     * server authentication and optional client authentication.
     *
     * <p>When an endpoint operates in server mode, it assumes the server side
     * of a handshake exchange.  Handshake messages sent by the peer will
     * include authentication items with optional client authentication.
     *
     * <p>This mode may not be changed after the initial handshake has begun.
     *
     * @param   mode    The new mode - true to use client mode.
     *
     * @see     javax.net.ssl.SSLSocket#setUseClientMode(boolean)
     */
    public void setUseClientMode(final boolean mode) {
        getSslSocket().setUseClientMode(mode);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The UseClientMode
     *
     * @see     javax.net.ssl.SSLSocket#getUseClientMode()
     */
    public boolean getUseClientMode() {
        return getSslSocket().getUseClientMode();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   needClientAuth  The setNeedClientAuth
     *
     * @see     javax.net.ssl.SSLSocket#setNeedClientAuth(boolean)
     */
    public void setNeedClientAuth(final boolean needClientAuth) {
        // Client-auth flags apply only in server mode and replace each other: setting one clears
        // the other.
        getSslSocket().setNeedClientAuth(needClientAuth);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The getNeedClientAuth
     *
     * @see     javax.net.ssl.SSLSocket#getNeedClientAuth()
     */
    public boolean getNeedClientAuth() {
        return getSslSocket().getNeedClientAuth();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   wantClientAuth  The setWantClientAuth
     *
     * @see     javax.net.ssl.SSLSocket#setWantClientAuth(boolean)
     */
    public void setWantClientAuth(final boolean wantClientAuth) {
        getSslSocket().setWantClientAuth(wantClientAuth);
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The WantClientAuth
     *
     * @see     javax.net.ssl.SSLSocket#getWantClientAuth()
     */
    public boolean getWantClientAuth() {
        return getSslSocket().getWantClientAuth();
    }

    /**
     * Sets the flag controlling whether a new SSL session may be established
     * by this socket.
     * If session creations are not allowed, and no session can be resumed,
     * an exception will be thrown during handshaking.
     *
     * <p> The default value for this control is true.
     *
     * @param enableSessionCreation new setting for flag
     *
     * @see     javax.net.ssl.SSLSocket#setEnableSessionCreation(boolean)
     */
    public void setEnableSessionCreation(final boolean enableSessionCreation) {
        getSslSocket().setEnableSessionCreation(enableSessionCreation);
    }

    /**
     * Controls whether new SSL sessions may be established by this socket.
     *
     * @return  <code>true</code> indicating that sessions may be created;
     * this is the default.
     *
     * @see     javax.net.ssl.SSLSocket#getEnableSessionCreation()
     */
    public boolean getEnableSessionCreation() {
        return getSslSocket().getEnableSessionCreation();
    }

    //~ Methods ========================================================================================================

    protected SSLSocket getSslSocket() {
        // Protected so subclasses can delegate the methods they add to the same wrapped socket, as
        // Java6SSLSocketWrapper does.
        return sslSocket;
    }
} // end class Java5SSLSocketWrapper
