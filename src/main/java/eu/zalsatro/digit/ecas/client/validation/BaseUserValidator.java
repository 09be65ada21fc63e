/*
 * Validates CAS service tickets, authentication successes and signed or verified messages by
 * delegating to a UserValidatorHelper, then records the result in the HTTP session. For a ticket
 * with a request, it first gathers the real remote address, the login transaction's fingerprint
 * and stored service, and a hash of the session id. It then passes a per-call ASCH callback, which
 * rejects unacceptable strengths and fills in the PGT id from the servlet context's PGT cache.
 * Unless the request is stateless, storeEnhancedUserInRenewedSession renews the session and writes
 * the user, a strength-to-user map and any PGT IOU and id. A request is stateless when it is null
 * or carries the STATELESS attribute set to true.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.http.LoginRequestTransaction;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.HttpSessionHandlerAdapter;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.SessionCreationLoginException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.proxy.LocalPgtExpiredException;
import eu.zalsatro.digit.ecas.client.proxy.ProxyGrantingTicketCacheIntf;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.client.reverseproxy.BluecoatReverseProxyHelper;
import eu.zalsatro.digit.ecas.client.service.ServiceMatcher;
import eu.zalsatro.digit.ecas.client.service.StrictNormalizingServiceMatcher;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedUserConfirmationMessage;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base class for UserValidator implementations.
 * 
 */
public abstract class BaseUserValidator implements UserValidator {

    /**
     * Used only for debug and warning output; no check here fails because of a logged mismatch.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(BaseUserValidator.class);

    /**
     * Does the actual validation for every path here and holds the validation config; hashCode
     * also depends on it alone.
     */
    private final UserValidatorHelper userValidatorHelper;

    /**
     * Compares the login transaction's service with the target service, only to decide whether to
     * log a warning.
     */
    private final ServiceMatcher serviceMatcher;

    protected BaseUserValidator(final EcasValidationConfigIntf ecasValidationConfig) {
        this.userValidatorHelper = new UserValidatorHelper(ecasValidationConfig);
        this.serviceMatcher = new StrictNormalizingServiceMatcher();
    }

    /**
     * Passes modifyRequest as true, so the validated user is also stored in the session unless the
     * request is stateless.
     */
    public final ValidatedUser validate(final String ticket, final String targetService, final HttpServletRequest request) throws FailedTicketValidationException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException, UnexpectedLoginException, LocalPgtExpiredException, SessionCreationLoginException {
        return validate(ticket, targetService, request, true);
    }

    /**
     * With no request, there is no fingerprint, no session hash, no ASCH callback and no session
     * storage; the helper validates the ticket directly.
     */
    public final ValidatedUser validate(final String ticket, final String targetService) throws FailedTicketValidationException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException, UnexpectedLoginException {
        return this.userValidatorHelper.validate(ticket, targetService);
    }

    /**
     * Gathers request-derived inputs, then hands them to internalValidate. When modifyRequest is
     * false, internalValidate gets a null request, so no PGT cache lookup and no session storage
     * happen. The session id hash is still computed, which can create a session.
     */
    protected ValidatedUser validate(final String ticket, String targetService, final HttpServletRequest request, final boolean modifyRequest) throws FailedTicketValidationException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException, UnexpectedLoginException, LocalPgtExpiredException, SessionCreationLoginException {
        String realRemoteAddr = null;
        String clientFingerprint = null;
        String sessionIdHash = null;

        if (null != request) {
            realRemoteAddr = BluecoatReverseProxyHelper.getInstance().getRemoteAddr(request);
            // Yields null when the request has no login transaction; then the fingerprint stays
            // null and targetService is used as passed.
            final LoginRequestTransaction loginRequestTransaction = LoginRequestTransaction.getAndRemove(request);
            if (null != loginRequestTransaction) {
                clientFingerprint = loginRequestTransaction.getClientFingerprint();

                final String storedService = loginRequestTransaction.getService();
                // The matcher runs only when warnings are enabled. A mismatch is only logged and
                // never stops validation.
                if (LOG.isWarnEnabled() && !this.serviceMatcher.matches(storedService, targetService)) {
                    LOG.warn(new StringBuffer().append("Possible service mismatch at validation: service in login transaction=\"").append(storedService).append("\" vs service from current request=\"").append(targetService).append("\"").toString());
                }
                // The stored service replaces the caller's target service only when the
                // transaction also holds a ticket.
                if (null != loginRequestTransaction.getTicket()) {
                    // validate against the service stored with the login transaction
                    targetService = storedService;
                }

                // An IP address mismatch is only logged; it is checked only when the transaction
                // recorded an address.
                if ((null != loginRequestTransaction.getUserIpAddress()) && LOG.isWarnEnabled() && !loginRequestTransaction.getUserIpAddress().equals(realRemoteAddr)) {
                    LOG.warn(new StringBuffer().append("End user IP address mismatch at validation: IP address in login transaction=\"").append(loginRequestTransaction.getUserIpAddress()).append("\" vs IP address from current request=\"").append(realRemoteAddr).append("\"").toString());
                }
            }

            // Null for stateless requests; otherwise the session is fetched or created here,
            // before validation runs.
            sessionIdHash = getSessionIdHash(request);
        }

        // Fingerprint checking is on exactly when the login transaction supplied a fingerprint.
        final boolean clientFingerprintEnabled = null != clientFingerprint;

        // The helper's result must be a DetailedValidatedUser, or this cast throws
        // ClassCastException; the caller receives it wrapped in a ValidatedUserView.
        return new ValidatedUserView(
                (DetailedValidatedUser) this.internalValidate(ticket, targetService, realRemoteAddr, clientFingerprintEnabled, clientFingerprint, sessionIdHash, modifyRequest ? request : null));
    }

