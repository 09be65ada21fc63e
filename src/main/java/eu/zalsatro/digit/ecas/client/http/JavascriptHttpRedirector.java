package eu.zalsatro.digit.ecas.client.http;

import java.io.Serializable;

/**
 * Utility class for sending a redirect response to the HttpServletResponse instance. The HttpRedirector
 * directs the client browser to redirect to ECAS for authentication and must be called prior to having written content to the response.
 * <p>
 * This redirector ensures:
 * <ul>
 * <li><b>the transaction Id is correctly generated and passed along to ECAS via URL parameters</b> which is stored in the HttpSession.
 * <li>the redirection to ECAS works on older browsers (e.g. Netscape 4.x) as well.
 * <li>the redirection includes client fingerprint passing.
 * <li>the compatibility with legacy ECAS clients
 * </ul>
 */
public final class JavascriptHttpRedirector extends
        LocationBasedHttpRedirector implements HttpRedirector, Serializable {
     
	private static final long serialVersionUID = 3998557270263543990L;

	/**
	 * Default constructor which requires the use of the
	 * {@link #setConfiguration(EcasConfigurationIntf)} method prior to using this
	 * Redirector.
	 */
	public JavascriptHttpRedirector() {
		
		// Same URL building as DefaultHttpRedirector, but the browser is sent on by client-side
		// Javascript instead of an HTTP redirect status.
		super(new JavascriptRedirectionEngine(), new TransactionIdLocationEngine(true, false));		
		
	}
}
