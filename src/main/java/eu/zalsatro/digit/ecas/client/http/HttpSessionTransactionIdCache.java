package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.constants.SessionConstant;

import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * This class provides a mean for {@link HttpRedirector} implementations
 * to add an ECAS client source IP address into Login exchange
 * transaction caching data.
 * 
 * @see HttpSession
 */
public final class HttpSessionTransactionIdCache extends AbstractHttpSessionAccessor implements ClientFingerprintHandler, PrivateServiceTicketHandler, TransactionIdCache {
    
            
	/**
	 * The fingerprint work is delegated, and the session's clear-text secret is also recorded in
	 * the transaction.
	 */
	private final HttpSessionClientFingerprintHandler clientFingerprintHandler;

	/**
	 * The builder collects the address, fingerprint, response id and ticket across several calls.
	 * setTransactionId stores only a snapshot, so anything set afterwards is not saved until it is
	 * called again.
	 */
	private final LoginRequestTransaction.Builder builder = new LoginRequestTransaction.Builder();

    /**
     * Builds an ip-address-handler for the specified
     * <code>HttpSession</code>.
     * 
	 * @param realRemoteAddr
	 *            The true ECAS client IP address.
     * @param session
     *            The session from which the client fingerprint is retrieved.
     * @throws IllegalArgumentException
     *             to signal a null <code>session</code>.
     */
    public HttpSessionTransactionIdCache(final String realRemoteAddr, final HttpSession session) {
    	super(session);
    	this.builder.userIpAddress(realRemoteAddr);
    	this.clientFingerprintHandler = new HttpSessionClientFingerprintHandler(session);
    }

    public List generateClientFingerprintParameters() {
        final List parameterList = this.clientFingerprintHandler.generateClientFingerprintParameters();
        // Read after the delegate call, which ensures the attribute exists.
        final String clearTextStr = (String) getSession().getAttribute(SessionConstant.CLIENT_FINGERPRINT.toString());
        this.builder.clientFingerprint(clearTextStr);
        return parameterList;
    }

	private LoginRequestTransaction getLoginRequestTransaction() {
		return (LoginRequestTransaction) getSession().getAttribute(SessionConstant.LOGIN_REQUEST_TRANSACTION.toString());
	}
	
	/**
	 * The loginParameters argument is not used. The id comes from the transaction stored in the
	 * session, or null if none has been stored yet.
	 */
	public String getTransactionId(final LoginParameters loginParameters) {
		final LoginRequestTransaction loginRequestTransaction = getLoginRequestTransaction();
		if (null != loginRequestTransaction) {
			return loginRequestTransaction.getLoginRequestId();
		} else {
			return null;
		}
	}
	
	/**
	 * Null values are skipped, so earlier builder values are kept.
	 */
	public void handle(final String loginResponseId, final String privateServiceTicket) {
		if (null != loginResponseId) {
			this.builder.loginResponseId(loginResponseId);
		}
		if (null != privateServiceTicket) {
			this.builder.ticket(privateServiceTicket);
		}
	}
	
	public void setTransactionId(final LoginParameters loginParameters, final String loginRequestId) {
		this.builder.loginRequestId(loginRequestId);
		// loginParameters must contain a Service parameter, otherwise the next line fails.
		final LoginParameter.Service serviceParameter = (LoginParameter.Service) loginParameters.get(LoginParameter.Service.class);
		this.builder.service(serviceParameter.getService());		
        getSession().setAttribute(SessionConstant.LOGIN_REQUEST_TRANSACTION.toString(), this.builder.build());				
	}
}
