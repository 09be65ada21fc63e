// Stand-in for the WebLogic API.
package weblogic.kernel;

import weblogic.management.configuration.KernelMBean;

public class Kernel {
	public static KernelMBean getConfig() {
		return null;
	}
}
