package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;

/**
 * This is an adapter or bridge that allows for the tricky decision as to how
 * to resolve the HTTPS connection to ECAS dependent on which environment the
 * client has been deployed within.
 *
 *
 */
public interface SecureURLInstantiator {
    /**
     * Determines if this implementation is available for usage.
     * 
     * @return <code>true</code> if it is safe to activate this strategy, or <code>false</code> otherwise.
     */
    public boolean isAvailable();

    /**
     * Creates a <code>SecureURL</code> for outbound communications.
     *
     * @param config the configuration to use with the implementation.
     * @return the newly instantiated <code>SecureURLIntf</code> instance.
     */
    public SecureURLIntf newSecureURL(SecureURLConfigIntf config);
}
