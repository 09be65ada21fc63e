// Stand-in for the WebLogic API.
package weblogic.security.SSL;

public interface TrustManager {
}
