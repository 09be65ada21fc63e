package eu.zalsatro.digit.ecas.client.authentication;

import eu.zalsatro.digit.ecas.client.EcasUtil;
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

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.AccessController;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrincipalAuthenticator;
import weblogic.security.service.PrivilegedActions;
import weblogic.security.service.SecurityServiceManager;
import weblogic.security.services.Authentication;
import weblogic.servlet.internal.session.SessionInternal;
import weblogic.servlet.security.ServletAuthentication;

/**
 * @noinspection FieldAccessedSynchronizedAndUnsynchronized
 */
final public class WeblogicServletAuthentication
        implements EcasServletAuthentication, Serializable {

    /**
     * Logger shared by all instances. It is looked up once when the class is loaded.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(WeblogicServletAuthentication.class);
    /**
     * This is the key of the internal session attribute that ensureFormAuthBehaviour sets, with
     * WEBLOGIC_TRUE as its value.
     */
    private static final String HEY_WEBLOGIC_7_IT_IS_REALLY_A_FORM = "weblogic.formauth.immediate";
    private static final String WEBLOGIC_TRUE = "true";
    /**
     * These token types are passed to the identity asserter. When the login path is used instead,
     * the type is not passed on.
     */
    static final String TICKET_TOKEN_TYPE = "ECAS_TICKET";
    static final String SIGNATURE_TOKEN_TYPE = "ECAS_SIGNATURE";
    static final String TRANSACTION_TOKEN_TYPE = "ECAS_TRANSACTION";
    public static final String ECAS_TOKEN_TYPE = "eu.zalsatro.digit.ecas.client.j2ee.weblogic.identityToken";

    private boolean useIdentityAsserter;
    private final String weblogicVersion;

    /**
     * -1 means no mechanism has been resolved yet. The field moves off -1 only when a lookup in
     * getAbsoluteTargetURLForFormAuthentication succeeds, and nothing here ever sets it back.
     */
    private static final short INITIAL_VALUE = -1;
    private static final short NO_MECHANISM_FOUND = 0;
    private static final short SERVLET_AUTH_METHOD = 1;
    private static final short AUTH_FILTER_TARGET_URL = 2;
    private static final short J_TARGET_URL = 3;
    /* pay attention, shortcut evaluation! Also, evaluation is done in the precise order the flow below is spelled out:
    * first, we try by finding a specific ServletAuthentication method; then, we try with the AuthFilter
    * constant TARGET_URL; only then, "j_target_url", which is somewhat a final resort */
    private short formTargetUrlResolver = INITIAL_VALUE;

    /**
     * The static weblogic kernel ID to perform privileged actions with.
     */
    private static AuthenticatedSubject kernelID = (AuthenticatedSubject)
            AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());


    /**
     * Private Initializing constructor.
     */
    private WeblogicServletAuthentication() {
        // The version is used only in debug output.
        this.weblogicVersion = LocatorFactory.getInstance().getWebLogicVersion();
        // This is decided once, when the singleton is built. Every later authentication uses the
        // path chosen here, so adding or removing the asserter MBean afterwards has no effect.
        this.useIdentityAsserter = null != LocatorFactory.getInstance().getAuthenticationProviderMBeanLocator().getEcasIdentityAsserterMBean();
    }


    /**
     * This method lazily initializes a Singleton for this class.
     *
     * @return the instance
     */
    public static WeblogicServletAuthentication getInstance() {
        // Instance is a holder class, so the constructor runs on the first call here rather than
        // when this class loads. If the constructor throws, the holder's initialisation fails and
        // later calls fail with a linkage error.
        return Instance.instance;
    }


    /**
     * Authenticates a subject from a service ticket for a Servlet.
     *
     * @param ticket        The service ticket
     * @param targetService The target service URL
     * @param config        The ECAS WS validation configuration
     * @param request       the <code>HttpServletRequest</code><br> This should only be non-null if in a servlet
     *                      environment
     * @return an authenticated Subject
     * @throws LoginException if there was a problem authenticating the ticket
     */
    public Subject authenticate(final String ticket,
                                final String targetService,
                                final EcasValidationConfigIntf config,
                                final HttpServletRequest request)
            throws LoginException {

        if (LOG.isDebugEnabled()) {
            // the ticket is a credential and is therefore masked
            LOG.debug("authenticate(" + (null == ticket ? null : "***") + ", " + targetService + ", " + config + ", " + request
                    + ") for WebLogic " + this.weblogicVersion
                    + " using " + (this.useIdentityAsserter ? "IdentityAsserter" : "AuthenticationProvider"));
        }

        // The ticket is passed on only inside the callback handler. The token type selects how the
        // identity asserter treats it.
        return authenticate(TICKET_TOKEN_TYPE,
                new TicketCallbackHandler(ticket, targetService, config, request));
    }


    /**
     * Authenticates a subject from a signed user confirmation message for a Servlet.
     *
     * @param signedUserConfirmationMessage The signed user confirmation message
     * @param targetService                 The target service URL
     * @param config                        The ECAS WS validation configuration
     * @param request                       the <code>HttpServletRequest</code><br> This should only be non-null if in a servlet
     *                                      environment
     * @return an authenticated Subject
     * @throws LoginException if there was a problem authenticating the signed user confirmation message.
     */
    /* pay attention: this doesn't denote the only authentication mechanism supported! */
    public Subject authenticateSignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage,
                                                             final String targetService,
                                                             final EcasValidationConfigIntf config,
                                                             final HttpServletRequest request)
            throws LoginException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("authenticate(" + signedUserConfirmationMessage + ", " + targetService + ", " + config + ", " + request
                    + ") for WebLogic " + this.weblogicVersion
                    + " using " + (this.useIdentityAsserter ? "IdentityAsserter" : "AuthenticationProvider"));
        }

        return authenticate(SIGNATURE_TOKEN_TYPE,
                new SignedUserConfirmationMessageCallbackHandler(signedUserConfirmationMessage, targetService, config,
                        request));
    }


    /**
     * Authenticates a subject from a signed authenticated message for a Servlet.
     *
     * @param signedAuthenticatedMessage The signed authenticated message
     * @param targetService              The target service URL
     * @param config                     The ECAS WS validation configuration
     * @param request                    the <code>HttpServletRequest</code><br> This should only be non-null if in a servlet
     *                                   environment
     * @return an authenticated Subject
     * @throws LoginException if there was a problem authenticating the authenticated message.
     */
    /* pay attention: this doesn't denote the only authentication mechanism supported! */
    public Subject authenticateSignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage,
                                                          final String targetService,
                                                          final EcasValidationConfigIntf config,
                                                          final HttpServletRequest request)
            throws LoginException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("authenticate(" + signedAuthenticatedMessage + ", " + targetService + ", " + config + ", " + request
                    + ") for WebLogic " + this.weblogicVersion
                    + " using " + (this.useIdentityAsserter ? "IdentityAsserter" : "AuthenticationProvider"));
        }

        return authenticate(TRANSACTION_TOKEN_TYPE,
                new SignedAuthenticatedMessageCallbackHandler(signedAuthenticatedMessage, targetService, config,
                        request));
    }


    /**
     * Authenticates a subject from the specified credentials.
     *
     * @param tokenType       Denotes the type of auth credentials to authenticate with, i.e. ticket, signature or
     *                        transaction.
     * @param callbackHandler The call back handler used to handle callbacks from the underlying http interaction.
     * @return an authenticated subject
     * @throws LoginException if there was a problem authenticating
     */
    private Subject authenticate(final String tokenType,
                                 final EcasCallbackHandlerIntf callbackHandler)
            throws LoginException {

        Subject authenticatedSubject;

        // The identity asserter gets the callback handler itself as its token. The login path gets
        // it as a JAAS callback handler.
        if (this.useIdentityAsserter) {
            authenticatedSubject = assertIdentity(tokenType, callbackHandler);
        } else {
            // tokenType plays no part here. The configured authentication providers pull
            // credentials through the callback handler.
            authenticatedSubject = Authentication.login(callbackHandler);
        }

        // This must run before setReadOnly. A read-only Subject rejects changes to its principal
        // set with IllegalStateException.
        SubjectUtil.reorderPrincipalsInSubject(authenticatedSubject);

        // Callers get a Subject whose principals and credentials can no longer be added or
        // removed.
        authenticatedSubject.setReadOnly();

        return authenticatedSubject;
    }


    /**
     * Asserts the identity using the specified authentication token.
     *
     * @param type  the token type
     * @param token the authentication token
     * @return the asserted subject
     * @throws LoginException if there is an error asserting on the identity
     */
    private static Subject assertIdentity(final String type,
                                          final Object token)
            throws LoginException {

        // The kernel identity is what allows the principal authenticator for the default realm to
        // be fetched.
        final PrincipalAuthenticator authenticator =
                SecurityServiceManager.getPrincipalAuthenticator(
                        WeblogicServletAuthentication.kernelID,
                        SecurityServiceManager.getDefaultRealmName());

        // use the EcasIdentityAsserter to generate the principals
        final AuthenticatedSubject asserted = authenticator.assertIdentity(type, token);

        // Only the JAAS Subject is returned. The WebLogic AuthenticatedSubject wrapper is dropped.
        return asserted.getSubject();
    }


    /**
     * Impersonates the subject as the current <code>Subject</code> in this runtime thread.
     *
     * @param subject the subject to impersonate
     */
    public void impersonate(final Subject subject,
                            final HttpServletRequest request) {

        final String operationName = "impersonate";

        // impersonate the subject as the current thread Subject
        ServletAuthentication.runAs(subject, request);

        // only log the subject if INFO enabled
        if (LOG.isInfoEnabled()) {
            // The subject is rendered through displaySubject, which is the same format used
            // elsewhere.
            LOG.info(operationName + ": user successfully impersonated with subject:\n" +
                    "\"" + displaySubject(subject) + "\"");
        }
    }


    /**
     * This method is used to retrieve the target URL specified by the user in the request to the protected resource,
     * as stored by Weblogic in the session when using form-based login. A relative target is made absolute using the
     * request's scheme, server name and port.
     *
     * @param request the request
     * @return The target URL where the request was redirected to as a result of user not being authenticated, if using
     *         form-based login.
     * @throws ServletException any exception occurred along the way
     */
    public String getAbsoluteTargetURLForFormAuthentication(final HttpServletRequest request)
            throws ServletException {

        final String operationName = "getAbsoluteTargetURLForFormAuthentication";
        String target = null;
        // If the request is null, or no existing session is returned, the result is null and
        // nothing is cached.
        if (null != request) {
            final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
            if (null != session) {
                String targetResource = null;
                boolean initial = false;
                // Detection runs under the lock, so only one thread probes at a time. The field is
                // written only inside this block and never goes back to -1, so once a mechanism is
                // found later callers skip the probe.
                synchronized (this) {
                    if (INITIAL_VALUE == this.formTargetUrlResolver) {
                        initial = true;

                        Method getTargetURLForFormAuthentication = null;
                        try {
                            // The method is probed by reflection. That way the direct call in the
                            // switch below is reached only where the method is present in the
                            // running server.
                            getTargetURLForFormAuthentication = Class.forName("weblogic.servlet.security.ServletAuthentication").getMethod("getTargetURLForFormAuthentication", HttpSession.class);
                        } catch (NoSuchMethodException e) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug(operationName + ": ServletAuthentication.getTargetURLForFormAuthentication(session)" +
                                        " does NOT exist");
                            }
                        } catch (ClassNotFoundException e) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug(operationName + ": ServletAuthentication class NOT found");
                            }
                        }
                        if (null != getTargetURLForFormAuthentication) {
                            // good, the method exists and can be used
                            try {
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug(operationName + ": ServletAuthentication.getTargetURLForFormAuthentication(" +
                                            "session) exists and is being used");
                                }
                                // The method is static, so Method.invoke ignores the Class object
                                // passed as receiver. Any failure here leaves the field at -1 and
                                // is rethrown wrapped.
                                targetResource = (String) getTargetURLForFormAuthentication.invoke(Class.forName("weblogic.servlet.security.ServletAuthentication"), new Object[]{session});
                                if (LOG.isDebugEnabled() && null != targetResource) {
                                    LOG.debug(operationName + ": getTargetURLForFormAuthentication invocation returned: " +
                                            "\"" + targetResource + "\"");
                                }

                                // This is recorded even when the call returned null. The existence
                                // of the method decides the mechanism, not the value it returned.
                                this.formTargetUrlResolver = SERVLET_AUTH_METHOD;

                            } catch (Exception e) {
                                if (LOG.isErrorEnabled()) {
                                    LOG.error(operationName + ": unable to invoke getTargetURLForFormAuthentication method ", e);
                                }
                                throw new ServletException(e);
                            }
                        } else {
                            // too bad this doesn't really exist, lets try with AuthFilter.TARGET_URL
                            if (LOG.isDebugEnabled()) {
                                LOG.debug(operationName + ": ServletAuthentication.getTargetURLForFormAuthentication(session) " +
                                        "could NOT be found, trying other means");
                            }
                            // This is the fallback order: the method first, then
                            // "weblogic.formauth.targeturl", then "j_target_url". The first one
                            // that yields a value wins.
                            targetResource = (String) session.getAttribute("weblogic.formauth.targeturl");
                            if (null != targetResource) {
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug(operationName + ": session attribute corresponding to " +
                                            "weblogic.servlet.security.AuthFilter.TARGET_URL (" + "weblogic.formauth.targeturl" +
                                            ") found with value = " + "\"" + targetResource + "\"");
                                }
                                // An attribute-based mechanism is recorded only when its attribute
                                // was actually present. If both lookups return null, the field
                                // stays -1 and the next call probes again.
                                this.formTargetUrlResolver = AUTH_FILTER_TARGET_URL;
                            } else {
                                targetResource = (String) session.getAttribute("j_target_url");
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug(operationName + ": session attribute corresponding to" +
                                            " weblogic.servlet.security.AuthFilter.TARGET_URL (" + "weblogic.formauth.targeturl" +
                                            ") could NOT be found");
                                }
                                if (null != targetResource) {
                                    if (LOG.isDebugEnabled()) {
                                        LOG.debug(operationName + ": session attribute corresponding to \"j_target_url\"" +
                                                " found with value = " + "\"" + targetResource + "\"");
                                    }
                                    this.formTargetUrlResolver = J_TARGET_URL;
                                } else {
                                    if (LOG.isDebugEnabled()) {
                                        LOG.debug(operationName + ": session attribute corresponding to \"j_target_url\"" +
                                                " could NOT be found. Unable to determine a working mechanism");
                                    }
                                }
                            }
                        }
                    }
                }
                // A thread that did the detection already holds the value. Other threads read the
                // field after leaving the lock and use the cached mechanism.
                if (!initial) {
                    switch (this.formTargetUrlResolver) {
                        case SERVLET_AUTH_METHOD:
                            // that's easy
                            targetResource = ServletAuthentication.getTargetURLForFormAuthentication(session);
                            break;
                        case AUTH_FILTER_TARGET_URL:
                            targetResource = (String) session.getAttribute("weblogic.formauth.targeturl");
                            break;
                        case J_TARGET_URL:
                            targetResource = (String) session.getAttribute("j_target_url");
                            break;
                    }
                }
                // make the URL absolute if it looks relative
                if (null != targetResource) {
                    if (targetResource.startsWith("/")) {
                        StringBuffer url = EcasUtil.getRequestUrlWithoutPath(request, request
                                .getServerName());
                        url.append(targetResource);
                        target = url.toString();
                    } else {
                        // Anything without a leading slash is returned unchanged.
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
     * Re-sets the originally requested URL, minus service ticket or proxy ticket parameter, that is, without the single
     * sign-on parameter.
     *
     * @param requestedURLWithoutTicket the requested URL without the service ticket parameter
     */
    public void setAbsoluteTargetURLForFormAuthentication(final HttpServletRequest request,
                                                          final String requestedURLWithoutTicket)
            throws ServletException {

        // A null request, or a null session, writes nothing.
        if (null != request) {
            final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
            // SessionInternal is tested before the plain-session branch, so WebLogic sessions also
            // get the internal attribute.
            if (session instanceof SessionInternal) {
                // store the URL both as internal and as regular session attribute
                SessionInternal sessionInternal = (SessionInternal) session;
                // While the field is still -1, no case matches and nothing is stored. A mechanism
                // must first be resolved by getAbsoluteTargetURLForFormAuthentication.
                switch (this.formTargetUrlResolver) {
                    // The first two mechanisms write the same key.
                    case SERVLET_AUTH_METHOD:
                        // that's easy
                        sessionInternal.setInternalAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);
                        session.setAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);
                        break;
                    case AUTH_FILTER_TARGET_URL:
                        sessionInternal.setInternalAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);
                        session.setAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);
                        break;
                    case J_TARGET_URL:
                        sessionInternal.setInternalAttribute("j_target_url", requestedURLWithoutTicket);
                        session.setAttribute("j_target_url", requestedURLWithoutTicket);
                        break;
                }
            } else if (null != session) {
                // may be a Mock or Virtual session
                switch (this.formTargetUrlResolver) {
                    case SERVLET_AUTH_METHOD:
                        // that's easy
                        session.setAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);
                        break;
                    case AUTH_FILTER_TARGET_URL:
                        session.setAttribute("weblogic.formauth.targeturl", requestedURLWithoutTicket);
                        break;
                    case J_TARGET_URL:
                        session.setAttribute("j_target_url", requestedURLWithoutTicket);
                        break;
                }
            }
        }
    }


    /**
     * Ensures that the request goes to the Logon Form upon a CLIENT-CERT User NOT authenticated.
     *
     * @param object either the session or the request
     */
    public void ensureFormAuthBehaviour(final Object object) {
        // Any other object, including a request, is left untouched.
        if (object instanceof SessionInternal) {
            final SessionInternal sessionInternal = (SessionInternal) object;
            sessionInternal.setInternalAttribute(HEY_WEBLOGIC_7_IT_IS_REALLY_A_FORM, WEBLOGIC_TRUE);
        }
    }


    /**
     * Cleans up after authentication, removing special Weblogic cruft from the session, if necessary.
     *
     * @param object either the session or the request
     */
    public void cleanUpAfterAuthentication(final Object object) {
        // SessionInternal is checked first so that internal attributes are removed too. Any object
        // that is not a session, such as a request, is ignored.
        if (object instanceof SessionInternal) {
            final SessionInternal sessionInternal = (SessionInternal) object;
            // While the field is still -1, no case matches and nothing is removed.
            switch (this.formTargetUrlResolver) {
                case SERVLET_AUTH_METHOD:
                    sessionInternal.removeInternalAttribute("weblogic.formauth.targeturl");
                    ((HttpSession) sessionInternal).removeAttribute("weblogic.formauth.targeturl");
                    // Only this mechanism also clears "weblogic.formauth.targeturi".
                    sessionInternal.removeInternalAttribute("weblogic.formauth.targeturi");
                    ((HttpSession) sessionInternal).removeAttribute("weblogic.formauth.targeturi");
                    break;
                case AUTH_FILTER_TARGET_URL:
                    sessionInternal.removeInternalAttribute("weblogic.formauth.targeturl");
                    ((HttpSession) sessionInternal).removeAttribute("weblogic.formauth.targeturl");
                    break;
                case J_TARGET_URL:
                    sessionInternal.removeInternalAttribute("j_target_url");
                    ((HttpSession) sessionInternal).removeAttribute("j_target_url");
                    break;
            }
        } else if (object instanceof HttpSession) {
            final HttpSession session = (HttpSession) object;
            switch (this.formTargetUrlResolver) {
                case SERVLET_AUTH_METHOD:
                    session.removeAttribute("weblogic.formauth.targeturl");
                    session.removeAttribute("weblogic.formauth.targeturi");
                    break;
                case AUTH_FILTER_TARGET_URL:
                    session.removeAttribute("weblogic.formauth.targeturl");
                    break;
                case J_TARGET_URL:
                    session.removeAttribute("j_target_url");
                    break;
            }
        }
    }


    /**
     * Utility method which provides a <code>String</code> representation of this subject.
     *
     * @param subj the subject to display
     * @return the string presentation of this subject
     */
    public String displaySubject(final Subject subj) {
        // The formatting is delegated to SubjectUtil so that log output matches other uses.
        return SubjectUtil.toString(subj);
    }


    /**
     * readResolve() will be called after deserialization. Serialized instances of this class should not carry any
     * useful external state when serialized, so we ignore the serialized form and return the singleton. This approach
     * also ensures that the singleton is serializable.
     *
     * @return the deserialized object
     * @throws java.io.ObjectStreamException any exception occurred along the way
     */
    private Object readResolve()
            throws ObjectStreamException {
        // The stream's copies of useIdentityAsserter and formTargetUrlResolver are discarded in
        // favour of the live singleton's values.
        return getInstance();
    }


    /**
     * The private static singleton class responsible for initializing the singleton instance.
     */
    private static class Instance {
        /**
         * This is created on first access to Instance, and the JVM guarantees that class
         * initialisation happens only once.
         */
        private static final WeblogicServletAuthentication instance = new WeblogicServletAuthentication();
    }


}
