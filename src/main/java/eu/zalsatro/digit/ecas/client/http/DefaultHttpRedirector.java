package eu.zalsatro.digit.ecas.client.http;

import java.io.Serializable;

import javax.servlet.ServletContext;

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
public final class DefaultHttpRedirector extends
        LocationBasedHttpRedirector implements HttpRedirector, Serializable {
    
	private static final long serialVersionUID = -6493250695365660104L;

	/**
	 * Default constructor which requires the use of the
	 * {@link #setConfiguration(EcasConfigurationIntf)} method prior to using this
	 * Redirector.
	 */
	public DefaultHttpRedirector() {
		
		// Sends a real HTTP redirect. TransactionIdLocationEngine builds the URL, so the
		// transaction id and the client fingerprint go along with it.
		super(new HttpRedirectionEngine(), new TransactionIdLocationEngine(true, false));		
		
	}
    
	
    /**
     * UnsupportedOperationException if called.
     * @throws UnsupportedOperationException
     *             if called.
     * @deprecated Upon detecting misuse.
     */
    public ServletContext getServletContext() {
        // Always throws. The servlet context is not kept by this redirector.
        throw new UnsupportedOperationException(
                "getServletContext is deprecated");
    }

    /**
     * UnsupportedOperationException if called.
     * @throws UnsupportedOperationException
     *             if called.
     * @deprecated Upon detecting misuse.
     */
    public void setServletContext(final ServletContext servletContext) {
        // Always throws, whatever the argument, so callers cannot rely on setting a context.
        throw new UnsupportedOperationException(
                "setServletContext is deprecated");
    }
    
}
