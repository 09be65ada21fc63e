/*
 * Creates sockets from a wrapped SSLSocketFactory and narrows each TLS socket to a fixed list of
 * cipher suites and to a set of allowed protocols. The package-private constructor picks a
 * socket-creation strategy once: a pass-through when no local address is given, or one that forces
 * every new socket onto that local address. Each public createSocket overload asks the strategy
 * for the socket and then runs configureSocket, which sets cipher suites, then protocols, then (on
 * Java 8 or later) the cipher-suite-order flag. A fallback wrapper is built alongside. It shares
 * the strategy and cipher suites but allows only the fallback protocol set, and it returns itself
 * as its own fallback.
 */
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
 * Wrapper around an {@link SSLSocketFactory} that configures the {@link SSLSocket}s
 * to use only a restricted set of enabled cipher suites and secure protocols. <br><br>
 * <p>
 * Also this class allows the forcing of the local address when creating a new socket.
 */
public final class SSLSocketFactoryWrapper extends SSLSocketFactory
{
    // Base class of the strategies used to create the sockets from the wrapped factory.
    abstract static class AbstractSSLSocketFactoryStrategy
    {
        /**
         * Factory that actually creates the sockets; subclasses call it directly and never
         * configure the results themselves.
         */
        final SSLSocketFactory wrappedSocketFactory;

        AbstractSSLSocketFactoryStrategy( final SSLSocketFactory wrappedSocketFactory )
        {
            this.wrappedSocketFactory = wrappedSocketFactory;
        }

        abstract Socket createSocket()
            throws IOException;
        
        abstract Socket createSocket( final InetAddress destinationAddress, 
                                      final int destinationPort )
            throws IOException;
        
        abstract Socket createSocket( final String destinationHost, 
                                      final int destinationPort )
            throws IOException;
        
        abstract Socket createSocket( final Socket socket, 
                                      final String destinationHost, 
                                      final int destinationPort, 
                                      final boolean autoClose )
            throws IOException;
        
        abstract Socket createSocket( final InetAddress destinationAddress,
                                      final int destinationPort, 
                                      final InetAddress specificLocalAddress,
                                      final int localPort )
            throws IOException;
        
        abstract Socket createSocket( final String destinationHost,
                                      final int destinationPort, 
                                      final InetAddress specificLocalAddress,
                                      final int localPort )
            throws IOException;

        String[] getSupportedCipherSuites()
        {
            return this.wrappedSocketFactory.getSupportedCipherSuites();
        }
    }


    /**
     * A strategy that forces the local address for each socket created.
     */
    static final class ForcedLocalAddressSSLSocketFactoryStrategy extends AbstractSSLSocketFactoryStrategy
    {
        /**
         * Local address that every connecting overload uses in place of the caller's local
         * address.
         */
        private final InetAddress forcedLocalAddress;

        ForcedLocalAddressSSLSocketFactoryStrategy( final SSLSocketFactory wrappedSocketFactory,
                                                    final InetAddress forcedLocalAddress )
        {
            super ( wrappedSocketFactory );
            this.forcedLocalAddress = forcedLocalAddress; 
        }
        
        @Override
        Socket createSocket()
            throws IOException
        {
            // The unconnected socket is bound at once, so a later connect() uses the forced
            // address rather than one the OS picks.
            final Socket result = this.wrappedSocketFactory.createSocket();
            // Port 0 lets the OS choose a free ephemeral port on the forced address.
            result.bind( new InetSocketAddress( this.forcedLocalAddress, 0 ) );
            return result;            
        }
        
        @Override
        Socket createSocket( final InetAddress destinationAddress, 
                             final int destinationPort )
            throws IOException
        {
            // Routes to this strategy's own four-argument overload, which ignores its
            // local-address argument and substitutes the forced address anyway, so port 0 again
            // means any free local port.
            return createSocket( destinationAddress, destinationPort, this.forcedLocalAddress, 0 );
        }
        
        @Override
        Socket createSocket( final String destinationHost, 
                             final int destinationPort )
            throws IOException
        {
            return createSocket( destinationHost, destinationPort, this.forcedLocalAddress, 0 );
        }
        
        @Override
        Socket createSocket( final Socket socket, 
                             final String destinationHost,
                             final int destinationPort, 
                             final boolean autoClose )
            throws IOException
        {
            // The existing socket is already connected (possibly through a tunnel), so the layered
            // socket keeps its local address.
            return this.wrappedSocketFactory.createSocket( socket, destinationHost, destinationPort, autoClose );
        }
        
