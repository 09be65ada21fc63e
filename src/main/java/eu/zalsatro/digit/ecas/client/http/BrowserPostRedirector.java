package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class for sending an HTML form to the HttpServletResponse instance that
 * directs the client browser to post to ECAS for authentication; must be called prior to having written content to the response.
 *
 * @see HttpRedirector
 */
public final class BrowserPostRedirector implements HttpRedirector, Serializable {
    
	private static final long serialVersionUID = -111573445016703621L;

	/**
	 * Encoding used for the Web Form HTML page.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Carriage Return - Line Feed generated in the HTML output.
	 */
	public static final String HTTP_CRLF = "\r\n";
	
	/**
	 * File Location for the {@link BrowserPostRedirector} HTML Form. This file
	 * is always located within the same package as this class.
	 */
	private static final String BROWSER_POST_HTML = "BrowserPostRedirector.html";
	
	/**
	 * Place holder that is replaced in the {@link #BROWSER_POST_HTML} file with
	 * the <code>$LOGIN</code> URL of the ECAS Server to contact.
	 */
	private static final String LOGIN_URL_PLACE_HOLDER = "${LOGIN_URL}";
	
	/**
	 * Place holder that is replaced in the {@link #BROWSER_POST_HTML} file with
	 * the negotiated <code>loginRequestId</code>.
	 */
	private static final String LOGIN_REQUEST_ID_PLACE_HOLDER = "${LOGIN_REQUEST_ID}";

	/**
	 * HTML form text for delegation back to ECAS server.
	 */
	private static final String BROWSER_POST_FORM_HTML_TEMPLATE = getBrowserPostFormHtmlTemplate();
				
	/**
	 * Configuration used by the redirector for determining the
	 * ECAS $LOGIN URL to redirect the user to.
	 */
	private EcasConfigurationIntf configuration;

	/**
	 * Utility to negotiate the <code>loginRequestId</code> with the ECAS
	 * server.
	 */
	private TransactionIdNegotiator transactionIdNegotiator;	
	
	/**
	 * Must be called before sendRedirect, or the negotiator is still null. The negotiator is
	 * rebuilt for each configuration, always in browser-POST mode with client fingerprinting
	 * enabled.
	 */
	public void setConfiguration(final EcasConfigurationIntf configuration) {
		if (null == configuration) {
			throw new IllegalArgumentException("illegal null configuration");
		}
		this.configuration = configuration;
		this.transactionIdNegotiator = new TransactionIdNegotiator.Builder()
				.browserPOST(true)
				.clientFingerprintEnabled(true)
				.configuration(configuration)
				.build();
	}
	
	/**
	 * Retrieves the <code>configuration</code> this redirector is
	 * configured with.
	 * @return The <code>configuration</code> this redirector is
	 * configured with.
	 */
	protected EcasConfigurationIntf getConfiguration() {
		return this.configuration;
	}

	public void sendRedirect(final HttpServletRequest request,
			final HttpServletResponse response, final LoginParameters loginParameters) throws IOException,
			ServletException, SessionCreationRuntimeException {
		
		// Negotiation runs first, while the response is still uncommitted, because it receives the
		// response too. Its id is needed to fill the form below.
		final String loginRequestId = this.transactionIdNegotiator.negotiateTransactionId(request, response, loginParameters);
		
		/*
		 * There is really no redirection in HTML. It is simulated through an
		 * HTML form that posts to ECAS.
		 */
		response.setStatus(HttpServletResponse.SC_OK, "ECAS Authentication Required");
		
		/*
		 * Sets the content type to HTML.
		 */
		response.setContentType(new StringBuffer()
			.append("text/html; charset=").append(DEFAULT_ENCODING.toLowerCase())
			.toString());

		/*
		 * No caching this response.
		 */
		response.setHeader("Pragma", "no-cache");
		// no-store stops the form, and with it the one-time loginRequestId, from being cached and
		// replayed.
		response.setHeader("Cache-Control", "no-cache,no-store");
		// The -1 date lies before the epoch, so the page is already expired for clients that only
		// honour Expires.
		response.setDateHeader("Expires", -1);
		
		final String loginUrl = getConfiguration().getLoginUrl();	
						
        final PrintWriter writer = response.getWriter();
        
        /*
         * Replace the place holders <code>$LOGIN</code> URL location and
         * <code>loginRequestId</code> with their actual values.
         */
        writer.write(getBrowserPostFormHtmlTemplate(loginUrl, loginRequestId));
        
        // Flushing commits the response, so no header or status can be changed after this.
        response.flushBuffer();
	}
	
	/**
	 * Worker method that loads the browser post form html template from the
	 * current Java package.
	 * @return The loaded browser post form html template.
	 */
	private static String getBrowserPostFormHtmlTemplate() {		
		InputStream in = null;
        try {
        	
        	// The resource path comes from the package. For this class it resolves to
        	// "/eu/zalsatro/digit/ecas/client/http/BrowserPostRedirector.html" on the classpath.
        	final Class thisClass = BrowserPostRedirector.class;
        	in = thisClass.getResourceAsStream(
	        		new StringBuffer().append('/')
	        		.append(thisClass.getPackage().getName().replace('.', '/'))
	        		.append('/').append(BROWSER_POST_HTML)
	        	.toString());
        		return InputStreamUtil.readFullyUTF8AsString(in);

        } catch (IOException e1) {
        	// This runs during static initialisation, through BROWSER_POST_FORM_HTML_TEMPLATE. An
        	// exception here surfaces as an ExceptionInInitializerError, and the class cannot be
        	// used afterwards.
        	final IllegalStateException ise = new IllegalStateException("Unable to load "+BROWSER_POST_HTML);
        	ExceptionVersion.initCause(ise, e1);
        	throw ise;
        	
        } finally {
        	if (null != in) {
        		try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
        	}
        }
	}
    
	/**
	 * Worker method that loads and returns the browser post html template and properly replaces the $LOGIN url 
	 * and the provided login request Id.
	 * 
	 * @param loginUrl The $LOGIN URL to replace in the form constructed.
	 * @param loginRequestId The login request Id to replace in the form constructed.
	 * 
	 * @return The browser post html template.
	 */
	protected String getBrowserPostFormHtmlTemplate(final String loginUrl, final String loginRequestId) {
					
		// The cached template is never modified. Each call builds a new string with the login URL
		// first and then the request id.
		String template = EcasUtil.replace(BROWSER_POST_FORM_HTML_TEMPLATE, LOGIN_URL_PLACE_HOLDER, loginUrl, -1);

		template = EcasUtil.replace(template, LOGIN_REQUEST_ID_PLACE_HOLDER, loginRequestId, -1);
		
		return template;
	}
	
}
