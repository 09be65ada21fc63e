/*
 * Concrete factory that ties the embedded trust store to the client certificate and local address
 * used to reach a given ECAS host. The constructor stores host and port, initialises the trust
 * store through the base class, then resolves the host and asks KeyManagersAndLocalAddressHelper
 * for key managers and a local address. Every accessor reads from keyManagersAndLocalAddress,
 * which stays null when the hostname is null or a DNS failure was tolerated. getSSLSocketFactory
 * builds a new TLS SSLContext on every call from those key managers and the stored trust managers,
 * then wraps it with the local address. getServerDetails falls back to the container resolver when
 * the helper provides none.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.constants.DefaultValue;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.container.ContainerResolver;
import eu.zalsatro.digit.ecas.client.resolver.container.ContainerResolverFactory;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Provides access to the European Commission's TrustStore module.
 */
public final class EmbeddedSSLSocketFactory extends AbstractEmbeddedSSLSocketFactory {

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EmbeddedSSLSocketFactory.class);

    /**
     * Assigned only in the constructor, from initTrustStore, and reused by every SSLContext this
     * instance creates.
     */
    private TrustManager[] trustManagers;
    private final String ecasHostname;
    private final int ecasPort;
    /**
     * Null when the hostname is null or resolution failed while errors were being ignored; every
     * reader checks for null before use.
     */
    private KeyManagersAndLocalAddress keyManagersAndLocalAddress;

    /**
     * Checks whether errors that occurred during ECAS hostname resolution can be ignored
     * or not.
     *
     * @return <code>true</code> if the errors can be ignored, <code>false</code> otherwise
     */
    private static boolean isIgnoringEcasHostnameDnsResolutionErrors() {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            @Override
            public Boolean run() {
                // Same privileged pattern as the cipher check. Only a case-insensitive "true"
                // enables ignoring DNS failures.
                return Boolean.getBoolean(SystemProperty.IGNORE_ECAS_HOSTNAME_DNS_RESOLUTION_ERROR.getName()) ? Boolean.TRUE : Boolean.FALSE;
            }
        });
    }

    /**
     * Constructor that requires the ECAS host name to extract as KeyManager the X.509 certificate that
     * identifies the container/server host to ECAS and initiates the TrustStore.
     *
     * @param ecasHostname The ECAS host name, used to extract the client–side certificates from the keystore.
     * @param ecasPort     The ECAS host port.
     */
    public EmbeddedSSLSocketFactory(final String ecasHostname, final int ecasPort) {
        // Delegates with no additional trusted certificates, so only the embedded store's
        // certificates are trusted.
        this(ecasHostname, ecasPort, null);
    }

    /**
     * Constructor that requires the ECAS host name to extract as KeyManager the X.509 certificate that
     * identifies the container/server host to ECAS and initiates the TrustStore.
     *
     * @param ecasHostname                  The ECAS host name, used to extract the client–side certificates from the keystore.
     * @param ecasPort                      The ECAS host port.
     * @param additionalTrustedCertificates A list of certificates that the client has specifically
     *                                      chosen to add to the trusted ones (can be null).
     */
    public EmbeddedSSLSocketFactory(
            final String ecasHostname,
            final int ecasPort,
            final List<X509Certificate> additionalTrustedCertificates) {

        this.ecasHostname = ecasHostname;
        this.ecasPort = ecasPort;

        // Both steps run before the constructor returns, so trust managers, trusted certificates
        // and key managers are ready before any caller sees the instance. Either step can throw
        // IllegalStateException and abort construction.
        this.trustManagers = initTrustStore(additionalTrustedCertificates);
        initKeyManagersAndLocalAddress();
    }

    /**
     * @see AbstractEmbeddedSSLSocketFactory#getKeyManagers()
     */
    @Override
    KeyManager[] getKeyManagers() {
        // Null when nothing was loaded. EmbeddedBouncyCastleTlsSocketFactory then offers no client
        // identity, and newSSLSocketFactory passes null key managers to SSLContext.init.
        KeyManager[] keyManagers = null;
        if (null != keyManagersAndLocalAddress) {
            keyManagers = keyManagersAndLocalAddress.getKeyManagers();
        }
        return keyManagers;
    }

    /**
     * @see AbstractEmbeddedSSLSocketFactory#getLocalAddress()
     */
    @Override
    public InetAddress getLocalAddress() {
        InetAddress localAddress = null;
        if (null != keyManagersAndLocalAddress) {
            localAddress = keyManagersAndLocalAddress.getLocalAddress();
        }
        return localAddress;
    }

    /**
     * @see AbstractEmbeddedSSLSocketFactory#getServerDetails()
     */
    @Override
    public Map<String, ?> getServerDetails() {
        // Details from the helper take precedence; the container resolver is consulted only when
        // they are absent.
        Map<String, ?> serverDetails = null;
        if (null != keyManagersAndLocalAddress) {
            serverDetails = keyManagersAndLocalAddress.getServerDetails();
        }
        if (null == serverDetails) {
            final ContainerResolver resolver = ContainerResolverFactory.getInstance().getResolver();

            final String containerName = resolver.getContainerName();
            // If the container name is also null, the method returns null. Otherwise, for example,
            // a name "X" with version "1" yields the one-entry map {X=1}.
            if (null != containerName) {
                // The variable is declared as Map<String, ?>, which cannot accept puts, hence the
                // cast to the concrete HashMap on the next line.
                serverDetails = new HashMap<String, Object>();
                ((HashMap<String, Object>) serverDetails).put(containerName, resolver.getContainerVersion());
            }
        }
        return serverDetails;
    }

    /**
     * @see AbstractEmbeddedSSLSocketFactory#getSSLSocketFactory()
     */
    @Override
    public SSLSocketFactoryWrapper getSSLSocketFactory() {
        // Nothing is cached: each call creates a new SSLContext and a new wrapper around its
        // factory.
        return wrapSSLSocketFactory(newSSLSocketFactory());
    }

    private SSLSocketFactory newSSLSocketFactory() {
        try {
            // Passing a null SecureRandom to init below makes the JSSE provider use its default
            // source of randomness.
            final SSLContext context = SSLContext.getInstance("TLS");
            KeyManager[] keyManagers = null;
            if (null != keyManagersAndLocalAddress) {
                keyManagers = keyManagersAndLocalAddress.getKeyManagers();
            }
            context.init(keyManagers, trustManagers, null);

            return context.getSocketFactory();

        } catch (final KeyManagementException kme) {
            throw new IllegalStateException(kme);
        } catch (final NoSuchAlgorithmException nsae) {
            throw new IllegalStateException(nsae);
        } catch (final Exception ex) {
            // Every failure path, including the two specific ones above, ends as
            // IllegalStateException carrying the original cause.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Public so a factory built elsewhere can be wrapped with the same local address. With no
     * helper result, the address is null.
     */
    public SSLSocketFactoryWrapper wrapSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        try {
            InetAddress localAddress = null;
            if (null != keyManagersAndLocalAddress) {
                localAddress = keyManagersAndLocalAddress.getLocalAddress();
            }
            return new SSLSocketFactoryWrapper(sslSocketFactory, localAddress);

        } catch (final Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @see AbstractEmbeddedSSLSocketFactory#getTrustManagers()
     */
    @Override
    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }

    /**
     * Resolves the ECAS host and loads the KeyManagers and the local address used to connect to it.
     */
    private void initKeyManagersAndLocalAddress() {
        // A null hostname skips DNS and key loading entirely, so the getters return null and SSL
        // contexts are built without key managers.
        if (null == ecasHostname) {
            keyManagersAndLocalAddress = null;
            return;
        }

        try {
            // DNS resolution happens during construction, so the constructor waits for the lookup.
            final InetAddress ecasInetAddress = InetAddress.getByName(ecasHostname);
            final KeyManagersAndLocalAddressHelper keyManagersAndLocalAddressHelper = new KeyManagersAndLocalAddressHelper(ecasInetAddress, ecasPort);
            keyManagersAndLocalAddress = keyManagersAndLocalAddressHelper.getKeyManagersAndInetAddress();

        } catch (UnknownHostException uhe) {
            // When the ignore property is true, the failure is dropped silently and the field
            // stays null.
            if (!isIgnoringEcasHostnameDnsResolutionErrors()) {
                final String message = "The configured ECAS host \"" + ecasHostname + "\" cannot be resolved: " + uhe;
                // Only the default direct hostname is optional. For any other name the failure
                // aborts construction; for the default name the error is only logged and the field
                // stays null.
                if (!DefaultValue.ECAS_SERVER_DIRECT_HOST_NAME.toString().equals(ecasHostname)) {
                    // important hostname, the exception is thrown
                    throw new IllegalStateException(message, uhe);
                }

                // optional hostname, we just log the error
                if (LOG.isErrorEnabled()) {
                    LOG.error(message, uhe);
                }
            }
        } catch (final Exception ex) {
            // Any other failure, including one from the helper, always aborts construction
            // whatever the ignore property says. The IllegalStateException thrown above is not
            // caught here.
            throw new IllegalStateException("The KeyManagers could not be loaded: " + ex, ex);
        }
    }
}
