/*
 * Holds the details of one login transaction (request and response ids, service, ticket, client
 * address and an optional fingerprint) and stores it in the HTTP session under a single attribute
 * key. The static get, getAndRemove and remove methods only look at an existing session and never
 * create one; when there is no session they return null or do nothing. Retrieval compares the
 * stored client address with the address resolved for the current request and logs the result, but
 * returns the transaction either way. Instances are built through a package-private builder that
 * rejects a missing request id, service or address.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.reverseproxy.BluecoatReverseProxyHelper;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stores all details of a login transaction.
 *
 */
public final class LoginRequestTransaction implements Serializable {
    private static final long serialVersionUID = 2484706446810577729L;
    /**
     * Shared by the static lookup methods and used only for the address-match logging.
     */
    private static final Logger LOG =
            LoggerFactory.getInstance().getLogger(LoginRequestTransaction.class);

    /**
     * May be null, because validate does not check it, and toString only reports whether it is
     * set.
     */
    private final String clientFingerprint;
    private final String loginRequestId;
    private final String loginResponseId;
    private final String service;
    private final String ticket;
    private final String userIpAddress;

    /**
     * @param request HTTP request
     * @return LoginRequestTransaction
     */
    public static LoginRequestTransaction get(final HttpServletRequest request) {
        return internalGet(request, false);
    }

    /**
     * Retrieves the LoginRequestTransaction from the session and removes it.
     *
     * @param request HTTP request
     * @return LoginRequestTransaction
     */
    public static LoginRequestTransaction getAndRemove(final HttpServletRequest request) {
        return internalGet(request, true);
    }

    /**
     * Reads the session attribute and, when remove is true, clears it in the same step. A missing
     * session or a missing attribute yields null.
     */
    private static LoginRequestTransaction internalGet(final HttpServletRequest request, final boolean remove) {
        LoginRequestTransaction loginRequestTransaction = null;

        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
        if (null != session) {
            if (remove) {
                // Locking on the session makes the read and the removal one step against other
                // code that also synchronizes on this session object, so two such callers cannot
                // both take the same transaction.
                synchronized (session) {
                    loginRequestTransaction = (LoginRequestTransaction)
                            session.getAttribute(SessionConstant.LOGIN_REQUEST_TRANSACTION.toString());
                    // Clear the LoginRequestTransaction
                    if (null != loginRequestTransaction) {
                        session.removeAttribute(SessionConstant.LOGIN_REQUEST_TRANSACTION.toString());
                    }
                }
            } else {
                loginRequestTransaction = (LoginRequestTransaction)
                        session.getAttribute(SessionConstant.LOGIN_REQUEST_TRANSACTION.toString());
            }
            if (null != loginRequestTransaction) {
                // Log whether the IP address of the user matches the one of the transaction
                final boolean isDebugEnabled = LOG.isDebugEnabled();
                // When debug is enabled, warn is treated as enabled without asking the logger. For
                // example, with debug off and warn on, the address check below still runs.
                final boolean isWarnEnabled = isDebugEnabled || LOG.isWarnEnabled();

                if (isDebugEnabled || isWarnEnabled) {
                    final String loginRequestTransactionIpAddress = loginRequestTransaction.getUserIpAddress();
                    final String requestIpAddress = BluecoatReverseProxyHelper.getInstance().getRemoteAddr(request);

                    // The stored address is never null because validate rejects a null one, so
                    // this equals call cannot fail on it. A mismatch is only logged as a warning,
                    // and the transaction is still returned.
                    if (!loginRequestTransactionIpAddress.equals(requestIpAddress)) {
                        LOG.warn("Retrieved invalid transaction from session: "
                                + loginRequestTransaction
                                + " user remote IP address does not match: \""
                                + requestIpAddress + "\"");
                    } else if (isDebugEnabled) {
                        LOG.debug("Retrieved valid transaction from session: " + loginRequestTransaction);
                    }
                }
            }
        }
        return loginRequestTransaction;
    }

    /**
     * Removes the attribute without locking or logging, and does nothing when no session exists.
     */
    public static void remove(final HttpServletRequest request) {
        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
        if (null != session) {
            session.removeAttribute(SessionConstant.LOGIN_REQUEST_TRANSACTION.toString());
        }
    }

    // Prevent construction directly. Use Builder instead
    private LoginRequestTransaction(final Builder builder) {
        clientFingerprint = builder.clientFingerprint;
        loginRequestId = builder.loginRequestId;
        loginResponseId = builder.loginResponseId;
        service = builder.service;  // cannot be null.
        ticket = builder.ticket; // Not part of validation
        userIpAddress = builder.userIpAddress; // cannot be null.
    }

    public String getClientFingerprint() {
        return clientFingerprint;
    }

    public String getLoginRequestId() {
        return loginRequestId;
    }

    public String getLoginResponseId() {
        return loginResponseId;
    }

    public String getService() {
        return service;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUserIpAddress() {
        return userIpAddress;
    }

    @Override
    public String toString() {
        // The fingerprint appears only as true or false, and the two ids and the ticket go through
        // TicketAnonymizer, while service and address are printed unchanged. A transaction built
        // with only the required fields shows clientFingerprint='false'.
        return "LoginRequestTransaction{" +
                "clientFingerprint='" + (null != clientFingerprint ? "true" : "false") + '\'' +
                ", loginRequestId='" + TicketAnonymizer.anonymize(loginRequestId) + '\'' +
                ", loginResponseId='" + TicketAnonymizer.anonymize(loginResponseId) + '\'' +
                ", service='" + service + '\'' +
                ", ticket='" + TicketAnonymizer.anonymize(ticket) + '\'' +
                ", userIpAddress='" + userIpAddress + '\'' +
                '}';
    }

    /**
     * Package-private, so transactions can only be created from inside this package. Every setter
     * returns the builder for chaining, and a later call overwrites an earlier value.
     */
    static final class Builder {
        private String clientFingerprint;
        private String loginRequestId;
        private String loginResponseId;
        private String service;
        private String ticket;
        private String userIpAddress;

        LoginRequestTransaction build() {
            // Validation runs before construction, so an invalid builder never produces an
            // instance.
            validate();
            return new LoginRequestTransaction(this);
        }

        Builder clientFingerprint(final String clientFingerprint) {
            this.clientFingerprint = clientFingerprint;
            return this;
        }

        Builder loginRequestId(final String loginRequestId) {
            this.loginRequestId = loginRequestId;
            return this;
        }

        Builder loginResponseId(final String loginResponseId) {
            this.loginResponseId = loginResponseId;
            return this;
        }

        Builder service(final String service) {
            this.service = service;
            return this;
        }

        Builder ticket(final String ticket) {
            this.ticket = ticket;
            return this;
        }

        Builder userIpAddress(final String userIpAddress) {
            this.userIpAddress = userIpAddress;
            return this;
        }

        /**
         * Quick check of input variables
         */
        private void validate() {
            if (null == loginRequestId) {
                throw new IllegalArgumentException("loginRequestId cannot be null");
            }
            if (null == service) {
                throw new IllegalArgumentException("service cannot be null");
            }
            if (null == userIpAddress) {
                throw new IllegalArgumentException("userIpAddress cannot be null");
            }
        }
    }
}
