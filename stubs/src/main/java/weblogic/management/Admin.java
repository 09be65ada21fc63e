// Stand-in for the WebLogic API.
package weblogic.management;

import weblogic.management.configuration.DomainMBean;

public class Admin {
	private static final Admin INSTANCE = new Admin();

	public static Admin getInstance() {
		return INSTANCE;
	}

	/**
	 * Always null here; WebLogic returns the active domain.
	 */
	public DomainMBean getActiveDomain() {
		return null;
	}
}
