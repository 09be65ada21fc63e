/*
 * Wraps an SSLSocketFactory so that every socket it creates, through any overload, passes one
 * configuration step before the caller gets it. SSL sockets get a fixed list of cipher suites and
 * only the protocols found both in an allowed set and in the socket's supported list. On Java 8 or
 * later they also get server cipher-suite order, set by reflection. The socket itself is opened by
 * a strategy chosen once at construction: it either forwards calls unchanged or puts in a forced
 * local address. The main constructor also builds a second wrapper that shares the same strategy
 * and cipher suites but allows only the fallback protocol set, and getFallbackSSLSocketFactory
 * returns it.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.util.JavaVersion;

import java.io.IOException;
import java.io.InputStream;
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

import org.jetbrains.annotations.NotNull;

/**
 * SSLSocketFactoryWrapper is a SSLSocketFactory wrapper giving the ability to force the localAddress on sockets
 * creation. It also restricts the enabled cipher suites and protocols of the created SSL sockets.
 * <p/>
 * <p>The enabled cipher suites are reduced to the ones kept by the TlsStrengthener.</p>
 * <p>On Java 8 or better, it also enables the use of the cipher suites order.</p>
 *
 */
@SuppressWarnings({"UnusedDeclaration"})
public final class SSLSocketFactoryWrapper extends SSLSocketFactory {

    /**
     * AbstractSSLSocketFactoryStrategy abstracts the wrapping of the SSLSocketFactory delegates in
     * order to reduce on runtime the duplicated tests for the localAddress instance variable.
     */
    abstract static class AbstractSSLSocketFactoryStrategy {
        /**
         * The factory every strategy delegates to; it is set once, and a fallback wrapper reaches
         * it through this same strategy object.
         */
        final SSLSocketFactory wrappedSocketFactory;

        AbstractSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory) {
            this.wrappedSocketFactory = wrappedSocketFactory;
        }

        abstract Socket createSocket() throws IOException;

        abstract Socket createSocket(InetAddress host, int port) throws IOException;

        abstract Socket createSocket(String host, int port) throws IOException;

        abstract Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException;

        abstract Socket createSocket(InetAddress destinationAddress, int destinationPort, InetAddress localAddress, int localPort) throws IOException;

        abstract Socket createSocket(String destinationHost, int destinationPort, InetAddress localHost, int localPort) throws IOException;

        abstract Socket createSocket(Socket socket, InputStream consumed, boolean autoClose) throws IOException;

