/*
 * Creates BouncyCastle-backed secure URL objects from a configuration that must carry both general
 * connection settings and the ECAS host, port and trusted certificates.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.util.EcasURLConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;
import eu.zalsatro.digit.ecas.util.httpclient.BouncyCastleSecureURL;

/**
 * The <code>SecureURLInstantiator</code> implementation based on the BouncyCastle library.
 */
public final class BouncyCastleSecureURLInstantiator implements SecureURLInstantiator {

    public boolean isAvailable() {
        // always considered available
        return true;
    }

    public SecureURLIntf newSecureURL(SecureURLConfigIntf config) {
        // Fails with ClassCastException unless the configuration also implements
        // EcasURLConfigIntf.
        EcasURLConfigIntf ecasConfig = (EcasURLConfigIntf) config;
        return new BouncyCastleSecureURL(config.getMaxConnections(), config.isStrictSSLHostnameVerificationEnforced(),
                config.getConnectionTimeout(), config.getConnectionTimeout(), ecasConfig.getEcasHostname(),
                ecasConfig.getEcasPort(), ecasConfig.getTrustedCertificates());
    }
}
