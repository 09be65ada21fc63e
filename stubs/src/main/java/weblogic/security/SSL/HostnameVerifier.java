// Stand-in for the WebLogic API.
package weblogic.security.SSL;

import javax.net.ssl.SSLSession;

public interface HostnameVerifier {
	boolean verify(String hostname, SSLSession session);
}