    /**
     * Variant without a request: it returns the helper's result without touching any session.
     */
    protected ValidatedUser validateSignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage, final String targetService) throws InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException, InvalidLoginDateException, UnexpectedLoginException {
        return this.userValidatorHelper.validateSignedUserConfirmationMessage(signedUserConfirmationMessage, targetService);
    }

    /**
     * Validates through the helper, then renews the session and stores the user there unless the
     * request is stateless.
     */
    public final ValidatedUser validateSignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage, final String targetService, final HttpServletRequest request) throws InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException, InvalidLoginDateException, UnexpectedLoginException, LocalPgtExpiredException, SessionCreationLoginException {

        final ValidatedUser validatedUser = this.userValidatorHelper.validateSignedUserConfirmationMessage(signedUserConfirmationMessage, targetService);

        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Variant without a request: it returns the helper's result without touching any session.
     */
    protected ValidatedUser validateSignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage, final String targetService) throws InvalidSignatureException, InvalidStrengthException, InvalidProxyException, ExtraGroupHandlingException, InvalidLoginDateException, UnexpectedLoginException {

        return this.userValidatorHelper.validateSignedAuthenticatedMessage(signedAuthenticatedMessage, targetService);
    }

    /**
     * Same flow as the user confirmation variant: validate through the helper, then store the user
     * in a renewed session.
     */
    public final ValidatedUser validateSignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage, final String targetService, final HttpServletRequest request) throws InvalidSignatureException, InvalidStrengthException, InvalidProxyException, ExtraGroupHandlingException, InvalidLoginDateException, LocalPgtExpiredException, SessionCreationLoginException, UnexpectedLoginException {
        final ValidatedUser validatedUser = this.userValidatorHelper.validateSignedAuthenticatedMessage(signedAuthenticatedMessage, targetService);

        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * The ASCH callback is built from this request, so with a null request it has no PGT cache,
     * and the strength check alone applies.
     */
    private ValidatedUser internalValidate(final String ticket, final String targetService, final String realRemoteAddr, final boolean clientFingerprintEnabled, final String clientFingerprint, final String sessionIdHash, final HttpServletRequest request) throws FailedTicketValidationException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException, UnexpectedLoginException, LocalPgtExpiredException, SessionCreationLoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("Validating [ticket='").append(ticket).append("', targetService='").append(targetService).append("', realRemoteAddr='").append(realRemoteAddr).append("', clientFingerprintEnabled='").append(clientFingerprintEnabled).append("', clientFingerprint='").append(clientFingerprint).append("', sessionIdHash='").append(sessionIdHash).append("', request='").append(request).append("']").toString());
        }

        // A fresh ASCH per call ties the PGT cache lookup to this request's servlet context.
        ValidatedUser validatedUser = this.userValidatorHelper.internalValidate(ticket, targetService, realRemoteAddr, clientFingerprintEnabled, clientFingerprint, sessionIdHash, null, new ASCH(this.userValidatorHelper, request));

        // store session attributes
        ValidatedUser enhancedUser = validatedUser;
        // Skips session storage for a null request; storeEnhancedUserInRenewedSession would also
        // return the user unchanged in that case.
        if (null != request) {
            enhancedUser = storeEnhancedUserInRenewedSession(validatedUser, request);
        }
        return enhancedUser;
    }

    /**
     * Returns null for stateless requests; otherwise it hashes the session id's US-ASCII bytes
     * with EcasUtil.shaDouble.
     */
    private String getSessionIdHash(final HttpServletRequest request) throws UnexpectedLoginException, SessionCreationLoginException {
        String sessionIdHash = null;
        if (!isStateless(request)) {
            try {
                final HttpSession session = HttpSessionHandlerAdapter.getInstance().getOrCreateSession(request);
                sessionIdHash = EcasUtil.shaDouble(session.getId().getBytes("US-ASCII"));
            } catch (final UnsupportedEncodingException uee) {
                // Every Java platform must support US-ASCII, so this path is not expected; it is
                // still turned into a login exception.
                throw new UnexpectedLoginException(uee);
            }
        }

        return sessionIdHash;
    }

    /**
     * For an already obtained AuthenticationSuccess, it runs the strength and PGT step first,
     * because the helper must receive the enhanced success with its PGT id filled in. It then
     * stores the result in the session.
     */
    protected final ValidatedUser validateAuthenticationSuccess(final AuthenticationSuccess authSuccess, final HttpServletRequest request) throws InvalidStrengthException, InvalidProxyException, ExtraGroupHandlingException, InvalidLoginDateException, LocalPgtExpiredException, SessionCreationLoginException, TypeMappingException {
        final ASCH asch = new ASCH(this.userValidatorHelper, request);
        final AuthenticationSuccess newAuthSuccess = asch.handle(authSuccess);
        final ValidatedUser validatedUser = this.userValidatorHelper.validateAuthenticationSuccess(newAuthSuccess);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Throws IllegalStateException when there is no cache; otherwise it returns whatever the
     * cache's delete call returns for the IOU.
     */
    private String deleteProxyTicket(final ProxyGrantingTicketCacheIntf clientPgtCache, final String pgtIou) {
        if (null == clientPgtCache) {
            throw new IllegalStateException("no PGT cache initialized");
        }

        return clientPgtCache.deleteProxyGrantingTicket(pgtIou);
    }

    /**
     * Requires a PGT cache in the servlet context (IllegalStateException otherwise) and an entry
     * for the IOU; a missing entry means the ticket is invalid or expired.
     */
    private static String getPgtId(final ServletContext application, final String pgtIou) throws LocalPgtExpiredException {

        final ProxyGrantingTicketCacheIntf clientPGTCache = retrieveProxyGrantingTicketCache(application);
        if (null == clientPGTCache) {
            throw new IllegalStateException("no PGT cache initialized");
        }

        final String pgtId = clientPGTCache.retrieveProxyGrantingTicket(pgtIou);
        if (null == pgtId) {
            throw new LocalPgtExpiredException(
                    new StringBuffer().append("Unable to retrieve pgtIou ['").append(pgtIou).append("'], invalid or expired").toString());
        }

        return pgtId;
    }

    /**
     * Null when the servlet context has no attribute under the PGT_CACHE name.
     */
    private static ProxyGrantingTicketCacheIntf retrieveProxyGrantingTicketCache(final ServletContext application) {
        return (ProxyGrantingTicketCacheIntf) application.getAttribute(ContextConstant.PGT_CACHE.toString());
    }

    /**
     * Returns the user unchanged for stateless requests. Otherwise it returns either the same user
     * or, when only the PGT IOU was known, a rebuilt copy carrying the PGT id found in the cache.
     */
    private ValidatedUser storeEnhancedUserInRenewedSession(final ValidatedUser validatedUser, final HttpServletRequest request) throws LocalPgtExpiredException, SessionCreationLoginException {
        ValidatedUser enhancedUser;

        if (!isStateless(request)) {
            HttpSession session;
            try {
                session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
                // Renew session only if attributes are to be added
                session = HttpSessionHandlerStrategy.getInstance().renewSession(request, session);
            } catch (final SessionCreationRuntimeException sce) {
                // Wraps the runtime failure in a checked login exception, using its cause when it
                // has one and the exception itself when not.
                throw new SessionCreationLoginException(sce.getMessage(), (null == sce.getCause()) ? sce : sce.getCause());
            }
            // Locks on the session object so that the read, update and write-back of the strengths
            // map and the related attributes happen as one step for this session.
            synchronized (session) {
                // The map carries over between validations in the same session. For example,
                // strength A for user u1 and later strength B for user u2 give {A=u1, B=u2}; a
                // repeated strength keeps only the latest user.
                Map strengthsToUidMap = (Map) session.getAttribute(SessionConstant.STRENGTHS.toString());
                if (null == strengthsToUidMap) {
                    // Created synchronized, since the map may be read outside this lock once it is
                    // in the session.
                    strengthsToUidMap = Collections.synchronizedMap(new HashMap());
                }
                final List strengths = validatedUser.getStrengths();
                // The validated user's strengths list must be non-null, or this throws
                // NullPointerException.
                final int n = strengths.size();
                for (int i = 0; i < n; i++) {
                    // Every element is a strength name.
                    strengthsToUidMap.put(strengths.get(i), validatedUser.getUser());
                }
                // Always written back, which also covers the case where the map was just created.
                session.setAttribute(SessionConstant.STRENGTHS.toString(), strengthsToUidMap);

                session.setAttribute(SessionConstant.USER.toString(), validatedUser.getUser());

                enhancedUser = validatedUser;

                final String pgtIou = validatedUser.getPgtIou();
                String pgtId = validatedUser.getPgtId();
                // Strengths, user and PGT IOU are already in the session at this point. If the
                // lookup below throws LocalPgtExpiredException, those attributes stay set.
                if (null != pgtIou) {
                    session.setAttribute(SessionConstant.PGT_IOU.toString(), pgtIou);
                    if (null == pgtId) {
                        pgtId = getPgtId(session.getServletContext(), pgtIou);
                        // Builds a copy of the validated user with the PGT id added; the copy is
                        // what this method returns.
                        enhancedUser = new ValidatedUserImpl.Builder(validatedUser).pgtId(pgtId).build();
                    }
                }

                // Stores the PGT id whether it came with the validated user or from the cache
                // lookup.
                if (null != pgtId) {
                    session.setAttribute(SessionConstant.PGT_ID.toString(), pgtId);
                }
            }
        } else {
            enhancedUser = validatedUser;
        }

        return enhancedUser;

    }

    /**
     * Indicates if a given request is stateless or not.
     * 
     * @param request
     *            The request.
     * @return true if stateless, otherwise false.
     */
    protected boolean isStateless(final HttpServletRequest request) {
        // A request is stateless when it is null or when its STATELESS attribute is exactly
        // Boolean.TRUE; any other value, or no attribute, counts as stateful.
        return (null == request) || Boolean.TRUE.equals(request.getAttribute(RequestConstant.STATELESS.getName()));
    }

    /**
     * Delegates to the helper's internal variant, then stores the user in a renewed session unless
     * the request is stateless.
     */
    protected final ValidatedUser internalValidateSignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage, final String targetService, final HttpServletRequest request) throws InvalidSignatureException, InvalidStrengthException, InvalidProxyException, ExtraGroupHandlingException, InvalidLoginDateException, LocalPgtExpiredException, SessionCreationLoginException, TypeMappingException {
        final ValidatedUser validatedUser = this.userValidatorHelper.internalValidateSignedAuthenticatedMessage(signedAuthenticatedMessage, targetService);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * For a message whose signature is already verified, it only validates the content, then
     * stores the user in the session.
     */
    protected final ValidatedUser validateVerifiedAuthenticatedMessage(final VerifiedAuthenticatedMessage verifiedAuthenticatedMessage, final String targetService, final HttpServletRequest request) throws InvalidStrengthException, InvalidProxyException, ExtraGroupHandlingException, InvalidLoginDateException, LocalPgtExpiredException, SessionCreationLoginException, TypeMappingException {

        final ValidatedUser validatedUser = this.userValidatorHelper.validateVerifiedAuthenticatedMessage(verifiedAuthenticatedMessage, targetService);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Delegates to the helper's internal variant, then stores the user in a renewed session unless
     * the request is stateless.
     */
    protected final ValidatedUser internalValidateSignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage, final String targetService, final HttpServletRequest request) throws InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException, UnexpectedLoginException, InvalidLoginDateException, LocalPgtExpiredException, SessionCreationLoginException, TypeMappingException {

        final ValidatedUser validatedUser = this.userValidatorHelper.internalValidateSignedUserConfirmationMessage(signedUserConfirmationMessage, targetService);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * For a confirmation message that is already verified, it validates through the helper, then
     * stores the user in the session.
     */
    protected final ValidatedUser validateVerifiedUserConfirmationMessage(final VerifiedUserConfirmationMessage verifiedUserConfirmationMessage, final String targetService, final HttpServletRequest request) throws InvalidStrengthException, ExtraGroupHandlingException, UnexpectedLoginException, InvalidLoginDateException, LocalPgtExpiredException, SessionCreationLoginException, TypeMappingException {
        final ValidatedUser validatedUser = this.userValidatorHelper.validateVerifiedUserConfirmationMessage(verifiedUserConfirmationMessage, targetService);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Depends on the helper only, so validators built around equal helpers hash alike.
     */
    public int hashCode() {
        return (this.userValidatorHelper == null) ? 0 : this.userValidatorHelper.hashCode();
    }

    /**
     * Authentication Success CallBack Handler Implementation.
     * 
     */
    private static final class ASCH implements AuthenticationSuccessCallbackHandlerV2 {
        /**
         * Source of the validation config, whose strength manager decides which strengths are
         * acceptable.
         */
        private final UserValidatorHelper userValidatorHelper;
        /**
         * Null when the callback was built without a request; then handle never deletes or looks
         * up PGTs.
         */
        private final ProxyGrantingTicketCacheIntf clientPgtCache;

        /**
         * Creates new object.
         * 
         * @param userValidatorHelper
         *            the validator helper.
         * @param request
         *            HttpServletRequest.
         */
        ASCH(final UserValidatorHelper userValidatorHelper, final HttpServletRequest request) {
            this.userValidatorHelper = userValidatorHelper;
            if (null == request) {
                this.clientPgtCache = null;
            } else {
                // The PGT cache is read from the servlet context of this request.
                final ServletContext servletContext = ServletContextStrategy.getInstance().getServletContext(request);
                this.clientPgtCache = retrieveProxyGrantingTicketCache(servletContext);
            }
        }

        /**
         * It first filters strengths and, when none is acceptable, throws before any PGT id is
         * resolved. Otherwise it returns either the input or a copy with the PGT id filled in.
         */
        public AuthenticationSuccess handle(final AuthenticationSuccess authenticationSuccess) throws InvalidStrengthException, LocalPgtExpiredException {

            final StrengthManagerIntf strengthManager = this.userValidatorHelper.getEcasValidationConfig().getStrengthManager();

            // check strengths
            final List strengths = authenticationSuccess.getStrengths();

            // Keeps only the strengths the configured manager accepts. For example, strengths [X,
            // Y] with only Z accepted give an empty list, and the login is rejected.
            final List acceptableStrengths = strengthManager.retainAcceptable(strengths);
            final String pgtIou = authenticationSuccess.getPgtIou();

            if (acceptableStrengths.isEmpty()) {
                // On rejection, the PGT stored under this IOU is removed from the cache before the
                // exception is thrown.
                if ((null != this.clientPgtCache) && (null != pgtIou)) {
                    this.clientPgtCache.deleteProxyGrantingTicket(pgtIou);
                }
                final String strengthStrs = strengths.toString();
                final String message = new StringBuffer().append("ECAS authentication strengths \"").append(strengthStrs).append("\" are not acceptable for this application which requires \"").append(strengthManager.getAcceptedStrengthsAsCSVString()).append("\"").toString();
                throw new InvalidStrengthException(message, strengthStrs);
            }

            AuthenticationSuccess enhancedSuccess = authenticationSuccess;
            // Looks up the PGT id only when a cache exists, the success carries an IOU and it has
            // no PGT id yet.
            if ((null != this.clientPgtCache) && (null != pgtIou) && (null == authenticationSuccess.getPgtId())) {
                String pgtId = this.clientPgtCache.retrieveProxyGrantingTicket(pgtIou);
                if (null == pgtId) {
                    throw new LocalPgtExpiredException(
                            new StringBuffer().append("Unable to retrieve pgtIou ['").append(pgtIou).append("'], invalid or expired").toString());
                }
                // The success must be a DetailedAuthenticationSuccess here, or this cast throws
                // ClassCastException.
                ProxyAuthenticationSuccess.Builder builder = new ProxyAuthenticationSuccess.Builder((DetailedAuthenticationSuccess) authenticationSuccess);
                builder.pgtId(pgtId);
                enhancedSuccess = builder.build();
            }

            return enhancedSuccess;
        }

    }
}