        /**
         * Supported suites come unfiltered from the wrapped factory, unlike the default suites,
         * which the outer wrapper narrows.
         */
        String[] getSupportedCipherSuites() {
            return wrappedSocketFactory.getSupportedCipherSuites();
        }

    }

    /**
     * ForcedLocalAddressSSLSocketFactoryStrategy forces the localAddress on created SSLSocket
     */
    static final class ForcedLocalAddressSSLSocketFactoryStrategy extends AbstractSSLSocketFactoryStrategy {

        ForcedLocalAddressSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory, final InetAddress forcedLocalAddress) {
            super(wrappedSocketFactory);
            this.forcedLocalAddress = forcedLocalAddress;
        }

        /**
         * The local bind address for every connection this strategy opens; the outer constructors
         * pick the pass-through strategy whenever the address is null.
         */
        private final InetAddress forcedLocalAddress;

        @Override
        Socket createSocket() throws IOException {
            // Creates an unconnected socket and binds it before returning, so a later connect
            // leaves from the forced address; port 0 lets the operating system choose a free
            // ephemeral port.
            final Socket result = wrappedSocketFactory.createSocket();
            result.bind(new InetSocketAddress(forcedLocalAddress, 0));
            return result;
        }

        @Override
        Socket createSocket(final InetAddress host, final int port) throws IOException {
            // Goes through this strategy's own four-argument overload, which passes
            // forcedLocalAddress and local port 0 to the wrapped factory.
            return createSocket(host, port, forcedLocalAddress, 0);
        }

        @Override
        Socket createSocket(final String host, final int port) throws IOException {
            return createSocket(host, port, forcedLocalAddress, 0);
        }

        @Override
        Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
            // The existing socket is already connected (possibly through a tunnel), so the layered
            // socket keeps its local address.
            return wrappedSocketFactory.createSocket(socket, host, port, autoClose);
        }

        @Override
        Socket createSocket(final InetAddress destinationAddress, final int destinationPort, final InetAddress ignoredLocalAddress, final int localPort) throws IOException {
            // The caller's local address is replaced by the forced one, but the requested local
            // port is kept; a request for port 5000 binds forcedLocalAddress on port 5000.
            return wrappedSocketFactory.createSocket(destinationAddress, destinationPort, forcedLocalAddress, localPort);
        }

        @Override
        Socket createSocket(final String destinationHost, final int destinationPort, final InetAddress ignoredLocalHost, final int localPort) throws IOException {
            return wrappedSocketFactory.createSocket(destinationHost, destinationPort, forcedLocalAddress, localPort);
        }

        @Override
        Socket createSocket(final Socket socket, final InputStream consumed, final boolean autoClose) throws IOException {
            // A layered socket cannot be rebound. The result is accepted only when the incoming
            // socket is already bound to the forced address and the layered socket reports that
            // same address; every other case ends in UnsupportedOperationException.
            if (forcedLocalAddress.equals(socket.getLocalAddress())) {
                final Socket result = invokeJava8CreateSocket(wrappedSocketFactory, socket, consumed, autoClose);
                if (forcedLocalAddress.equals(result.getLocalAddress())) {
                    return result;
                }
            }
            throw new UnsupportedOperationException();
        }
    }

    /**
     * PassThroughSSLSocketFactoryStrategy is just forwarding the calls to the decorated SSLSocketFactory
     */
    static final class PassThroughSSLSocketFactoryStrategy extends AbstractSSLSocketFactoryStrategy {
        PassThroughSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory) {
            super(wrappedSocketFactory);
        }

        @Override
        Socket createSocket() throws IOException {
            return wrappedSocketFactory.createSocket();
        }

        @Override
        Socket createSocket(final InetAddress host, final int port) throws IOException {
            return wrappedSocketFactory.createSocket(host, port);
        }

        @Override
        Socket createSocket(final String host, final int port) throws IOException {
            return wrappedSocketFactory.createSocket(host, port);
        }

        @Override
        Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
            return wrappedSocketFactory.createSocket(socket, host, port, autoClose);
        }

        @Override
        Socket createSocket(final InetAddress destinationAddress, final int destinationPort, final InetAddress specificLocalAddress, final int localPort) throws IOException {
            return wrappedSocketFactory.createSocket(destinationAddress, destinationPort, specificLocalAddress, localPort);
        }

        @Override
        Socket createSocket(final String destinationHost, final int destinationPort, final InetAddress specificLocalHost, final int localPort) throws IOException {
            return wrappedSocketFactory.createSocket(destinationHost, destinationPort, specificLocalHost, localPort);
        }

        @Override
        Socket createSocket(final Socket socket, final InputStream consumed, final boolean autoClose) throws IOException {
            // Goes through the reflective helper, so on a runtime without that overload this path
            // fails with IllegalStateException from the helper.
            return invokeJava8CreateSocket(wrappedSocketFactory, socket, consumed, autoClose);
        }
    }

    /**
     * Invokes SSLSocketFactory#createSocket(Socket, InputStream, boolean) by reflection,
     * rethrowing any IOException thrown by the target.
     */
    @NotNull
    static Socket invokeJava8CreateSocket(@NotNull final SSLSocketFactory sslSocketFactory, @NotNull final Socket socket, @NotNull final InputStream consumed, final boolean autoClose) throws IOException {
        try {
            // The method is looked up on every call rather than cached; NoSuchMethodException and
            // IllegalAccessException both come out as IllegalStateException.
            final Method createSocketMethod = SSLSocketFactory.class.getMethod("createSocket", Socket.class, InputStream.class, boolean.class);
            return (Socket) createSocketMethod.invoke(sslSocketFactory, socket, consumed, autoClose);
        } catch (InvocationTargetException ite) {
            // Unwraps the reflection layer so callers see the target's own IOException unchanged;
            // any other thrown type, runtime exceptions included, is wrapped in
            // IllegalStateException.
            final Throwable targetException = ite.getTargetException();
            if (targetException instanceof IOException) {
                throw (IOException) targetException;
            }
            throw new IllegalStateException(targetException);
        } catch (NoSuchMethodException nsme) {
            throw new IllegalStateException(nsme);
        } catch (IllegalAccessException iae) {
            throw new IllegalStateException(iae);
        }
    }

    // The protocol set given to the fallback wrapper built by the main constructor; it is still
    // intersected with each socket's supported protocols.
    private static final Set<String> FALLBACK_SECURE_PROTOCOLS = Collections.singleton("TLSv1");
    // Computed once per wrapper and shared by reference with its fallback; callers only ever
    // receive copies, through getDefaultCipherSuites.
    private final String[] enabledCipherSuites;
    // The protocols a created socket may enable, in this set's iteration order; the fallback
    // wrapper holds FALLBACK_SECURE_PROTOCOLS here instead.
    private final Set<String> allowedSecureProtocols;
    private final AbstractSSLSocketFactoryStrategy sslSocketFactoryStrategy;
    // Null in the fallback wrapper itself, so a chain built by the main constructor is two
    // wrappers deep at most.
    private final SSLSocketFactoryWrapper fallbackSSLSocketFactory;

    SSLSocketFactoryWrapper(final SSLSocketFactory wrappedSocketFactory, final InetAddress localAddress) {
        // The allowed protocols are read from TlsStrengthener only here, once, for the life of
        // this wrapper and its fallback.
        this(wrappedSocketFactory,
                localAddress,
                TlsStrengthener.getAllowedProtocols(),
                FALLBACK_SECURE_PROTOCOLS);
    }

    private SSLSocketFactoryWrapper(final SSLSocketFactory wrappedSocketFactory,
                                    final InetAddress localAddress,
                                    final Set<String> allowedSecureProtocols,
                                    final Set<String> fallbackSecureProtocols
    ) {
        if (null == localAddress) {
            this.sslSocketFactoryStrategy = new PassThroughSSLSocketFactoryStrategy(wrappedSocketFactory);
        } else {
            this.sslSocketFactoryStrategy = new ForcedLocalAddressSSLSocketFactoryStrategy(wrappedSocketFactory, localAddress);
        }
        // Narrows the wrapped factory's default cipher suites through TlsStrengthener; toArray is
        // sized from the set, so the array holds exactly its elements.
        final Set<String> enabledCipherSuites = TlsStrengthener.getCommonEnabledCipherSuites(wrappedSocketFactory.getDefaultCipherSuites());
        this.enabledCipherSuites = enabledCipherSuites.toArray(new String[enabledCipherSuites.size()]);
        this.allowedSecureProtocols = allowedSecureProtocols;
        // Must stay the last step: the fallback copies the strategy and cipher suites from this
        // instance, so those fields have to be assigned before this call or the fallback would
        // copy nulls.
        this.fallbackSSLSocketFactory = new SSLSocketFactoryWrapper(this, fallbackSecureProtocols);
    }

    private SSLSocketFactoryWrapper(final SSLSocketFactoryWrapper wrapper, final Set<String> fallbackSecureProtocols) {
        // Shares the same strategy object, and so the same wrapped factory and forced local
        // address; a fallback socket is created just like a primary one and differs only in its
        // protocols.
        this.sslSocketFactoryStrategy = wrapper.sslSocketFactoryStrategy;
        this.enabledCipherSuites = wrapper.enabledCipherSuites;
        this.allowedSecureProtocols = fallbackSecureProtocols;
        this.fallbackSSLSocketFactory = null;
    }

    SSLSocketFactoryWrapper(final SSLSocketFactory wrappedSocketFactory,
                            final InetAddress localAddress,
                            final String[] enabledCipherSuites,
                            final Set<String> allowedSecureProtocols,
                            final SSLSocketFactoryWrapper fallbackSSLSocketFactory
    ) {
        // Unlike the private constructor, this one takes the cipher suite array and the fallback
        // ready-made and computes nothing. The array is stored as given, so a later change to it
        // by the caller shows in every socket configured afterwards.
        if (null == localAddress) {
            this.sslSocketFactoryStrategy = new PassThroughSSLSocketFactoryStrategy(wrappedSocketFactory);
        } else {
            this.sslSocketFactoryStrategy = new ForcedLocalAddressSSLSocketFactoryStrategy(wrappedSocketFactory, localAddress);
        }
        this.enabledCipherSuites = enabledCipherSuites;
        this.allowedSecureProtocols = allowedSecureProtocols;
        this.fallbackSSLSocketFactory = fallbackSSLSocketFactory;
    }

    /**
     * @return the fallback SSLSocketFactory using the fallback secure protocols, or null if there is none.
     */
    public SSLSocketFactory getFallbackSSLSocketFactory() {
        // Returns null when called on a fallback wrapper, or on one built with a null fallback
        // argument.
        return fallbackSSLSocketFactory;
    }

    // ======================================================================
    // SSLSocketFactory interface implementation
    // ======================================================================

    /**
     * Forces the strengthening of the SSL socket
     */
    @Override
    public Socket createSocket() throws IOException {
        // Every public overload follows the same two steps: the strategy opens or layers the
        // socket, then configureSocket applies cipher suites and protocols before the caller sees
        // it.
        final Socket result = sslSocketFactoryStrategy.createSocket();
        return configureSocket(result);
    }

    /**
     * Forces the strengthening of the SSL socket
     */
    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        final Socket result = sslSocketFactoryStrategy.createSocket(host, port);
        return configureSocket(result);
    }

    /**
     * Forces the strengthening of the SSL socket
     */
    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        final Socket result = sslSocketFactoryStrategy.createSocket(host, port);
        return configureSocket(result);
    }

    /**
     * Forces the strengthening of the SSL socket
     */
    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        final Socket result = sslSocketFactoryStrategy.createSocket(socket, host, port, autoClose);
        return configureSocket(result);

    }

    /**
     * Forces the strengthening of the SSL socket
     */
    @Override
    public Socket createSocket(final InetAddress destinationAddress, final int destinationPort, final InetAddress specificLocalAddress, final int localPort) throws IOException {
        final Socket result = sslSocketFactoryStrategy.createSocket(destinationAddress, destinationPort, specificLocalAddress, localPort);
        return configureSocket(result);

    }

    /**
     * Forces the strengthening of the SSL socket
     */
    @Override
    public Socket createSocket(final String destinationHost, final int destinationPort, final InetAddress specificLocalHost, final int localPort) throws IOException {
        final Socket result = sslSocketFactoryStrategy.createSocket(destinationHost, destinationPort, specificLocalHost, localPort);
        return configureSocket(result);
    }

    /**
     * Forces the strengthening of the SSL socket
     */
    @Override
    public Socket createSocket(final Socket socket, final InputStream consumed, final boolean autoClose) throws IOException {
        // With the forced-address strategy this throws UnsupportedOperationException unless the
        // given socket is already bound to the forced address.
        final Socket result = sslSocketFactoryStrategy.createSocket(socket, consumed, autoClose);
        return configureSocket(result);
    }

    // ======================================================================
    // strengthening & configuration
    // ======================================================================

    private Set<String> getCommonEnabledProtocols(final String[] defaultProtocols) {
        // Copying the allowed set into a LinkedHashSet keeps its order, and retainAll then drops
        // the entries the socket lacks. With allowed [TLSv1.2, TLSv1.1] and supported [TLSv1,
        // TLSv1.1, TLSv1.2] the result is [TLSv1.2, TLSv1.1]. With the fallback's {TLSv1} and a
        // socket that lacks TLSv1, the result is empty.
        final LinkedHashSet<String> commonProtocols = new LinkedHashSet<String>(allowedSecureProtocols);
        commonProtocols.retainAll(Arrays.asList(defaultProtocols));
        return Collections.unmodifiableSet(commonProtocols);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Returns a copy, so no caller can alter the array shared with the fallback wrapper;
        // configureCipherSuites also receives such a copy.
        return enabledCipherSuites.clone();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocketFactoryStrategy.getSupportedCipherSuites();
    }

    private Socket configureSocket(final Socket socket) throws SocketException {
        configureNetworkProperties(socket);
        // Only SSLSocket results get the TLS settings; any other socket goes back to the caller as
        // the strategy produced it.
        if (socket instanceof SSLSocket) {
            // The caller receives the object returned by SSLSocketWrappers.wrap, not the
            // strategy's socket, and both following steps act on that returned object.
            final SSLSocket sslSocket = SSLSocketWrappers.wrap((SSLSocket) socket);
            configureCipherSuites(sslSocket);
            configureSecureProtocols(sslSocket);
            return sslSocket;
        }
        return socket;
    }

    private void configureCipherSuites(final SSLSocket sslSocket) {
        sslSocket.setEnabledCipherSuites(getDefaultCipherSuites());
    }

    @SuppressWarnings({"UnusedParameters"})
    private void configureNetworkProperties(final Socket socket) throws SocketException {
    }

    private void configureSecureProtocols(final SSLSocket sslSocket) {
        // The intersection is taken with the socket's supported protocols, not its currently
        // enabled ones, so an allowed protocol that is supported but off by default is still
        // switched on.
        final Set<String> enabledProtocols = getCommonEnabledProtocols(sslSocket.getSupportedProtocols());
        final String[] protocols = enabledProtocols.toArray(new String[enabledProtocols.size()]);
        sslSocket.setEnabledProtocols(protocols);
        if (JavaVersion.isJava8OrBetter()) {
            try {
                // SSLParameters is fetched from the socket, changed and written back with
                // setSSLParameters, because a change to the fetched object reaches the socket only
                // when it is set again. The object fetched here already holds the cipher suites
                // and protocols set just above, so writing it back keeps them.
                final Class<?> sslParametersClass = Class.forName("javax.net.ssl.SSLParameters", true, SSLSocket.class.getClassLoader());
                final Method getSSLParametersMethod = SSLSocket.class.getMethod("getSSLParameters");
                final Object sslParameters = getSSLParametersMethod.invoke(sslSocket);
                final Method setUseCipherSuitesOrderMethod = sslParametersClass.getMethod("setUseCipherSuitesOrder", Boolean.TYPE);
                setUseCipherSuitesOrderMethod.invoke(sslParameters, Boolean.TRUE);
                final Method setSSLParametersMethod = SSLSocket.class.getMethod("setSSLParameters", sslParametersClass);
                setSSLParametersMethod.invoke(sslSocket, sslParameters);
            } catch (ClassNotFoundException cnfe) {
                // Each reflective failure is turned into IllegalStateException, and the messages
                // carry the running version string, since the Java 8 check above said these
                // members should exist.
                throw new IllegalStateException("javax.net.ssl.SSLParameters could not be found in a Java8 JVM: \"" + JavaVersion.JAVA_VERSION_STRING + "\": " + cnfe, cnfe);
            } catch (NoSuchMethodException nsme) {
                throw new IllegalStateException("javax.net.ssl.SSLSocket#setUseCipherSuitesOrder(boolean) could not be found in a Java8 JVM: \"" + JavaVersion.JAVA_VERSION_STRING + "\": " + nsme, nsme);
            } catch (IllegalAccessException iae) {
                throw new IllegalStateException("javax.net.ssl.SSLSocket#setUseCipherSuitesOrder(boolean) cannot be accessed in a Java8 JVM: \"" + JavaVersion.JAVA_VERSION_STRING + "\": " + iae, iae);
            } catch (InvocationTargetException ite) {
                throw new IllegalStateException(ite.getTargetException());
            }
        }
    }

}
