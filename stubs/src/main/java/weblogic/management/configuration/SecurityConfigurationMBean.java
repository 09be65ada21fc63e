// Stand-in for the WebLogic API.
package weblogic.management.configuration;

import weblogic.management.security.RealmMBean;

public interface SecurityConfigurationMBean {
	RealmMBean findDefaultRealm();
}
