/*
 * Supplies the secure URL strategy by building a Java5SecureURL from the caller's configuration,
 * combining its connection settings with the ECAS host, port and trusted certificates.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.util.EcasURLConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;
import eu.zalsatro.digit.ecas.util.httpclient.Java5SecureURL;

/**
 * Instantiates a <code>Java5SecureURL</code>.
 *
 *
 */
public final class Java5SecureURLInstantiator implements SecureURLInstantiator {

    /**
     * Returns true unconditionally, so no environment check ever rules this strategy out.
     */
    public boolean isAvailable() {
        return true;
    }

    public SecureURLIntf newSecureURL(final SecureURLConfigIntf config) {
        // The config must also implement EcasURLConfigIntf, or this cast throws
        // ClassCastException.
        EcasURLConfigIntf ecasConfig = (EcasURLConfigIntf)config;
        return new Java5SecureURL(config.getMaxConnections(),
                                  config.isStrictSSLHostnameVerificationEnforced(),
                                  config.getConnectionTimeout(),
                                  config.getConnectionTimeout(),
                                  ecasConfig.getEcasHostname(),
                                  ecasConfig.getEcasPort(),
                                  ecasConfig.getTrustedCertificates());
    }
}
