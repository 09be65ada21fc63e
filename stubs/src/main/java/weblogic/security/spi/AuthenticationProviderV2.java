// Stand-in for the WebLogic API.
package weblogic.security.spi;

import javax.security.auth.login.AppConfigurationEntry;
import weblogic.management.security.ProviderMBean;

public interface AuthenticationProviderV2 {
	String getDescription();

	void initialize(ProviderMBean mbean, SecurityServices services);

	void shutdown();

	AppConfigurationEntry getLoginModuleConfiguration();

	AppConfigurationEntry getAssertionModuleConfiguration();

	IdentityAsserterV2 getIdentityAsserter();

	PrincipalValidator getPrincipalValidator();
}
