package eu.zalsatro.digit.ecas.client.http;

import java.io.Serializable;

/**
 * Utility class for sending a redirect response to the HttpServletResponse instance through HTML embedded client-side Javascript manipulation.
 * <p>
 * This redirector ensures:
 * <ul>
 * <li>the redirection to ECAS works on older browsers (e.g. Netscape 4.x) as well.
 * <li><strong>does not</strong> include client fingerprint passing.
 * <li>the use of an HttpSession for storage of the PGTIOU.
 * </ul>
 */
public final class LegacyJavascriptHttpRedirector extends
        LocationBasedHttpRedirector implements HttpRedirector, Serializable {
     
	private static final long serialVersionUID = 3998557270263543990L;

	/**
	 * Default constructor which requires the use of the
	 * {@link #setConfiguration(EcasConfigurationIntf)} method prior to using this
	 * Redirector.
	 */
	public LegacyJavascriptHttpRedirector() {
		
		// Redirects by Javascript with QueryStringLocationEngine, so no client fingerprint is
		// passed.
		super(new JavascriptRedirectionEngine(), new QueryStringLocationEngine());		
		
	}
}