        @Override
        Socket createSocket( final InetAddress destinationAddress,
                             final int destinationPort,
                             final InetAddress ignoredLocalAddress,
                             final int localPort )
            throws IOException
        {
            // The caller's local address is dropped and the forced one is used, but the caller's
            // local port is kept as given.
            return this.wrappedSocketFactory.createSocket( destinationAddress, destinationPort, this.forcedLocalAddress, localPort );
        }
        
        @Override
        Socket createSocket( final String destinationHost,
                             final int destinationPort,
                             final InetAddress ignoredLocalHost,
                             final int localPort )
            throws IOException
        {
            // Same substitution as the InetAddress variant; the host name is resolved by the
            // wrapped factory.
            return this.wrappedSocketFactory.createSocket( destinationHost, destinationPort, this.forcedLocalAddress, localPort );            
        }
    }

    /**
     * A strategy that delegates every call unchanged to the wrapped {@link SSLSocketFactory}.
     */
    static final class PassThroughSSLSocketFactoryStrategy extends AbstractSSLSocketFactoryStrategy
    {        
        PassThroughSSLSocketFactoryStrategy( final SSLSocketFactory wrappedSocketFactory )
        {
            super ( wrappedSocketFactory );
        }
        
        @Override
        Socket createSocket()
            throws IOException
        {
            return this.wrappedSocketFactory.createSocket();
        }
        
        @Override
        Socket createSocket( final InetAddress destinationAddress, 
                             final int destinationPort )
            throws IOException
        {
            return this.wrappedSocketFactory.createSocket( destinationAddress, destinationPort );
        }
        
        @Override
        Socket createSocket( final String destinationHost, 
                             final int destinationPort )
            throws IOException
        {
            return this.wrappedSocketFactory.createSocket( destinationHost, destinationPort );
        }
        
        @Override
        Socket createSocket( final Socket socket, 
                             final String destinationHost,
                             final int destinationPort, 
                             final boolean autoClose )
            throws IOException
        {
            return this.wrappedSocketFactory.createSocket( socket, destinationHost, destinationPort, autoClose );
        }
        
        @Override
        Socket createSocket( final InetAddress destinationAddress,
                             final int destinationPort,
                             final InetAddress specificLocalAddress,
                             final int localPort )
            throws IOException
        {
            return this.wrappedSocketFactory.createSocket( destinationAddress, destinationPort, specificLocalAddress, localPort );
        }
        
        @Override
        Socket createSocket( final String destinationHost,
                             final int destinationPort,
                             final InetAddress specificLocalHost,
                             final int localPort )
            throws IOException
        {
            return this.wrappedSocketFactory.createSocket( destinationHost, destinationPort, specificLocalHost, localPort );            
        }
    }

    /**
     * Protocol set used only by the fallback wrapper; it holds the single name "TLSv1".
     */
    private static final Set<String> FALLBACK_SECURE_PROTOCOLS = Collections.singleton( "TLSv1" );
    
    /**
     * Cipher suites enabled on every SSL socket, kept in the order the returned set gives them;
     * the fallback wrapper shares this same array, so it is never handed out without copying.
     */
    private final String[] enabledCipherSuites;
    /**
     * Protocols this wrapper may enable; the effective list per socket is the part of this set
     * that the socket also supports.
     */
    private final Set<String> allowedSecureProtocols;
    private final AbstractSSLSocketFactoryStrategy sslSocketFactoryStrategy;
    /**
     * Either a separate wrapper limited to the fallback protocols or, inside that fallback, this
     * same instance.
     */
    private final SSLSocketFactoryWrapper fallbackSSLSocketFactory;

    SSLSocketFactoryWrapper( final SSLSocketFactory wrappedSocketFactory,
                             final InetAddress localAddress )
    {
        // The allowed protocols come from TlsStrengthener at construction time and are fixed for
        // the life of this wrapper and its fallback.
        this ( wrappedSocketFactory, 
               localAddress, 
               TlsStrengthener.getAllowedProtocols(),
               FALLBACK_SECURE_PROTOCOLS );
    }

