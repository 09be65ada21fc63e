package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import javax.management.AttributeList;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Simple {@link AuthenticationProviderMBeanLocator} that finds the first Authentication Provider
 * MBean matching the specified Authentication Provider class name.
 * <p/>
 * This implementation looks up the JMX Server via JNDI.  Then the DomainRuntimeService MBean or,
 * failing that, the RuntimeService MBean is queried to find the default realm. Once the realm is
 * found, its AuthenticationProviders are checked by their interface class name.  Once an
 * AuthenticationProvider is found that matches the class name then its attributes are fetched
 * and returned.
 *
 * @see AuthenticationProviderMBeanLocator
 */
final class JMXLocator implements AuthenticationProviderMBeanLocator {
    /**
     * Key used by getEcasIdentityAsserterMBean(). It is compared with the "interfaceClassName"
     * field of each provider MBean descriptor.
     */
    private final String interfaceClassName;

    /**
     * Global JNDI name, tried first. APP_JMX_SERVER_CTX is the fallback for lookups made from
     * inside a deployed application.
     */
    public static final String TOP_JMX_SERVER_CTX = "java:comp/jmx/runtime";
    public static final String APP_JMX_SERVER_CTX = "java:comp/env/jmx/runtime";

    private static final Logger LOG = ClientFactory.getInstance().getLogger(JMXLocator.class);

    JMXLocator(final String interfaceClassName) {
        this.interfaceClassName = interfaceClassName;
    }

    /**
     * Discover the Authentication Provider MBean for the specified interface.
     *
     * @param providerClassName The name of the interface to match.
     * @return An AttributeList or null.
     */
    public Object getAuthenticationProviderMBean(final String providerClassName) {
        final boolean debugEnabled = LOG.isDebugEnabled();

        if (debugEnabled) {
            LOG.debug("looking for provider class: \"" + providerClassName + "\"");
        }

        // Stays null unless a matching provider is found and read. Every failure below also leaves
        // it null.
        AttributeList identityAsserter = null;
        InitialContext ctx = null;

        try {
            ctx = new InitialContext();

            // get the JMX server
            MBeanServer server;
            try {
                // Only NameNotFoundException leads to the fallback. Any other naming error goes to
                // the outer catch, and the method returns null.
                server = (MBeanServer) ctx.lookup(TOP_JMX_SERVER_CTX);

                if (debugEnabled) {
                    LOG.debug("MBeanServer found in global context: " + JMXLocator.TOP_JMX_SERVER_CTX + " (" + server + ")");
                }
            } catch (final NameNotFoundException nnfe) {
                // could not find context or MBean server.  drop into deployed app scope.
                if (debugEnabled) {
                    LOG.debug("unable to retrieve the MBean server from the global context: "
                            + JMXLocator.TOP_JMX_SERVER_CTX + " (" + nnfe + ")");
                }

                // A failure here is not caught locally, so it ends the search and the method
                // returns null.
                server = (MBeanServer) ctx.lookup(APP_JMX_SERVER_CTX);

                if (debugEnabled) {
                    LOG.debug("MBeanServer found in app context: " + JMXLocator.APP_JMX_SERVER_CTX + " (" + server + ")");
                }
            }

            // get the DomainRuntimeService MBean
            ObjectName service = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");

            ObjectName domainMBean;
            try {
                // Only InstanceNotFoundException, thrown when the DomainRuntimeService MBean is
                // not registered in this server, triggers the RuntimeService fallback. Any other
                // JMX error aborts the search.
                domainMBean = (ObjectName) server.getAttribute(service, "DomainConfiguration");

                if (debugEnabled) {
                    LOG.debug("DomainConfiguration retrieved from DomainRuntimeService MBean: (" + domainMBean + ")");
                }
            } catch (final InstanceNotFoundException infe) {
                // not available, fall back to the RuntimeService MBean.
                if (debugEnabled) {
                    LOG.debug("unable to retrieve the DomainRuntimeService MBean: (" + infe + ")");
                }

                service =
                        new ObjectName(
                                "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");

                domainMBean = (ObjectName) server.getAttribute(service, "DomainConfiguration");

                if (debugEnabled) {
                    LOG.debug("DomainConfiguration retrieved from RuntimeService MBean: (" + domainMBean + ")");
                }
            }

            // get the default realm of the domain
            final ObjectName securityConfiguration =
                    (ObjectName) server.getAttribute(domainMBean, "SecurityConfiguration");
            final ObjectName defaultRealm =
                    (ObjectName) server.getAttribute(securityConfiguration, "DefaultRealm");

            // A null array is handled by the loop condition and leads to a null result.
            final ObjectName[] authenticationProviders =
                    (ObjectName[]) server.getAttribute(defaultRealm, "AuthenticationProviders");

            // find the first AuthenticationProvider that matches the specified class name.
            for (int p = 0; (authenticationProviders != null) && (p < authenticationProviders.length); p++) {
                // A provider whose info is not a ModelMBeanInfo throws ClassCastException. That
                // ends the whole search rather than skipping only that provider.
                final ModelMBeanInfo info = (ModelMBeanInfo) server.getMBeanInfo(authenticationProviders[p]);
                final Descriptor desc = info.getMBeanDescriptor();
                // This may be null, in which case the equals() below simply fails to match. A null
                // providerClassName instead throws, and the method returns null.
                final String className = (String) desc.getFieldValue("interfaceClassName");

                if (debugEnabled) {
                    LOG.debug("found AuthenticationProvider MBean interface class: \"" + className + "\"");
                }

                if (providerClassName.equals(className)) {
                    // Every declared attribute is requested, so the caller gets the provider's
                    // full configuration.
                    final MBeanAttributeInfo[] attributeInfos = info.getAttributes();
                    final String[] attributeNames = new String[attributeInfos.length];

                    // get the names of all attributes
                    for (int i = 0; i < attributeNames.length; i++) {
                        attributeNames[i] = attributeInfos[i].getName();
                    }

                    // Under JMX, attributes that cannot be read are left out, so the returned list
                    // may be shorter than attributeNames.
                    identityAsserter = server.getAttributes(authenticationProviders[p], attributeNames);

                    if (debugEnabled) {
                        LOG.debug("found AuthenticationProvider MBean attributes: "
                                + AttributeListHelper.toString(identityAsserter));
                    }
                    // The first match wins, and later providers with the same interface are
                    // ignored.
                    break;
                }
            }
        } catch (final Throwable th) {
            // Catches Throwable, Errors included, so this method never throws. A failure shows
            // only in the log and in the null result.
            if (LOG.isFatalEnabled()) {
                LOG.fatal("unable to retrieve the ECAS Identity Asserter MBean: " + th, th);
            }
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (final NamingException ne) {
                    if (debugEnabled) {
                        LOG.debug("unable to close the naming context: (" + ne + ")");
                    }
                }
            }
        }

        return identityAsserter;
    }

    /**
     * Discover the Authentication Provider for the ECAS Identity Asserter.
     *
     * @return An AttributeList {@link javax.management.AttributeList AttributeList} or null.
     */
    public Object getEcasIdentityAsserterMBean() {
        return getAuthenticationProviderMBean(interfaceClassName);
    }
}
