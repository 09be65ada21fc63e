// Stand-in for the WebLogic API.
package weblogic.management.configuration;

public interface SSLMBean {
	int getListenPort();
}
