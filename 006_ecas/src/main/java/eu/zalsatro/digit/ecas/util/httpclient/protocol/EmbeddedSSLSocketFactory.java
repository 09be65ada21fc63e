/*
 * Builds TLS socket factories that trust the embedded trust store plus extra certificates. At
 * construction it resolves the ECAS host and asks a helper for key managers and a local address
 * for that address and port. Each call to getSSLSocketFactory creates a new TLS context from these
 * parts and wraps it so sockets can bind to the local address. Server details come from the same
 * helper, or from the container resolver when the helper yields none.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.constants.DefaultValue;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.container.ContainerResolver;
import eu.zalsatro.digit.ecas.client.resolver.container.ContainerResolverFactory;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * This class returns a Socket factory configured with the ECAS trust managers and,
 * when available for the ECAS host, with client key managers and a local address.
 *
 */
public final class EmbeddedSSLSocketFactory extends AbstractEmbeddedSSLSocketFactory {
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EmbeddedSSLSocketFactory.class);

    /**
     * Built once in the constructor and reused for every context created later.
     */
    private TrustManager[] trustManagers;
    private final String ecasHostname;
    private final int ecasPort;
    /**
     * Null when no hostname was given, or when the direct-host name failed to resolve (that
     * failure is only logged).
     */
    private KeyManagersAndLocalAddress keyManagersAndLocalAddress;

    public EmbeddedSSLSocketFactory(final String ecasHostname, final int ecasPort) {
        // Uses no additional trusted certificates.
        this(ecasHostname, ecasPort, null);
    }

    public EmbeddedSSLSocketFactory(final String ecasHostname, final int ecasPort, final List<X509Certificate> additionalTrustedCertificates) {
        this.ecasHostname = ecasHostname;
        this.ecasPort = ecasPort;

        // Trust is loaded before the hostname is resolved, so a bad trust store fails construction
        // first.
        this.trustManagers = initTrustStore(additionalTrustedCertificates);

        initKeyManagersAndLocalAddress();
    }

    /**
     * Null when no key-manager details were obtained.
     */
    public InetAddress getLocalAddress() {
        InetAddress localAddress = null;

        if (null != keyManagersAndLocalAddress) {
            localAddress = keyManagersAndLocalAddress.getLocalAddress();
        }

        return localAddress;
    }

    /**
     * Prefers the helper's details. Otherwise it builds a one-entry map from container name to
     * container version, or returns null when no container name is known.
     */
    public Map<String, ?> getServerDetails() {
        Map<String, ?> serverDetails = null;

        if (null != keyManagersAndLocalAddress) {
            serverDetails = keyManagersAndLocalAddress.getServerDetails();
        }

        if (null == serverDetails) {
            final ContainerResolver resolver = ContainerResolverFactory.getInstance().getResolver();
            final String containerName = resolver.getContainerName();

            if (null != containerName) {
                serverDetails = new HashMap<String, Object>();
                ((Map) serverDetails).put(containerName, resolver.getContainerVersion());
            }
        }

        return serverDetails;
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            KeyManager[] keyManagers = null;
            InetAddress localAddress = null;

            if (null != keyManagersAndLocalAddress) {
                keyManagers = keyManagersAndLocalAddress.getKeyManagers();
                localAddress = keyManagersAndLocalAddress.getLocalAddress();
            }
            context.init(keyManagers, trustManagers, null);

            // The local address may be null.
            return new SSLSocketFactoryWrapper(context.getSocketFactory(), localAddress);
        } catch (KeyManagementException kme) {
            throw new IllegalStateException(kme);
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException(nsae);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }

    /**
     * A null hostname means there are no key managers. A lookup failure is fatal unless the
     * hostname equals the configured direct-host default, in which case it is only logged and the
     * field stays null. Any other failure is rethrown as an IllegalStateException.
     */
    private void initKeyManagersAndLocalAddress() {
        if (null == ecasHostname) {
            this.keyManagersAndLocalAddress = null;
        } else {
            try {
                final InetAddress ecasInetAddress = InetAddress.getByName(ecasHostname);
                final KeyManagersAndLocalAddressHelper keyManagersAndLocalAddressHelper = new KeyManagersAndLocalAddressHelper(ecasInetAddress, ecasPort);
                this.keyManagersAndLocalAddress = keyManagersAndLocalAddressHelper.getKeyManagersAndInetAddress();
            } catch (UnknownHostException uhe) {
                final String message = "The configured ECAS host \"" + ecasHostname + "\" cannot be resolved: " + uhe;

                if (!DefaultValue.ECAS_SERVER_DIRECT_HOST_NAME.toString().equals(ecasHostname)) {
                    throw new IllegalStateException(message, uhe);
                } else {
                    if (LOG.isErrorEnabled()) {
                        LOG.error(message, uhe);
                    }
                }
            } catch (Exception ex) {
                throw new IllegalStateException("The KeyManagers could not be loaded: " + ex, ex);
            }
        }
    }
}
