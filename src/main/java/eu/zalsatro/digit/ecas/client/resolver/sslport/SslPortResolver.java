package eu.zalsatro.digit.ecas.client.resolver.sslport;

import javax.servlet.http.HttpServletRequest;

/**
 * SSL port resolver strategy.
 * 
 * 
 */
public interface SslPortResolver {

	/**
	 * Obtains the SSL port configured for this application server.
	 * <br>
	 * <br>
	 * Implementations may assume that if <code>isSecure()</code> for the provided 
	 * request returns true, then it is a call during SSL callback.
	 * 
	 * @param request
	 * @return the configured SSL port
	 */
	int getConfiguredSslPort(HttpServletRequest request);

}
