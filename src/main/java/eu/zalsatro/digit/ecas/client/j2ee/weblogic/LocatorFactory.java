package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.security.AccessController;
import java.security.PrivilegedAction;

import weblogic.Server;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;
import weblogic.security.service.SecurityServiceManager;

/**
 * Constructs the appropriate AuthenticationProviderMBeanLocator based on the WebLogic version that
 * is being executed.
 */
public final class LocatorFactory {
    private static final Logger LOG = ClientFactory.getInstance().getLogger(LocatorFactory.class);

    private final AuthenticationProviderMBeanLocator locator;
    private final String weblogicVersion;

    private LocatorFactory() {
        AuthenticationProviderMBeanLocator simpleLocator;
        // Version string read from the manifest of the package that holds weblogic.Server.
        weblogicVersion = Server.class.getPackage().getImplementationVersion();

        if (weblogicVersion.startsWith("9") || weblogicVersion.startsWith("1")) {
            simpleLocator = new JMXLocator(EcasMBeanLookupKey.KEY.toString());
        } else {
            simpleLocator = new AdminLocator();
        }

        // Whichever locator is chosen gets wrapped, so every lookup runs under the kernel
        // identity.
        this.locator = new SecureLocator(simpleLocator);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Using Locator: " + locator + " with WebLogic Version: " + weblogicVersion);
        }
    }

    /**
     * Singleton holder
     */
    private static class Instance {
        /**
         * Built on the first getInstance() call. JVM class initialization makes this thread-safe
         * without locking, and the version check runs only once.
         */
        private static final LocatorFactory INSTANCE = new LocatorFactory();
    }

    /**
     * Get the LocatorFactory for the application, constructed the first time that
     * {@link #getInstance()} is invoked.
     *
     * @return The application LocatorFactory.
     */
    public static LocatorFactory getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * @return The version of WebLogic that this LocatorFactory is initialized for as extracted from
     * the {@link Server}
     * @see Server
     */
    public String getWebLogicVersion() {
        return weblogicVersion;
    }

    /**
     * @return The AuthenticationProviderMBeanLocator appropriate for the version of WebLogic.
     */
    public AuthenticationProviderMBeanLocator getAuthenticationProviderMBeanLocator() {
        return locator;
    }

    /**
     * Simple AuthenticationProviderMBeanLocator that executes under the kernel identity to acquire
     * the target AuthenticationProviderMBean.
     *
     * @see AuthenticatedSubject
     * @see AuthenticationProviderMBeanLocator
     */
    private static class SecureLocator implements AuthenticationProviderMBeanLocator {
        /**
         * Fetched once, inside doPrivileged, when SecureLocator is first loaded, then reused by
         * every call.
         */
        private static final AuthenticatedSubject kernelID = (AuthenticatedSubject) AccessController
                .doPrivileged(PrivilegedActions.getKernelIdentityAction());

        private final AuthenticationProviderMBeanLocator wrappedLocator;

        public SecureLocator(final AuthenticationProviderMBeanLocator wrappedLocator) {
            this.wrappedLocator = wrappedLocator;
        }

        /* (Non JavaDoc)
         * @see eu.zalsatro.digit.ecas.client.j2ee.weblogic.AuthenticationProviderMBeanLocator#getAuthenticationProviderMBean(java.lang.String)
         */
        public Object getAuthenticationProviderMBean(final String providerClassName) {
            // Runs the wrapped lookup as the kernel identity and returns its result unchanged, so
            // a null result passes straight through.
            return SecurityServiceManager.runAs(kernelID, kernelID, //
                    new PrivilegedAction() {
                        public Object run() {
                            return wrappedLocator.getAuthenticationProviderMBean(providerClassName);
                        }
                    });
        }

        /* (Non JavaDoc)
         * @see eu.zalsatro.digit.ecas.client.j2ee.weblogic.AuthenticationProviderMBeanLocator#getEcasIdentityAsserterMBean()
         */
        public Object getEcasIdentityAsserterMBean() {
            return SecurityServiceManager.runAs(kernelID, kernelID, //
                    new PrivilegedAction() {
                        public Object run() {
                            return wrappedLocator.getEcasIdentityAsserterMBean();
                        }
                    });
        }

        /**
         * This text appears in the debug log written by the LocatorFactory constructor.
         */
        public String toString() {
            return new StringBuffer("SecureLocator{").append(wrappedLocator).append('}').toString();
        }
    }
}
