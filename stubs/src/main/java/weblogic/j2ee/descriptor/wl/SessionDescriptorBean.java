// Stand-in for the WebLogic API.
package weblogic.j2ee.descriptor.wl;

public interface SessionDescriptorBean {
	void setCookiePath(String cookiePath);
}
