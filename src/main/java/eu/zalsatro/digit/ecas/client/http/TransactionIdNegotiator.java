package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.reverseproxy.BluecoatReverseProxyHelper;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Only the two flags and the configuration are serialized. The validation config and secure URL
 * helper are rebuilt from the configuration on deserialization, so the configuration object itself
 * must be serializable.
 */
public final class TransactionIdNegotiator implements Serializable {
	
	private static final long serialVersionUID = -8220338888306340290L;

	/**
     * Enable/Disable Client Fingerprint.
     */
	private final boolean clientFingerprintEnabled;

	/**
     * Enable browser POST mechanism.
     */
	private final boolean browserPOST;
	
	/**
     * The configuration
     */
	private final EcasConfigurationIntf configuration;

	/**
     * The ECAS validation configuration, rebuilt after deserialization.
     */
	private transient EcasValidationConfigIntf ecasValidationConfig;
	
	/**
     * The secure URL helper, rebuilt after deserialization.
     */
	private transient SecureURLIntf secureURL;
	
	public static final class Builder {

		private boolean clientFingerprintEnabled;
		private boolean browserPOST;
		private EcasConfigurationIntf configuration;

		/**
		 * Callers never set these. build derives them from the configuration, and each build call
		 * derives them again.
		 */
		private EcasValidationConfigIntf ecasValidationConfig;
		private SecureURLIntf secureURL;

		/**
		 * Specify the client fingerprint must be enabled.
		 * 
	     * @param clientFingerprintEnabled The client fingerprint enabled.
		 * 
		 * @return The builder.
		 */
	    public Builder clientFingerprintEnabled(final boolean clientFingerprintEnabled) {
	    	this.clientFingerprintEnabled = clientFingerprintEnabled;
	    	return this;
		}

	    /**
		 * Specify whether the browser POST mode is enabled.
		 * 
	     * @param browserPOST Enable/Disable the BrowserPOST mode.
		 * 
		 * @return The builder.
		 */
		public Builder browserPOST(final boolean browserPOST) {
			this.browserPOST = browserPOST;		
			return this;
		}


		/**
		 * Specify the ECAS configuration.
		 * 
	     * @param configuration The ECAS Configuration.
		 * 
		 * @return The builder.
		 * @see eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf
		 */
		public Builder configuration(final EcasConfigurationIntf configuration) {
			this.configuration = configuration;

			return this;
		}

		/**
		 * Build the TransactionIdNegotiator.
		 * 
		 * @return The TransactionIdNegotiator.
		 */
		public TransactionIdNegotiator build() {
	    	// Configuration is mandatory for this builder
			if (null == this.configuration) {
				// Refused here because both derived fields below are built from the configuration.
				throw new IllegalArgumentException("illegal null configuration");
			}

			this.ecasValidationConfig = new EcasValidationConfig.Builder(configuration).build();
	     
			// The secure URL helper depends on the validation config just built, so these two
			// steps must stay in this order.
			this.secureURL = SecureURLFactory.getSecureURL(this.ecasValidationConfig.getSecureURLConfig());
			
			return new TransactionIdNegotiator(this);
		}
	}
	
	/**
	 * Constructs the TransactionID Negotiator with the provided builder.
	 * 
	 * @param builder the builder instance to configure.
	 */
	private TransactionIdNegotiator(final Builder builder){
		this.clientFingerprintEnabled = builder.clientFingerprintEnabled;

		this.browserPOST = builder.browserPOST;
		
		this.configuration = builder.configuration;

		this.ecasValidationConfig = builder.ecasValidationConfig;
     
		this.secureURL = builder.secureURL;
	}
	
	public boolean isClientFingerprintEnabled() {
		return this.clientFingerprintEnabled;
	}

	public boolean isBrowserPOST() {
		return this.browserPOST;
	}

	public EcasConfigurationIntf getConfiguration() {
		return this.configuration;
	}

	public EcasValidationConfigIntf getEcasValidationConfig() {
		return this.ecasValidationConfig;
	}
	
	/**
	 * Negotiate the ECAS Login Request ID with the ECAS Service.
	 * 
	 * @param request
	 *            The HTTP servlet request.
	 * @param response
	 *            The HTTP servlet response.
	 * @param loginParameters
	 *            The ECAS Parameters.
	 * 
	 * @return The ECAS Login Request ID.
	 * 
	 * @throws IOException             If cannot perform IO operation.
	 * @throws ServletException        If cannot perform servlet operation.
	 * @throws SessionCreationRuntimeException If cannot perform session operation.
	 */
	public String negotiateTransactionId(final HttpServletRequest request, final HttpServletResponse response,
			final LoginParameters loginParameters) throws IOException, ServletException, SessionCreationRuntimeException {
		
		// The session is fetched or created before the helper is built, because the fingerprint
		// handler is bound to this session.
		HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
		// Keeps the login transaction (id, service, fingerprint secret) in the session for the ticket validation.
		final HttpSessionTransactionIdCache cache = new HttpSessionTransactionIdCache(BluecoatReverseProxyHelper.getInstance().getRemoteAddr(request), session);
		
		// A new helper is built for each call, so per-request state lives there; this method does
		// not change the negotiator's own fields.
		final TransactionIdNegotiatorHelper transactionIdNegotiatorHelper = new TransactionIdNegotiatorHelper.Builder().clientFingerprintEnabled(clientFingerprintEnabled)
	    .browserPOST(browserPOST).configuration(this.configuration)
	    .ecasValidationConfig(ecasValidationConfig)
	    .secureURL(secureURL).clientFingerprintHandler(cache).privateServiceTicketHandler(cache).transactionIdCache(cache).build();
		
		return transactionIdNegotiatorHelper.negotiateTransactionId(loginParameters);
	}

	/**
     * Restores the transient fields after deserialization.
     *
	 * @param in The object input stream.
	 * 
	 * @throws IOException If cannot read.
	 * @throws ClassNotFoundException If cannot read.
     */
	private void  readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  {
		// Must come first: it restores the configuration that the rebuild below reads.
		in.defaultReadObject();

		// Build the ECAS Validation Configuration
		this.ecasValidationConfig = new EcasValidationConfig.Builder(configuration).build();

		// Get the secure URL object.
		this.secureURL = SecureURLFactory.getSecureURL(this.ecasValidationConfig.getSecureURLConfig());
     }
}
