// Stand-in for the WebLogic API.
package weblogic.management.security.authentication;

public interface IdentityAsserterMBean {
}
