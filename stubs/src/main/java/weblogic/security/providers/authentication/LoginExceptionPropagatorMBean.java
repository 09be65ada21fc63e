// Stand-in for the WebLogic API.
package weblogic.security.providers.authentication;

public interface LoginExceptionPropagatorMBean {
}