    private SSLSocketFactoryWrapper( final SSLSocketFactory wrappedSocketFactory,
                                     final InetAddress localAddress,
                                     final Set<String> allowedSecureProtocols,
                                     final Set<String> fallbackSecureProtocols )
    {
        // A null local address selects plain delegation; any other address makes all new sockets
        // use it as their local address.
        if ( null == localAddress )
        {
            this.sslSocketFactoryStrategy = new PassThroughSSLSocketFactoryStrategy( wrappedSocketFactory );
        }
        else
        {
            this.sslSocketFactoryStrategy = new ForcedLocalAddressSSLSocketFactoryStrategy( wrappedSocketFactory, localAddress );
        }

        // The cipher list is derived once from the wrapped factory's default suites, not from its
        // supported ones, and is reused for every socket.
        final Set<String> enabledCipherSuites = TlsStrengthener.getCommonEnabledCipherSuites( wrappedSocketFactory.getDefaultCipherSuites() );
        this.enabledCipherSuites = enabledCipherSuites.toArray( new String[ enabledCipherSuites.size() ] );
        this.allowedSecureProtocols = allowedSecureProtocols;
        // Must run last among the field assignments: the copy constructor reads the strategy and
        // cipher suites from this instance, so creating the fallback earlier would copy nulls.
        this.fallbackSSLSocketFactory = new SSLSocketFactoryWrapper( this, fallbackSecureProtocols );
    }

    private SSLSocketFactoryWrapper( final SSLSocketFactoryWrapper sslSocketFactoryWrapper, 
                                     final Set<String> fallbackSecureProtocols )
    {
        // Strategy and cipher array are shared, not duplicated, so the fallback creates sockets
        // exactly like its parent except for the protocols.
        this.sslSocketFactoryStrategy = sslSocketFactoryWrapper.sslSocketFactoryStrategy;
        this.enabledCipherSuites = sslSocketFactoryWrapper.enabledCipherSuites;
        this.allowedSecureProtocols = fallbackSecureProtocols;
        // Pointing the fallback at itself ends the chain, so repeated getFallbackSSLSocketFactory
        // calls never leave the fallback protocol set.
        this.fallbackSSLSocketFactory = this;
    }

