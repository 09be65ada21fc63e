// Stand-in for the WebLogic API.
package weblogic.management.configuration;

public interface KernelMBean {
	SSLMBean getSSL();
}
