// Stand-in for the WebLogic API.
package weblogic.management.security;

import weblogic.management.security.authentication.AuthenticationProviderMBean;

public interface RealmMBean {
	String getName();

	AuthenticationProviderMBean[] getAuthenticationProviders();
}
