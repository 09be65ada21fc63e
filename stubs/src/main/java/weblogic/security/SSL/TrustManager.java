// Stand-in for the WebLogic API.
package weblogic.security.SSL;

import java.security.cert.X509Certificate;

public interface TrustManager {
	boolean certificateCallback(X509Certificate[] chain, int validateErr);
}
