/*
 * Finds a WebLogic authentication provider MBean. It walks from the active domain's security
 * configuration to the default realm, then compares the class name of each configured provider.
 * The ECAS identity asserter lookup is the same search with a fixed class name.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import weblogic.management.Admin;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.SecurityConfigurationMBean;
import weblogic.management.security.RealmMBean;
import weblogic.management.security.authentication.AuthenticationProviderMBean;

final class AdminLocator implements AuthenticationProviderMBeanLocator {
    public static final String ECAS_IDENTITY_ASSERTER = "eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserterV2ProviderImpl";

    public Object getAuthenticationProviderMBean(final String providerClassName) {
        // Get the current WLS domain.
        final Admin wlsAdmin = Admin.getInstance();

        final DomainMBean domain = wlsAdmin.getActiveDomain();
        final SecurityConfigurationMBean securityConfig = domain.getSecurityConfiguration();
        final RealmMBean realm = securityConfig.findDefaultRealm();
        final AuthenticationProviderMBean[] authenticationProviders = realm.getAuthenticationProviders();

        AuthenticationProviderMBean identityAsserter = null;
        // The comparison is exact and case-sensitive; the first provider whose class name matches
        // is returned, and null is returned when none does.
        for (int i = 0; i < authenticationProviders.length; i++) {
            if (providerClassName.equals(authenticationProviders[i].getProviderClassName())) {
                identityAsserter = authenticationProviders[i];
                break;
            }
        }

        return identityAsserter;
    }
    
    public Object getEcasIdentityAsserterMBean() {
        return getAuthenticationProviderMBean(ECAS_IDENTITY_ASSERTER);
    }
    
}
