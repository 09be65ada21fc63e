package eu.zalsatro.digit.ecas.client.http;

import java.io.Serializable;

/**
 * Utility class for sending a redirect response to the HttpServletResponse
 * instance. The HttpRedirector
 * directs the client browser to redirect to ECAS for authentication and must be
 * called prior to having written content to the response.
 * <p>
 * This redirector ensures:
 * <ul>
 * <li>the redirection to ECAS works on older browsers (e.g. Netscape 4.x) as well.
 * <li><strong>does not</strong> include client fingerprint passing.
 * <li>the use of an HttpSession for storage of the PGTIOU.
 * </ul>
 */
public final class LegacyHttpRedirector extends LocationBasedHttpRedirector implements HttpRedirector, Serializable {
    
	private static final long serialVersionUID = 5656803367756550900L;

	/**
	 * Default constructor which requires the use of the
	 * {@link #setConfiguration(EcasConfigurationIntf)} method prior to using this
	 * Redirector.
	 */
	public LegacyHttpRedirector() {
		
		// Sends an HTTP redirect with QueryStringLocationEngine, so no client fingerprint is
		// passed.
		super(new HttpRedirectionEngine(), new QueryStringLocationEngine());		
		
	}

}