    /**
     * Returns a fallback {@link SSLSocketFactory} that uses the same cipher suites but restricts the secure
     * protocols to the fallback protocols.
     * 
     * @return the fallback. If already in fallback mode, this will return <em>this</em> instance and will have no
     *         effect.
     */
    public SSLSocketFactory getFallbackSSLSocketFactory()
    {
        // The returned factory is built once in the constructor, so every call yields the same
        // instance.
        return this.fallbackSSLSocketFactory;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket()
        throws IOException
    {
        // Each public overload follows the same two steps: create through the strategy, then
        // configure. Any new overload must keep configureSocket or its sockets would keep the
        // JVM's default suites and protocols.
        final Socket result = this.sslSocketFactoryStrategy.createSocket();
        configureSocket( result );
        return result;            
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket( final InetAddress destinationAddress, 
                                final int destinationPort )
        throws IOException
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket( destinationAddress, destinationPort );
        configureSocket( result );
        return result;              
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket( final String destinationHost, 
                                final int destinationPort )
        throws IOException
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket( destinationHost, destinationPort );
        configureSocket( result );
        return result;            
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket( final Socket socket, 
                                final String destinationHost, 
                                final int destinationPort, 
                                final boolean autoClose )
        throws IOException
    {
        // For layering over an existing socket, the forced-address strategy also delegates
        // unchanged, but the result is still restricted to the configured suites and protocols.
        final Socket result = this.sslSocketFactoryStrategy.createSocket( socket, destinationHost, destinationPort, autoClose );
        configureSocket( result );
        return result;            
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket( final InetAddress destinationAddress, 
                                final int destinationPort,
                                final InetAddress specificLocalAddress, 
                                final int localPort )
        throws IOException
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket( destinationAddress, destinationPort, specificLocalAddress, localPort );
        configureSocket( result );
        return result;            
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket( final String destinationHost, 
                                final int destinationPort,
                                final InetAddress specificLocalHost, 
                                final int localPort )
        throws IOException
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket( destinationHost, destinationPort, specificLocalHost, localPort );
        configureSocket( result );
        return result;            
    }


    /**
     * The parameter receives the socket's supported protocols. The result follows the order of
     * allowedSecureProtocols, since the LinkedHashSet starts from that set and retainAll only
     * removes entries. Example: allowed [TLSv1.2, TLSv1.1] and supported [TLSv1, TLSv1.1, TLSv1.2]
     * gives [TLSv1.2, TLSv1.1].
     */
    private Set<String> getCommonEnabledProtocols( final String[] defaultProtocols )
    {
        final LinkedHashSet<String> commonProtocols = new LinkedHashSet<String>( this.allowedSecureProtocols );
        commonProtocols.retainAll( Arrays.asList( defaultProtocols ) );
        // Read-only view of a fresh set, so callers cannot alter the wrapper's allowed protocols
        // through it.
        return Collections.unmodifiableSet( commonProtocols );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getDefaultCipherSuites()
    {
        // A copy is returned because the array is shared with the fallback wrapper and passed to
        // each socket; a caller changing it would alter all later sockets.
        return this.enabledCipherSuites.clone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getSupportedCipherSuites()
    {
        // Not filtered: this reports everything the wrapped factory supports, even suites this
        // wrapper never enables.
        return this.sslSocketFactoryStrategy.getSupportedCipherSuites();
    }

    /**
     * Sockets that are not SSLSocket instances get only the network step, which sets nothing, so
     * they pass through with no changes.
     */
    private void configureSocket( final Socket socket )
        throws SocketException
    {
        configureNetworkProperties( socket );
        if ( socket instanceof SSLSocket )
        {
            final SSLSocket sslSocket = (SSLSocket)socket;
            // Cipher suites are set before protocols so that the SSLParameters read later already
            // carry both settings, and writing them back does not undo either.
            configureCipherSuites( sslSocket );
            configureSecureProtocols( sslSocket );
        }
    }
    
    private void configureCipherSuites( final SSLSocket sslSocket )
    {
        // Going through getDefaultCipherSuites gives each socket its own copy of the suite list.
        sslSocket.setEnabledCipherSuites( getDefaultCipherSuites() );
    }
    
    private void configureNetworkProperties( final Socket socket )
        throws SocketException
    {
        // Nothing is configured here
    }
    
    // Enables the allowed protocols and, on Java 8 or better, applies the "useCipherSuitesOrder" property
    private void configureSecureProtocols( final SSLSocket sslSocket )
    {
        // Uses the socket's supported protocols, not its default ones, so an allowed protocol that
        // the JVM disables by default can still be turned on.
        final Set<String> enabledProtocols = getCommonEnabledProtocols( sslSocket.getSupportedProtocols() );
        final String[] protocols = enabledProtocols.toArray( new String[ enabledProtocols.size() ] );
        sslSocket.setEnabledProtocols( protocols );

        // Reflection keeps this class loadable on JVMs whose SSLParameters lack
        // setUseCipherSuitesOrder; the method is only looked up once the version check passes.
        if ( JavaVersion.isJava8OrBetter() )
        {
            try
            {
                final Class<SSLSocket> sslSocketClass = SSLSocket.class;
                // The class is resolved through SSLSocket's own class loader, the loader of the
                // platform SSL classes.
                final Class sslParametersClass = Class.forName( "javax.net.ssl.SSLParameters", true, sslSocketClass.getClassLoader() );

                final Method getSSLParametersMethod = sslSocketClass.getMethod( "getSSLParameters" );
                // getSSLParameters returns a snapshot of the socket's settings; changing it alone
                // has no effect on the socket.
                final Object sslParameters = getSSLParametersMethod.invoke( sslSocket );

                final Method setUseCipherSuitesOrderMethod = sslParametersClass.getMethod( "setUseCipherSuitesOrder", boolean.class );
                // Asks the server side of the handshake to prefer the enabled cipher suites in
                // list order rather than the peer's order.
                setUseCipherSuitesOrderMethod.invoke( sslParameters, true );

                final Method setSSLParametersMethod = sslSocketClass.getMethod( "setSSLParameters", sslParametersClass );
                // Writing the changed snapshot back is what applies the flag; it also reapplies
                // the suites and protocols set just before.
                setSSLParametersMethod.invoke( sslSocket, sslParameters );
            }
            catch ( final ClassNotFoundException cnfe )
            {
                // On a JVM that reports Java 8 or later these lookups are expected to succeed, so
                // any reflection failure becomes an unchecked IllegalStateException that names the
                // detected version.
                throw new IllegalStateException( "javax.net.ssl.SSLParameters could not be found in a Java8 JVM: \"" + JavaVersion.JAVA_VERSION_STRING + "\": " + cnfe, cnfe );
            }
            catch ( final NoSuchMethodException nsme )
            {
                throw new IllegalStateException( "javax.net.ssl.SSLSocket#setUseCipherSuitesOrder(boolean) could not be found in a Java8 JVM: \"" + JavaVersion.JAVA_VERSION_STRING + "\": " + nsme, nsme );
            }
            catch ( final IllegalAccessException iae )
            {
                throw new IllegalStateException( "javax.net.ssl.SSLSocket#setUseCipherSuitesOrder(boolean) cannot be accessed in a Java8 JVM: \"" + JavaVersion.JAVA_VERSION_STRING + "\": " + iae, iae );
            }
            catch ( final InvocationTargetException ite )
            {
                // Unwraps the reflective wrapper so the exception thrown by the SSL call itself is
                // the cause.
                throw new IllegalStateException( ite.getTargetException() );
            }
        }
    }
}
