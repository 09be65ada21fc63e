/*
 * Wraps an SSLSocketFactory so that each SSLSocket it creates may use only the AES CBC cipher
 * suites listed here that the wrapped factory also enables by default, and can optionally bind
 * sockets to one local address. The constructor chooses one of two nested strategies, depending on
 * whether a local address was given, and computes the shared cipher-suite array once. Each public
 * createSocket overload asks the strategy for a socket, then applies that array through
 * setCipherSuite before returning it. After construction nothing changes, and callers only ever
 * get copies of the array.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class SSLSocketFactoryWrapper extends SSLSocketFactory 
{
    /**
     * Built in a LinkedHashSet, so the 256-bit suites listed first stay ahead of the 128-bit ones
     * in every array derived from this set.
     */
    private final static Set<String> ALLOWED_CIPHER_SUITES;
    static
    {
        Set<String> enabledCipherSuites = new LinkedHashSet<String>();
        enabledCipherSuites.add("TLS_RSA_WITH_AES_256_CBC_SHA256");
        enabledCipherSuites.add("TLS_RSA_WITH_AES_256_CBC_SHA");
        enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
        enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
        enabledCipherSuites.add("TLS_DHE_DSS_WITH_AES_256_CBC_SHA256");
        enabledCipherSuites.add("TLS_DHE_DSS_WITH_AES_256_CBC_SHA");

        enabledCipherSuites.add("TLS_RSA_WITH_AES_128_CBC_SHA256");
        enabledCipherSuites.add("TLS_RSA_WITH_AES_128_CBC_SHA");
        enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256");
        enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
        enabledCipherSuites.add("TLS_DHE_DSS_WITH_AES_128_CBC_SHA256");
        enabledCipherSuites.add("TLS_DHE_DSS_WITH_AES_128_CBC_SHA");
        
        // Wrapped as unmodifiable because every instance reads this one static set.
        ALLOWED_CIPHER_SUITES = Collections.unmodifiableSet(enabledCipherSuites);
    }
    
    private final AbstractSSLSocketFactoryStrategy sslSocketFactoryStrategy;
    /**
     * Intersection of the allowed set with the wrapped factory's default suites, fixed at
     * construction; it is empty if the two share no suite.
     */
    private final String[] enabledCipherSuites;
    
    /**
     * Decides how a socket is created and bound; restricting cipher suites is left to the outer
     * class, so strategies return sockets untouched.
     */
    abstract static class AbstractSSLSocketFactoryStrategy 
    {
        final SSLSocketFactory wrappedSocketFactory;
        
        AbstractSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory) 
        {
            this.wrappedSocketFactory = wrappedSocketFactory;            
        }
        
        abstract Socket createSocket(final InetAddress host, final int port) throws IOException;
        abstract Socket createSocket(final String host, final int port) throws IOException;
        abstract Socket createSocket() throws IOException;
        abstract Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException;
        abstract Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException;
        abstract Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException;
        
        String[] getSupportedCipherSuites()
        {
            return wrappedSocketFactory.getSupportedCipherSuites();
        }
    }

    /**
     * Chosen when no local address is given; every overload forwards its arguments unchanged to
     * the wrapped factory.
     */
    final static class PassThroughSSLSocketFactoryStrategy extends AbstractSSLSocketFactoryStrategy
    {
        PassThroughSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory)
        {
            super(wrappedSocketFactory);
        }
        
        Socket createSocket(InetAddress host, int port)
                throws IOException
        {
            return wrappedSocketFactory.createSocket(host, port);
        }
        
        Socket createSocket(String host, int port)
                throws IOException
        {
            return wrappedSocketFactory.createSocket(host, port);
        }
        
        Socket createSocket()
                throws IOException
        {
            return wrappedSocketFactory.createSocket();
        }
        
        Socket createSocket(final Socket s, final String host, final int port, boolean autoClose)
                throws IOException
        {
            return wrappedSocketFactory.createSocket(s, host, port, autoClose);
        }
        
        Socket createSocket(final InetAddress address, final int port, final InetAddress specificLocalAddress, final int localPort)
                throws IOException
        {
            return wrappedSocketFactory.createSocket(address, port, specificLocalAddress, localPort);
        }
        
        Socket createSocket(final String host, final int port, final InetAddress specificLocalHost, final int localPort)
                throws IOException
        {
            return wrappedSocketFactory.createSocket(host, port, specificLocalHost, localPort);
        }
    }
    
    /**
     * Copies the allowed set and drops any suite missing from the defaults, so the result keeps
     * the allowed order rather than the defaults' order; e.g. defaults {X,
     * TLS_RSA_WITH_AES_128_CBC_SHA} with X unlisted give {TLS_RSA_WITH_AES_128_CBC_SHA}.
     */
    private static Set<String> getCommonEnabledCipherSuites(final String[] defaultCipherSuites)
    {
        LinkedHashSet<String> commonCipherSuites = new LinkedHashSet<String>(ALLOWED_CIPHER_SUITES);
        commonCipherSuites.retainAll(Arrays.asList(defaultCipherSuites));
        
        return Collections.unmodifiableSet(commonCipherSuites);
    }
    
    /**
     * Chosen when a local address is given; every overload that opens a new socket uses
     * forcedLocalAddress in place of whatever local address the caller passes.
     */
    final static class ForcedLocalAddressSSLSocketFactoryStrategy extends AbstractSSLSocketFactoryStrategy 
    {
        private final InetAddress forcedLocalAddress;
        
        ForcedLocalAddressSSLSocketFactoryStrategy(final SSLSocketFactory wrappedSocketFactory, final InetAddress forcedLocalAddress)
        {
            super(wrappedSocketFactory);
            this.forcedLocalAddress = forcedLocalAddress;
        }
        
        Socket createSocket()
                throws IOException
        {
            final Socket result = wrappedSocketFactory.createSocket();
            // The socket returned by the no-argument factory is unconnected, so binding here takes
            // effect before the caller connects it; port 0 lets the system pick any free local
            // port.
            result.bind(new InetSocketAddress(forcedLocalAddress, 0));                  
            return result;
        }
        
        /**
         * The existing socket is already connected (possibly through a tunnel), so the layered
         * socket keeps its local address.
         */
        Socket createSocket(final Socket s, final String host, final int port, boolean autoClose)
                throws IOException
        {
            return wrappedSocketFactory.createSocket(s, host, port, autoClose);
        }
        
        Socket createSocket(final InetAddress host, final int port)
                throws IOException
        {
            // Routed through this class's four-argument overload so the forced address applies,
            // with local port 0 meaning any free port.
            return createSocket(host, port, forcedLocalAddress, 0);
        }
        
        Socket createSocket(final String host, final int port)
                throws IOException
        {
            return createSocket(host, port, forcedLocalAddress, 0);
        }
        
        Socket createSocket(final InetAddress address, final int port, final InetAddress ignoredLocalAddress, final int localPort)
                throws IOException
        {
            // The caller's local address is ignored but its local port is kept.
            return wrappedSocketFactory.createSocket(address, port, forcedLocalAddress, localPort);
        }
        
        Socket createSocket(final String host, final int port, final InetAddress ignoredLocalHost, final int localPort)
                throws IOException
        {
            return wrappedSocketFactory.createSocket(host, port, forcedLocalAddress, localPort);
        }
    } 
    
    /**
     * A null localAddress selects pass-through behaviour; any other value forces every new socket
     * onto that address.
     */
    SSLSocketFactoryWrapper(final SSLSocketFactory wrappedSocketFactory, final InetAddress localAddress) 
    {
        if (null == localAddress)
        {
            this.sslSocketFactoryStrategy = new PassThroughSSLSocketFactoryStrategy(wrappedSocketFactory);
        }
        else
        {
            this.sslSocketFactoryStrategy = new ForcedLocalAddressSSLSocketFactoryStrategy(wrappedSocketFactory, localAddress);
        }
        // Uses the wrapped factory's default suites, not its supported ones, so an allowed suite
        // that is supported but not enabled by default is left out.
        Set<String> enabledCipherSuites = getCommonEnabledCipherSuites(wrappedSocketFactory.getDefaultCipherSuites());
        this.enabledCipherSuites = enabledCipherSuites.toArray(new String[enabledCipherSuites.size()]);
    }
    
    public Socket createSocket() 
            throws IOException 
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket();
        // Applying the suites after creation still works for sockets already connected by the
        // other overloads, since an SSLSocket does not start its handshake until first I/O or
        // startHandshake.
        setCipherSuite(result);
        return result;
    }
    
    public Socket createSocket(final InetAddress host, final int port) 
            throws IOException 
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket(host, port);
        setCipherSuite(result);
        return result;
    }
    
    public Socket createSocket(final String host, final int port) 
            throws IOException 
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket(host, port);
        setCipherSuite(result);
        return result;
    }
    
    public Socket createSocket(final Socket s, final String host, final int port, boolean autoClose) 
            throws IOException 
    {
        // Layered sockets come from the strategy without rebinding, but still get the same cipher
        // restriction as newly opened ones.
        final Socket result = this.sslSocketFactoryStrategy.createSocket(s, host, port, autoClose);
        setCipherSuite(result);
        return result;
    }
    
    public Socket createSocket(final InetAddress address, final int port, final InetAddress specificLocalAddress, final int localPort) 
            throws IOException 
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket(address, port, specificLocalAddress, localPort);
        setCipherSuite(result);
        return result;
    }
    
    public Socket createSocket(final String host, final int port, final InetAddress specificLocalHost, final int localPort) 
            throws IOException 
    {
        final Socket result = this.sslSocketFactoryStrategy.createSocket(host, port, specificLocalHost, localPort);
        setCipherSuite(result);
        return result;
    }

    public String[] getDefaultCipherSuites()
    {
        // Returns a copy so no caller can change the shared array; setCipherSuite reads through
        // here too, so each socket receives its own array.
        return enabledCipherSuites.clone();
    }

    public String[] getSupportedCipherSuites()
    {
        // Unlike getDefaultCipherSuites, this reports the wrapped factory's full supported list
        // without filtering.
        return this.sslSocketFactoryStrategy.getSupportedCipherSuites();
    }

    private void setCipherSuite(final Socket socket)
    {
        // restrict the socket to the allowed cipher suites
        if (socket instanceof SSLSocket)
        {
            // Sockets that are not SSLSockets are passed back with no change.
            SSLSocket sslSocket = (SSLSocket)socket;
            sslSocket.setEnabledCipherSuites(getDefaultCipherSuites());
        }
    }
}
