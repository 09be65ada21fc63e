// Stand-in for the WebLogic API.
package weblogic.management.security;

public interface ProviderMBean {
}
