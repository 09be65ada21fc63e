// Stand-in for the WebLogic API.
package weblogic.management.configuration;

public interface DomainMBean {
	SecurityConfigurationMBean getSecurityConfiguration();
}
