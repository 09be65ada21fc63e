/*
 * Supplies authentication provider MBeans by provider class name, or the ECAS identity asserter's.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

public interface AuthenticationProviderMBeanLocator {
    Object getAuthenticationProviderMBean(final String providerClassName);

    Object getEcasIdentityAsserterMBean();
}
