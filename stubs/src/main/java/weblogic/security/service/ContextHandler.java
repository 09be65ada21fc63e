// Stand-in for the WebLogic API.
package weblogic.security.service;

public interface ContextHandler {
}
