package eu.zalsatro.digit.ecas.client.authentication;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.j2ee.weblogic.LocatorFactory;
import eu.zalsatro.digit.ecas.client.jaas.EcasCallbackHandlerIntf;
import eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.SubjectUtil;
import eu.zalsatro.digit.ecas.client.jaas.TicketCallbackHandler;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.io.Serializable;
import java.security.AccessController;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;
import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.internal.session.SessionConfigManager;
import weblogic.servlet.internal.session.SessionContext;
import weblogic.servlet.internal.session.SessionInternal;
import weblogic.servlet.security.ServletAuthentication;

/**
 * Shared WebLogic logic. The three public authenticate methods differ only in the token type and
 * callback handler passed to the subclass's identity assertion. Session and form-login handling is
 * common to both subclasses.
 */
public abstract class AbstractWeblogic9ServletAuthentication implements EcasServletAuthentication, Serializable {
    private static final long serialVersionUID = 5846813116850968517L;

    /**
     * Kernel identity, obtained once at class load through a privileged action and available to
     * subclasses that call WebLogic security services needing it.
     */
    protected static final AuthenticatedSubject KERNEL_ID = (AuthenticatedSubject) AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());
    private static final Logger LOG = ClientFactory.getInstance().getLogger(AbstractWeblogic9ServletAuthentication.class);

    /**
     * Token types handed to the identity assertion. Each must match a type the configured asserter
     * accepts, or assertion fails.
     */
    static final String TICKET_TOKEN_TYPE = "ECAS_TICKET";
    /**
     * Token type to support client signature.
     */
    static final String SIGNATURE_TOKEN_TYPE = "ECAS_SIGNATURE";
    static final String TRANSACTION_TOKEN_TYPE = "ECAS_TRANSACTION";

    /**
     * Resolved once at construction and used only in debug messages.
     */
    private final String weblogicVersion;

    protected AbstractWeblogic9ServletAuthentication() {
        this.weblogicVersion = LocatorFactory.getInstance().getWebLogicVersion();
    }

    /**
     * Authenticate using the callback handler containing an ECAS token.
     *
     * @param ticket        the ECAS Ticket used to authenticate
     * @param requestedUrl  the requested url to validate against
     * @param config        the ECAS validation config
     * @param request       the current servlet request
     * @return Subject the authenticated subject
     */
    public Subject authenticate(String ticket, String requestedUrl, EcasValidationConfigIntf config, HttpServletRequest request) throws LoginException {
        // The ticket is logged as "***" so its value never reaches the log. A null ticket is
        // logged as null.
        if (LOG.isDebugEnabled()) {
            LOG.debug("authenticate(" + (null != ticket ? "***" : null) + ", " + requestedUrl + ", " + config + ", " + request +
                    ") for WebLogic " + weblogicVersion + " using IdentityAsserterV2");
        }

        return authenticate(TICKET_TOKEN_TYPE, new TicketCallbackHandler(ticket, requestedUrl, config, request));
    }

    /**
     * Authenticate using the callback handler containing a client signed user confirmation message.
     *
     * @param signedUserConfirmationMessage  the client signed user confirmation message
     * @param requestedUrl                   the requested url to validate against
     * @param config                         the ECAS validation config
     * @param request                        the current servlet request
     * @return Subject the authenticated subject
     */
    public Subject authenticateSignedUserConfirmationMessage(UserConfirmationMessage signedUserConfirmationMessage, String requestedUrl, EcasValidationConfigIntf config, HttpServletRequest request) throws LoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("authenticate(" + signedUserConfirmationMessage + ", " + requestedUrl + ", " + config + ", " + request +
                    ") for WebLogic " + weblogicVersion + " using IdentityAsserterV2");
        }

        return authenticate(SIGNATURE_TOKEN_TYPE, new SignedUserConfirmationMessageCallbackHandler(signedUserConfirmationMessage, requestedUrl, config, request));
    }

    /**
     * Authenticate using the callback handler containing a client signed authenticated message.
     *
     * @param signedAuthenticatedMessage    the client signed authenticated message
     * @param requestedUrl                  the requested url to validate against
     * @param config                        the ECAS validation config
     * @param request                       the current servlet request
     * @return Subject the authenticated subject
     */
    public Subject authenticateSignedAuthenticatedMessage(AuthenticatedMessage signedAuthenticatedMessage, String requestedUrl, EcasValidationConfigIntf config, HttpServletRequest request) throws LoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("authenticate(" + signedAuthenticatedMessage + ", " + requestedUrl + ", " + config + ", " + request +
                    ") for WebLogic " + weblogicVersion + " using IdentityAsserterV2");
        }

        return authenticate(TRANSACTION_TOKEN_TYPE, new SignedAuthenticatedMessageCallbackHandler(signedAuthenticatedMessage, requestedUrl, config, request));
    }

    /**
     * Asserts the identity in WebLogic for the given token type and callback handler.
     */
    protected abstract Subject authenticate(String tokenType, EcasCallbackHandlerIntf irreplacableCallbackHandler) throws LoginException;

    /**
     * Impersonate a user based on servlet Authentication.
     * In the stateless case, the session cookie is removed and the session is expired.
     *
     * @param subject The authenticated subject of the user
     * @param request The http servlet request.
     */
    public void impersonate(Subject subject, HttpServletRequest request) {
        final String operationName = "impersonate";

        // The subject is bound to the request before any stateless handling, so impersonation
        // applies even when the session is discarded afterwards.
        ServletAuthentication.runAs(subject, request);
        if (LOG.isInfoEnabled()) {
            LOG.info(operationName + ": user successfully impersonated with subject:\n\"" + displaySubject(subject) + "\"");
        }

        // In the stateless case the session cookie is removed and any existing session is expired,
        // so no login state is kept past this request.
        if (isStateless(request)) {
            // Request wrappers are unwrapped first. Only WebLogic's own request implementation
            // exposes the session configuration and the response used below.
            final ServletRequest originalRequest = EcasUtil.getOriginalRequest(request);
            if (!(originalRequest instanceof ServletRequestImpl)) {
                throw new IllegalStateException("Current HttpServletRequest cannot be cast to weblogic.servlet.internal.ServletRequestImpl: " + request);
            }

            final ServletRequestImpl servletRequest = (ServletRequestImpl) originalRequest;
            final WebAppServletContext context = servletRequest.getContext();
            final SessionContext sessionContext = context.getSessionContext();
            final SessionConfigManager sessionConfigManager = sessionContext.getConfigMgr();
            // If session cookies or tracking are disabled there is no session cookie to remove, so
            // the method returns with the user impersonated and the session untouched.
            if (!sessionConfigManager.isSessionCookiesEnabled() || !sessionConfigManager.isSessionTrackingEnabled()) {
                return;
            }

            servletRequest.getResponse().removeCookie(sessionConfigManager.getCookieName(), sessionConfigManager.getCookiePath());
            // getSession(false) never creates a session here; with none present only the cookie
            // removal applies.
            final HttpSession session = servletRequest.getSession(false);
            if (null != session) {
                session.setMaxInactiveInterval(0);
            }
        }
    }

    protected boolean isStateless(HttpServletRequest request) {
        // A null request counts as stateless. Otherwise only an attribute equal to Boolean.TRUE
        // does, so a String "true" does not.
        return null == request || Boolean.TRUE.equals(request.getAttribute(RequestConstant.STATELESS.getName()));
    }

    /**
     * Returns null when the request is null, there is no existing session, the session is not a
     * WebLogic SessionInternal, or no target is stored.
     */
    public String getAbsoluteTargetURLForFormAuthentication(HttpServletRequest request) throws ServletException {
        final String operationName = "getAbsoluteTargetURLForFormAuthentication";
        String target = null;
        if (null != request) {

            // Get the existing session, if any
            final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
            if (session instanceof SessionInternal) {
                // Get the relative target URL for form authentication
                final String targetResource = ServletAuthentication.getTargetURLForFormAuthentication(session);
                if (null != targetResource) {
                    // A relative target such as "/app/page" is prefixed with the request URL up to
                    // its path, built with the request's server name. Any other value is returned
                    // as stored.
                    if (targetResource.startsWith("/")) {
                        final StringBuffer url = EcasUtil.getRequestUrlWithoutPath(request, request.getServerName());
                        url.append(targetResource);
                        target = url.toString();
                    } else {
                        target = targetResource;
                    }
                }
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(operationName + ": returns \"" + target + "\"");
        }

        return target;
    }

    /**
     * Stores the target both as a WebLogic internal attribute and as a regular attribute.
     * Non-WebLogic sessions get only the regular one. Without a session or a request nothing is
     * stored.
     */
    public void setAbsoluteTargetURLForFormAuthentication(HttpServletRequest request, String requestedURLWithoutTicket) throws ServletException {
        if (null != request) {
            // Get the existing session, if any
            final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
            if (session instanceof SessionInternal) {
                // Set both the internal attribute and the regular attribute
                final SessionInternal sessionInternal = (SessionInternal) session;
                sessionInternal.setInternalAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);

                session.setAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);
            } else {
                if(null != session) {
                    session.setAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);
                }
            }
        }
    }

    /**
     * Deliberately a no-op on WebLogic.
     */
    public void ensureFormAuthBehaviour(final Object session) {
        // nothing to do for WebLogic
    }

    /**
     * Removes both copies written by setAbsoluteTargetURLForFormAuthentication. Any other object,
     * including null, is ignored.
     */
    public void cleanUpAfterAuthentication(final Object session) {
        // Clean up and remove the form target URL attribute
        if (session instanceof SessionInternal) {
            SessionInternal sessionInternal = (SessionInternal) session;
            sessionInternal.removeInternalAttribute("weblogic.formauth.targeturl");
            ((HttpSession) sessionInternal).removeAttribute("weblogic.formauth.targeturl");
        } else if (session instanceof HttpSession) {
            HttpSession httpSession = (HttpSession) session;
            httpSession.removeAttribute("weblogic.formauth.targeturl");
        }
    }

    public String displaySubject(final Subject subj) {
        return SubjectUtil.toString(subj);
    }
}
