package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.util.JavaVersion;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This is a specialized strategy that decorates an instance of a {@link SSLSocketFactory} in order
 * to:
 * <ol>
 * <li>Set a specific local address to create {@link Socket} from;</li>
 * <li>Enable only the common cipher suites and, on Java 8 or better, honour their order (see
 * {@link #configureCipherSuites(SSLSocket)}); and</li>
 * <li>Only enable the allowed secure protocols.</li>
 * </ol>
 */
public final class SSLSocketFactoryWrapper extends SSLSocketFactory {

    /**
     * <p>
     * Abstract class {@link AbstractSSLSocketFactoryStrategy} defines abstract methods that can be
     * used to control the creation of {@link Socket}.
     * </p>
     */
    static abstract class AbstractSSLSocketFactoryStrategy {

        final SSLSocketFactory wrappedSocketFactory;

        AbstractSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory) {
            this.wrappedSocketFactory = wrappedSocketFactory;
        }

        /**
         * Creates a new socket which is not connected to any remote host.
         * One must explicitly connect it with Socket.connect in order to actually use it.
         *
         * @return The new socket.
         *
         * @throws IOException
         *             If an I/O error should occur while creating the socket.
         */
        abstract Socket createSocket() throws IOException;

        /**
         * Creates a socket and connects it to the specified remote address on the specified
         * remote port.
         *
         * @param host
         *            the host the new socket will be connected to.
         * @param port
         *            the port number the new socket will be connected to.
         *
         * @return The new socket.
         *
         * @throws IOException
         *             If an I/O error should occur while creating the socket.
         */
        abstract Socket createSocket(final InetAddress host, final int port) throws IOException;

        /**
         * Creates a socket and connects it to the specified remote host on the specified remote
         * port.
         *
         * @param host
         *            the host the new socket will be connected to.
         * @param port
         *            the port number the new socket will be connected to.
         *
         * @return The new socket.
         *
         * @throws IOException
         *             If an I/O error should occur while creating the socket.
         */
        abstract Socket createSocket(final String host, final int port) throws IOException;

        /**
         * Method getSupportedCipherSuites.
         *
         * @return String[]
         *
         * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
         */
        String[] getSupportedCipherSuites() {
            return this.wrappedSocketFactory.getSupportedCipherSuites();
        }

        /**
         * Returns a socket layered over an existing socket connected to the named host, at the
         * given port. This can be used when tunneling SSL through a "proxy host" or
         * when negotiating the transport as described in JSSE.
         * This method layers SSL processing on top of any established socket.
         *
         * @param socket
         *            the existing socket.
         * @param host
         *            the server host.
         * @param port
         *            the server port.
         * @param autoClose
         *            whether the layered socket should close automatically when its last byte is
         *            read, or the host socket closes. If the underlying socket is shared, this
         *            must be "false".
         *
         * @return The new socket.
         *
         * @throws IOException
         *             If an I/O error should occur while creating the socket.
         */
        abstract Socket createSocket(final Socket socket, final String host, final int port,
                                     final boolean autoClose) throws IOException;

        /**
         * Creates a socket and connects it to the specified remote address on the specified
         * remote port, bound to the given local address and port.
         *
         * @param destinationAddress
         *            the destination address to connect to.
         * @param destinationPort
         *            the destination port to connect to.
         * @param specificLocalAddress
         *            the local address to allocate the socket to.
         * @param localPort
         *            the local port to allocate as part of the connection. (can be zero)
         *
         * @return The new socket.
         *
         * @throws IOException
         *             If an I/O error should occur while creating the socket.
         */
        abstract Socket createSocket(final InetAddress destinationAddress,
                                     final int destinationPort,
                                     final InetAddress specificLocalAddress,
                                     final int localPort) throws IOException;

        /**
         * Creates a socket and connects it to the specified remote host on the specified remote
         * port, bound to the given local address and port.
         *
         * @param destinationHost
         *            the destination host to connect to.
         * @param destinationPort
         *            the destination port to connect to.
         * @param specificLocalHost
         *            the local host to allocate the socket to.
         * @param localPort
         *            the local port to allocate as part of the connection. (can be zero to let the
         *            system decide)
         *
         * @return The new socket.
         *
         * @throws IOException
         *             If an I/O error should occur while creating the socket.
         */
        abstract Socket createSocket(final String destinationHost,
                                     final int destinationPort,
                                     final InetAddress specificLocalHost,
                                     final int localPort) throws IOException;
    }

    /**
     * <p>
     * Specialized strategy that forces the local address of every {@link Socket} created from a
     * {@link SSLSocketFactory}. This may be used if we need to specify explicitely which network
     * interface needs to be used in case there are more than one...
     * </p>
     */
    static final class ForcedLocalAddressSSLSocketFactoryStrategy extends
            AbstractSSLSocketFactoryStrategy {

        private final InetAddress forcedLocalAddress;

        ForcedLocalAddressSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory,
                final InetAddress forcedLocalAddress) {
            super(wrappedSocketFactory);
            this.forcedLocalAddress = forcedLocalAddress;
        }

        /**
         * Method createSocket.
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket()
         */
        @Override
        Socket createSocket() throws IOException {
            final Socket result = this.wrappedSocketFactory.createSocket();
            result.bind(new InetSocketAddress(this.forcedLocalAddress, 0));
            return result;
        }

        /**
         * Method createSocket.
         *
         * @param host
         *            InetAddress
         * @param port
         *            int
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket(InetAddress, int)
         */
        @Override
        Socket createSocket(final InetAddress host, final int port) throws IOException {
            return createSocket(host, port, this.forcedLocalAddress, 0);
        }

        /**
         * Method createSocket.
         *
         * @param host
         *            String
         * @param port
         *            int
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket(String, int)
         */
        @Override
        Socket createSocket(final String host, final int port) throws IOException {
            return createSocket(host, port, this.forcedLocalAddress, 0);
        }

        /**
         * Method createSocket.
         *
         * @param socket
         *            Socket
         * @param host
         *            String
         * @param port
         *            int
         * @param autoClose
         *            boolean
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.ssl.SSLSocketFactory#createSocket(Socket, String, int, boolean)
         */
        @Override
        Socket createSocket(final Socket socket,
                            final String host,
                            final int port,
                            final boolean autoClose) throws IOException {
            // The existing socket is already connected (possibly through a tunnel), so the
            // layered socket keeps its local address.
            return this.wrappedSocketFactory.createSocket(socket, host, port, autoClose);
        }

        /**
         * Method createSocket.
         *
         * @param destinationAddress
         *            InetAddress
         * @param destinationPort
         *            int
         * @param ignoredLocalAddress
         *            InetAddress
         * @param localPort
         *            int
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket(InetAddress, int, InetAddress, int)
         */
        @Override
        Socket createSocket(final InetAddress destinationAddress,
                            final int destinationPort,
                            final InetAddress ignoredLocalAddress,
                            final int localPort) throws IOException {
            return this.wrappedSocketFactory.createSocket(destinationAddress,
                    destinationPort, this.forcedLocalAddress, localPort);
        }

        /**
         * Method createSocket.
         *
         * @param destinationHost
         *            String
         * @param destinationPort
         *            int
         * @param ignoredLocalHost
         *            InetAddress
         * @param localPort
         *            int
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket(String, int, InetAddress, int)
         */
        @Override
        Socket createSocket(final String destinationHost,
                            final int destinationPort,
                            final InetAddress ignoredLocalHost,
                            final int localPort) throws IOException {
            return this.wrappedSocketFactory.createSocket(destinationHost,
                    destinationPort, this.forcedLocalAddress, localPort);
        }
    }

    /**
     * Specialized strategy that doesn't change anything.
     */
    static final class PassThroughSSLSocketFactoryStrategy extends AbstractSSLSocketFactoryStrategy {

        PassThroughSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory) {
            super(wrappedSocketFactory);
        }

        /**
         * Method createSocket.
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket()
         */
        @Override
        Socket createSocket() throws IOException {
            return this.wrappedSocketFactory.createSocket();
        }

        /**
         * Method createSocket.
         *
         * @param host
         *            InetAddress
         * @param port
         *            int
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket(InetAddress, int)
         */
        @Override
        Socket createSocket(final InetAddress host, final int port) throws IOException {
            return this.wrappedSocketFactory.createSocket(host, port);
        }

        /**
         * Method createSocket.
         *
         * @param host
         *            String
         * @param port
         *            int
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket(String, int)
         */
        @Override
        Socket createSocket(final String host, final int port) throws IOException {
            return this.wrappedSocketFactory.createSocket(host, port);
        }

        /**
         * Method createSocket.
         *
         * @param socket
         *            Socket
         * @param host
         *            String
         * @param port
         *            int
         * @param autoClose
         *            boolean
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.ssl.SSLSocketFactory#createSocket(Socket, String, int, boolean)
         */
        @Override
        Socket createSocket(final Socket socket,
                            final String host,
                            final int port,
                            final boolean autoClose) throws IOException {
            return this.wrappedSocketFactory.createSocket(socket, host, port, autoClose);
        }

        /**
         * Method createSocket.
         *
         * @param destinationAddress
         *            InetAddress
         * @param destinationPort
         *            int
         * @param specificLocalAddress
         *            InetAddress
         * @param localPort
         *            int
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket(InetAddress, int, InetAddress, int)
         */
        @Override
        Socket createSocket(final InetAddress destinationAddress,
                            final int destinationPort,
                            final InetAddress specificLocalAddress,
                            final int localPort) throws IOException {
            return this.wrappedSocketFactory.createSocket(destinationAddress, destinationPort,
                    specificLocalAddress, localPort);
        }

        /**
         * Method createSocket.
         *
         * @param destinationHost
         *            String
         * @param destinationPort
         *            int
         * @param specificLocalHost
         *            InetAddress
         * @param localPort
         *            int
         *
         * @return Socket
         *
         * @throws IOException
         *
         * @see javax.net.SocketFactory#createSocket(String, int, InetAddress, int)
         */
        @Override
        Socket createSocket(final String destinationHost,
                            final int destinationPort,
                            final InetAddress specificLocalHost,
                            final int localPort) throws IOException {
            return this.wrappedSocketFactory.createSocket(destinationHost, destinationPort,
                    specificLocalHost, localPort);
        }
    }

    private static final Set<String> FALLBACK_SECURE_PROTOCOLS = Collections.singleton("TLSv1");

    /**
     * The cipher suites enabled on every created SSL socket.
     */
    private final String[] enabledCipherSuites;

    private final Set<String> allowedSecureProtocols;

    private final AbstractSSLSocketFactoryStrategy sslSocketFactoryStrategy;

    private final SSLSocketFactoryWrapper fallbackSSLSocketFactory;

    SSLSocketFactoryWrapper(final SSLSocketFactory wrappedSocketFactory,
                            final InetAddress localAddress) {
        this(wrappedSocketFactory, localAddress, TlsStrengthener.getAllowedProtocols(),
                FALLBACK_SECURE_PROTOCOLS);
    }

    private SSLSocketFactoryWrapper(final SSLSocketFactory wrappedSocketFactory,
                                    final InetAddress localAddress,
                                    final Set<String> allowedSecureProtocols,
                                    final Set<String> fallbackSecureProtocols) {
        if (null == localAddress) {
            this.sslSocketFactoryStrategy =
                    new PassThroughSSLSocketFactoryStrategy(wrappedSocketFactory);
        } else {
            this.sslSocketFactoryStrategy =
                    new ForcedLocalAddressSSLSocketFactoryStrategy(wrappedSocketFactory,
                            localAddress);
        }
        final Set<String> enabledCipherSuites =
                TlsStrengthener.getCommonEnabledCipherSuites(wrappedSocketFactory
                        .getDefaultCipherSuites());
        this.enabledCipherSuites =
                enabledCipherSuites.toArray(new String[enabledCipherSuites.size()]);
        this.allowedSecureProtocols = allowedSecureProtocols;
        this.fallbackSSLSocketFactory =
                new SSLSocketFactoryWrapper(this, fallbackSecureProtocols);
    }

    /**
     * Constructor SSLSocketFactoryWrapper.
     *
     * @param wrapper
     *            SSLSocketFactoryWrapper
     * @param fallbackSecureProtocols
     *            Set<String>
     */
    private SSLSocketFactoryWrapper(final SSLSocketFactoryWrapper wrapper,
                                    final Set<String> fallbackSecureProtocols) {
        this.sslSocketFactoryStrategy = wrapper.sslSocketFactoryStrategy;
        this.enabledCipherSuites = wrapper.enabledCipherSuites;
        this.allowedSecureProtocols = fallbackSecureProtocols;
        this.fallbackSSLSocketFactory = null;

    }

    SSLSocketFactoryWrapper(final SSLSocketFactory wrappedSocketFactory,
                            final InetAddress localAddress,
                            final String[] enabledCipherSuites,
                            final Set<String> allowedSecureProtocols,
                            final SSLSocketFactoryWrapper fallbackSSLSocketFactory) {
        if (null == localAddress) {
            this.sslSocketFactoryStrategy =
                    new PassThroughSSLSocketFactoryStrategy(wrappedSocketFactory);
        } else {
            this.sslSocketFactoryStrategy =
                    new ForcedLocalAddressSSLSocketFactoryStrategy(wrappedSocketFactory,
                            localAddress);
        }
        this.enabledCipherSuites = enabledCipherSuites;
        this.allowedSecureProtocols = allowedSecureProtocols;
        this.fallbackSSLSocketFactory = fallbackSSLSocketFactory;
    }

    public SSLSocketFactory getFallbackSSLSocketFactory() {
        return this.fallbackSSLSocketFactory;
    }

    /**
     * Creates a new socket which is not connected to any remote host.
     * One must explicitly connect it with Socket.connect in order to actually use it.
     *
     * @return The new socket.
     *
     * @throws IOException
     *             If an I/O error should occur while creating the socket.
     */
    @Override
    public Socket createSocket() throws IOException {
        final Socket result = this.sslSocketFactoryStrategy.createSocket();
        return configureSocket(result);
    }

    /**
     * Creates a socket and connects it to the specified remote address on the specified remote
     * port.
     *
     * @param host
     *            the host the new socket will be connected to.
     * @param port
     *            the port number the new socket will be connected to.
     *
     * @return The new socket.
     *
     * @throws IOException
     *             If an I/O error should occur while creating the socket.
     */
    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        final Socket result = this.sslSocketFactoryStrategy.createSocket(host, port);
        return configureSocket(result);
    }

    /**
     * Creates a socket and connects it to the specified remote host on the specified remote port.
     *
     * @param host
     *            the host the new socket will be connected to.
     * @param port
     *            the port number the new socket will be connected to.
     *
     * @return The new socket.
     *
     * @throws IOException
     *             If an I/O error should occur while creating the socket.
     */
    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        final Socket result = this.sslSocketFactoryStrategy.createSocket(host, port);
        return configureSocket(result);
    }

    /**
     * Returns a socket layered over an existing socket connected to the named host, at the given
     * port. This can be used when tunneling SSL through a "proxy host" or when
     * negotiating the transport as described in JSSE.
     * This method layers SSL processing on top of any established socket.
     *
     * @param socket
     *            the existing socket.
     * @param host
     *            the server host.
     * @param port
     *            the server port.
     * @param autoClose
     *            whether the layered socket should close automatically when its last byte is read,
     *            or the host socket closes. If the underlying socket is shared, this must be
     *            "false".
     *
     * @return The new socket.
     *
     * @throws IOException
     *             If an I/O error should occur while creating the socket.
     */
    @Override
    public Socket createSocket(final Socket socket,
                               final String host,
                               final int port,
                               final boolean autoClose) throws IOException {
        final Socket result =
                this.sslSocketFactoryStrategy.createSocket(socket, host, port, autoClose);
        return configureSocket(result);
    }

    /**
     * Creates a socket and connects it to the specified remote address on the specified remote
     * port, bound to the given local address and port.
     *
     * @param destinationAddress
     *            the destination address to connect to.
     * @param destinationPort
     *            the destination port to connect to.
     * @param specificLocalAddress
     *            the local address to allocate the socket to.
     * @param localPort
     *            the local port to allocate as part of the connection. (can be zero)
     *
     * @return The new socket.
     *
     * @throws IOException
     *             If an I/O error should occur while creating the socket.
     */
    @Override
    public Socket createSocket(final InetAddress destinationAddress,
                               final int destinationPort,
                               final InetAddress specificLocalAddress,
                               final int localPort) throws IOException {
        final Socket result =
                this.sslSocketFactoryStrategy.createSocket(destinationAddress, destinationPort,
                        specificLocalAddress, localPort);
        return configureSocket(result);
    }

    /**
     * Creates a socket and connects it to the specified remote host on the specified remote port,
     * bound to the given local address and port.
     *
     * @param destinationHost
     *            the destination host to connect to.
     * @param destinationPort
     *            the destination port to connect to.
     * @param specificLocalHost
     *            the local host to allocate the socket to.
     * @param localPort
     *            the local port to allocate as part of the connection. (can be zero to let the
     *            system decide)
     *
     * @return The new socket.
     *
     * @throws IOException
     */
    @Override
    public Socket createSocket(final String destinationHost,
                               final int destinationPort,
                               final InetAddress specificLocalHost,
                               final int localPort) throws IOException {
        final Socket result =
                this.sslSocketFactoryStrategy.createSocket(destinationHost, destinationPort,
                        specificLocalHost, localPort);
        return configureSocket(result);
    }

    private Set<String> getCommonEnabledProtocols(final String[] defaultProtocols) {
        final LinkedHashSet<String> commonProtocols = new LinkedHashSet<String>(this.allowedSecureProtocols);
        commonProtocols.retainAll(Arrays.asList(defaultProtocols));
        return Collections.unmodifiableSet(commonProtocols);
    }

    /**
     * Returns a copy of the cipher suites enabled on the sockets created by this factory.
     *
     * @return a String[] of the enabled cipher suites.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return this.enabledCipherSuites.clone();
    }

    /**
     * Returns the names of the cipher suites which could be enabled for use on an SSL connection.
     *
     * @return Array of the cipher suites supported by the wrapped factory.
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return this.sslSocketFactoryStrategy.getSupportedCipherSuites();
    }

    private Socket configureSocket(final Socket socket) throws SocketException {
        configureNetworkProperties(socket);
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = SSLSocketWrappers.wrap((SSLSocket) socket);
            configureCipherSuites(sslSocket);
            configureSecureProtocols(sslSocket);
            return sslSocket;
        }
        return socket;
    }

    /**
     * Configures the cipher suites.
     *
     * @param sslSocket
     *            a {@link SSLSocket} which needs to be configured.
     */
    private void configureCipherSuites(final SSLSocket sslSocket) {
        sslSocket.setEnabledCipherSuites(getDefaultCipherSuites());
    }

    /**
     * Configures the network properties. Currently does nothing.
     *
     * @param socket
     *            a {@link Socket}.
     * @throws SocketException
     *             if an exception is raised by the underlying {@link Socket}.
     */
    private void configureNetworkProperties(final Socket socket) throws SocketException {
    }

    private void configureSecureProtocols(final SSLSocket sslSocket) {
        final Set<String> enabledProtocols =
                getCommonEnabledProtocols(sslSocket.getSupportedProtocols());
        final String[] protocols = enabledProtocols.toArray(new String[enabledProtocols.size()]);
        sslSocket.setEnabledProtocols(protocols);
        if (JavaVersion.isJava8OrBetter()) {
            try {
                final Class<SSLSocket> sslSocketClass = SSLSocket.class;
                final ClassLoader classLoader = sslSocketClass.getClassLoader();
                final Class<?> sslParametersClass =
                        Class.forName("javax.net.ssl.SSLParameters", true, classLoader);
                final Method getSSLParametersMethod = sslSocketClass.getMethod("getSSLParameters");
                final Object sslParameters = getSSLParametersMethod.invoke(sslSocket);
                final Method setUseCipherSuitesOrderMethod =
                        sslParametersClass.getMethod("setUseCipherSuitesOrder", boolean.class);
                setUseCipherSuitesOrderMethod.invoke(sslParameters, Boolean.TRUE);
                final Method setSSLParametersMethod =
                        sslSocketClass.getMethod("setSSLParameters", sslParametersClass);
                setSSLParametersMethod.invoke(sslSocket, sslParameters);
            } catch (final ClassNotFoundException cnfe) {
                throw new IllegalStateException("javax.net.ssl.SSLParameters could not be found"
                        + " in a Java8 JVM: \"" + JavaVersion.JAVA_VERSION_STRING + "\": " + cnfe, cnfe);
            } catch (final NoSuchMethodException nsme) {
                throw new IllegalStateException("javax.net.ssl.SSLSocket"
                        + "#setUseCipherSuitesOrder(boolean) could not be found in a Java8 JVM: \""
                        + JavaVersion.JAVA_VERSION_STRING + "\": " + nsme, nsme);
            } catch (final IllegalAccessException iae) {
                throw new IllegalStateException("javax.net.ssl.SSLSocket"
                        + "#setUseCipherSuitesOrder(boolean) cannot be accessed in a Java8 JVM: \""
                        + JavaVersion.JAVA_VERSION_STRING + "\": " + iae, iae);
            } catch (final InvocationTargetException ite) {
                throw new IllegalStateException(ite.getTargetException());
            }
        }
    }
}
