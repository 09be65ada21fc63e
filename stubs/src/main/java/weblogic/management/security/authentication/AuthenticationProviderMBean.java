// Stand-in for the WebLogic API.
package weblogic.management.security.authentication;

import weblogic.management.security.ProviderMBean;
import weblogic.management.security.RealmMBean;

public interface AuthenticationProviderMBean extends ProviderMBean {
	String getProviderClassName();

	String getDescription();

	RealmMBean getRealm();
}
