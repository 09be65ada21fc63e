package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.util.RFC3986PercentCodec;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class TransactionIdLocationEngine extends AbstractLocationEngine implements LocationEngine, Serializable {
	
	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 7076118631744395553L;

	/**
     * Enable/Disable Client Fingerprint.
     */
    private final boolean clientFingerprintEnabled;

	/**
	 * Both flags are fixed at construction and handed to the negotiator each time setConfiguration
	 * runs.
	 */
	private final boolean browserPOST;
	  
	/**
	 * A negotiation class to help with negotiate transaction ids.
	 */
	private TransactionIdNegotiator transactionIdNegotiator;

	/**
	 * Constructs the LocationEngine with TransactionId Support Enabled.
	 */
	public TransactionIdLocationEngine(final boolean clientFingerprintEnabled, final boolean browserPOST){
		this.clientFingerprintEnabled = clientFingerprintEnabled;

		this.browserPOST = browserPOST;
	}
	
	/**
	 * Specifies whether the ClientFingerprint Mechanism is enabled.
     *
	 * @return True if enabled, false otherwise.
	 */
	public boolean isClientFingerprintEnabled() {
		return this.clientFingerprintEnabled;
	}

	/**
	 * @return whether the browser POST mode is enabled
	 */
	public boolean isBrowserPOST() {
		return browserPOST;
	}
	
	/**
	 * Specify the ECAS configuration.
     *
	 * @see eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf
	 * 
	 * @param configuration The ECAS Configuration.
	 */
	public void setConfiguration(final EcasConfigurationIntf configuration) {
		super.setConfiguration(configuration);
		
		// The negotiator exists only after this call, so engineGetRedirectionUrl must not run
		// before it. Its build throws IllegalArgumentException for a null configuration. Each call
		// replaces the previous negotiator.
		this.transactionIdNegotiator = new TransactionIdNegotiator.Builder().browserPOST(browserPOST).clientFingerprintEnabled(clientFingerprintEnabled)
				.configuration(configuration).build();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see eu.zalsatro.digit.ecas.client.http.LocationEngine#configureServletContext(javax.servlet.ServletContext)
	 */
	public void configureServletContext(final ServletContext servletContext) {
		if (null != servletContext) {				
			// Publishes the fingerprint flag as a Boolean context attribute. A null context is
			// skipped.
			servletContext.setAttribute(ContextConstant.CLIENT_FINGERPRINT_ENABLED.toString(),this.isClientFingerprintEnabled() ? Boolean.TRUE : Boolean.FALSE);
		}
	}
	
	/**
	 * Construct the ECAS Login Request URL.
     *
	 * @param request  The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param loginParameters The list of LoginParameter to send.
	 * 
	 * @return The ECAS Login Request URL.
     *
	 * @throws IOException        If the IO operation failed.
	 * @throws ServletException   If cannot create session ID.
	 * @throws SessionCreationRuntimeException If cannot perform session operation.
	 */
	public String engineGetRedirectionUrl(final HttpServletRequest request, final HttpServletResponse response,
			final LoginParameters loginParameters)
			throws IOException, ServletException, SessionCreationRuntimeException {
		
		// Negotiation runs first and may create an HTTP session. The login parameters go only into
		// the negotiation; the URL carries just the resulting login request id.
		final String loginRequestId = this.transactionIdNegotiator.negotiateTransactionId(request, response, loginParameters);

		final StringBuffer url = new StringBuffer();
		final String loginUrl = this.getConfiguration().getLoginUrl();
		// Same rule as the query-string engine: use '&' when the login URL already contains '?'.
		final char delim = (loginUrl.indexOf('?') != -1 ? '&' : '?');
		url.append(loginUrl);

		url.append(delim).append(RequestConstant.LOGIN_REQUEST_ID.toString());
		try {
			url.append("=")
			   .append(RFC3986PercentCodec.UTF8_PERCENT_CODEC.encode(loginRequestId));
		} catch (final UnsupportedEncodingException uee) {
			// Checked encoding failure becomes unchecked, with the cause attached.
			IllegalStateException illegalStateException = new IllegalStateException(uee.toString());
			ExceptionVersion.initCause(illegalStateException, uee);
			throw illegalStateException;
		}
		
		return url.toString();
	}

}
