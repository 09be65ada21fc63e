// Stand-in for the WebLogic API.
package weblogic.security.services;

public interface AppContext {
}
