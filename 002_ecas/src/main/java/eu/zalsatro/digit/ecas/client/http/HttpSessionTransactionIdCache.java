/*
 * Caches a login request transaction in the HTTP session so that later login redirects in the same
 * session reuse its transaction identifier. A per-instance builder collects data across calls. The
 * constructor seeds the user IP, generateClientFingerprintParameters adds the clear-text
 * fingerprint, and handle adds the response id and private service ticket. setTransactionId then
 * adds the request id and login parameters, builds the transaction and stores it under the session
 * attribute that getTransactionId reads. Values given to the builder only reach the session if
 * they arrive before setTransactionId is called.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HttpSessionTransactionIdCache. Stores the login request transaction in the HTTP session and reuses
 * its transaction identifier for the same HTTP session.
 */
public final class HttpSessionTransactionIdCache extends AbstractHttpSessionAccessor
        implements ClientFingerprintHandler, PrivateServiceTicketHandler, TransactionIdCache {

    /**
     * Only used for debug output when a cached transaction is reused for different login
     * parameters.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(
            HttpSessionTransactionIdCache.class);

    /**
     * Accumulates transaction fields over this instance's lifetime; only what build() produces in
     * setTransactionId is put into the session.
     */
    private final LoginRequestTransaction.Builder builder = new LoginRequestTransaction.Builder();

    private final HttpSessionClientFingerprintHandler clientFingerprintHandler;

    /**
     * Instantiates a new HTTP session transaction id cache.
     *
     * @param realRemoteAddr the real remote addr
     * @param request the request
     */
    public HttpSessionTransactionIdCache(final String realRemoteAddr, final HttpServletRequest request) {
        super(request);
        // Default user address; buildLoginParameters overrides it when the login parameters carry
        // a UserAddressParameter.
        builder.userIpAddress(realRemoteAddr);

        this.clientFingerprintHandler = new HttpSessionClientFingerprintHandler(request);
    }

    public List generateClientFingerprintParameters() {
        final HttpSession currentSession = getSession();
        final List parameterList;
        final String clearTextStr;
        // Holding the session lock makes generating the fingerprint and reading its clear-text
        // session attribute a single step for any other code that locks the same session object.
        synchronized (currentSession) {
            parameterList = this.clientFingerprintHandler.generateClientFingerprintParameters();
            clearTextStr = (String) currentSession.getAttribute(SessionConstant.CLIENT_FINGERPRINT
                    .toString());
        }
        // Copied outside the lock; it reaches the stored transaction only if setTransactionId runs
        // afterwards.
        builder.clientFingerprint(clearTextStr);
        return parameterList;
    }

    private LoginRequestTransaction getLoginRequestTransaction(final HttpSession currentSession) {
        return (LoginRequestTransaction) currentSession
                .getAttribute(SessionConstant.LOGIN_REQUEST_TRANSACTION.toString());
    }

    public String getTransactionId(final LoginParameters loginParameters) {
        if (null == loginParameters) {
            throw new IllegalArgumentException("loginParameters cannot be null");
        }
        final HttpSession currentSession = getSession();
        final LoginRequestTransaction loginRequestTransaction = getLoginRequestTransaction(currentSession);

        if (null != loginRequestTransaction) {
            final String loginRequestId = loginRequestTransaction.getLoginRequestId();

            if (LOG.isDebugEnabled()) {
                if (!matches(loginRequestTransaction, loginParameters)) {
                    LOG.debug("Reusing cached loginRequestId: \"" + TicketAnonymizer.anonymize(loginRequestId)
                            + "\" which does not match new " + loginParameters + " vs cached "
                            + loginRequestTransaction);
                }
            }
            return loginRequestId;
        } else {
            // Null tells the caller that nothing is cached yet for this session.
            return null;
        }
    }

    public void handle(final String loginResponseId, final String privateServiceTicket) {
        // A null argument leaves any earlier value in the builder unchanged.
        if (null != loginResponseId) {
            this.builder.loginResponseId(loginResponseId);
        }
        if (null != privateServiceTicket) {
            this.builder.ticket(privateServiceTicket);
        }
    }

    private boolean matches(final LoginRequestTransaction loginRequestTransaction,
            final LoginParameters loginParameters) {
        final String service;
        final LoginParameter.Service serviceParameter = (LoginParameter.Service) loginParameters
                .get(LoginParameter.Service.class);

        if (null != serviceParameter) {
            service = serviceParameter.getService();
        } else {
            service = null;
        }

        // Matches only when both the service and the user address are present and equal the cached
        // ones; a missing parameter counts as a mismatch.
        if (null != service && loginRequestTransaction.getService().equals(service)) {
            final String userAddress;
            final LoginParameter.UserAddressParameter userAddressParameter = (LoginParameter.UserAddressParameter) loginParameters
                    .get(LoginParameter.UserAddressParameter.class);

            if (null != userAddressParameter) {
                userAddress = userAddressParameter.getUserAddress();
            } else {
                userAddress = null;
            }

            if (null != userAddress && loginRequestTransaction.getUserIpAddress().equals(userAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the service and user address from the parameters into the builder when present;
     * absent parameters keep whatever the builder already holds.
     */
    private LoginRequestTransaction.Builder buildLoginParameters(
            LoginRequestTransaction.Builder builder, final LoginParameters loginParameters) {
        final LoginParameter.Service serviceParameter = (LoginParameter.Service) loginParameters
                .get(LoginParameter.Service.class);
        if (null != serviceParameter) {
            builder.service(serviceParameter.getService());
        }

        final LoginParameter.UserAddressParameter userAddressParameter = (LoginParameter.UserAddressParameter) loginParameters
                .get(LoginParameter.UserAddressParameter.class);
        if (null != userAddressParameter) {
            builder.userIpAddress(userAddressParameter.getUserAddress());
        }
        return builder;
    }

    /**
     * loginParameters must not be null, since buildLoginParameters reads from it directly. Storing
     * the built transaction replaces any earlier one in the session.
     */
    public void setTransactionId(final LoginParameters loginParameters, final String loginRequestId) {
        builder.loginRequestId(loginRequestId);
        buildLoginParameters(builder, loginParameters);

        final LoginRequestTransaction loginRequestTransaction = builder.build();

        final HttpSession currentSession = getSession();
        currentSession.setAttribute(SessionConstant.LOGIN_REQUEST_TRANSACTION.toString(),
                loginRequestTransaction);
    }
}
