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
 * Base implementation of UserValidator.
 */
public abstract class BaseUserValidator implements UserValidator {

    /**
     * Get the log.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(
            BaseUserValidator.class);

    /**
     * Every validation path delegates to this helper. Its configuration also supplies the strength
     * manager that AuthSuccessHandler uses.
     */
    private final UserValidatorHelper userValidatorHelper;

    /**
     * Used only to decide whether a service-mismatch warning is logged. A mismatch never stops
     * validation.
     */
    private final ServiceMatcher serviceMatcher;

    /**
     * Level of configuration required for EcasValidationConfigIntf
     */
    private final ValidationConfigurationDecorator validationConfigurationDecorator;

    /**
     * Constructor requiring EcasValidationConfigIntf.
     *
     * @param ecasValidationConfig
     *            service ticket validation configuration
     */
    protected BaseUserValidator(final EcasValidationConfigIntf ecasValidationConfig) {
        // With no decorator, actualValidationConfig stays null in validate, so the helper gets no
        // per-request configuration.
        this(ecasValidationConfig, null);
    }

    /**
     * Constructor requiring EcasValidationConfigIntf and level of configuration.
     *
     * @param ecasValidationConfig
     *            service ticket validation configuration
     * @param validationConfigurationDecorator
     *            level of configuration required
     */
    protected BaseUserValidator(final EcasValidationConfigIntf ecasValidationConfig,
            ValidationConfigurationDecorator validationConfigurationDecorator) {
        this.userValidatorHelper = new UserValidatorHelper(ecasValidationConfig);
        serviceMatcher = new StrictNormalizingServiceMatcher();
        this.validationConfigurationDecorator = validationConfigurationDecorator;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * eu.zalsatro.digit.ecas.client.validation.UserValidator#validate
     * (java.lang.String, java.lang.String, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public final ValidatedUser validate(String ticket, String targetService,
            HttpServletRequest request) throws FailedTicketValidationException,
            InvalidStrengthException, InvalidProxyException,
            InvalidLoginDateException, UnexpectedLoginException, LocalPgtExpiredException,
            SessionCreationLoginException {
        // Passing true hands the request on, so the validated user is stored in a renewed session
        // unless stateless mode applies.
        return validate(ticket, targetService, request, true);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * eu.zalsatro.digit.ecas.client.validation.UserValidator#validate
     * (java.lang.String, java.lang.String)
     */
    @Override
    public final ValidatedUser validate(String ticket, String targetService)
            throws FailedTicketValidationException, InvalidStrengthException,
            InvalidProxyException, InvalidLoginDateException,
            UnexpectedLoginException {
        // No request is involved, so no IP address, fingerprint or session hash is sent, and this
        // class touches no session.
        return userValidatorHelper.validate(ticket, targetService);
    }

    /**
     * Does the job of the various validate methods defined in the UserValidator
     * interface.
     *
     * @param ticket
     *            service or proxy ticket to validate
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @param request
     *            may be null when operating outside of a servlet context.
     * @param modifyRequest
     *            whether the request is passed on so that the validated user is
     *            stored in a renewed session
     * @throws FailedTicketValidationException
     *             if the supplied ticket is invalid
     * @throws UnexpectedLoginException
     *             if an unexpected exception occurs
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws InvalidProxyException
     *             if proxying related validation fails
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     */
    protected ValidatedUser validate(final String ticket,
            String targetService, final HttpServletRequest request,
            final boolean modifyRequest) throws FailedTicketValidationException,
            InvalidStrengthException, InvalidProxyException,
            InvalidLoginDateException, UnexpectedLoginException, LocalPgtExpiredException,
            SessionCreationLoginException {
        // All four stay null when request is null, and internalValidate receives them as null.
        String realRemoteAddr = null;
        String clientFingerprint = null;
        String sessionIdHash = null;
        EcasValidationConfigIntf actualValidationConfig = null;
        if (null != request) {
            // The address comes from the reverse proxy helper, which is given the whole request.
            realRemoteAddr = BluecoatReverseProxyHelper.getInstance()
                    .getRemoteAddr(request);
            // This runs for every non-null request, whatever the ticket type. The lookup, and any
            // removal it does, happens even when the ticket is not a service ticket and the
            // transaction goes unused.
            final LoginRequestTransaction loginRequestTransaction = LoginRequestTransaction
                    .getAndRemove(request);
            // Only service tickets use the login transaction. Proxy tickets and a null ticket go
            // on with no fingerprint and with the targetService from the request.
            if (isServiceTicket(ticket)) {
                if (null != loginRequestTransaction) {
                    // The fingerprint may be null here. clientFingerprintEnabled is then false
                    // below.
                    clientFingerprint = loginRequestTransaction.getClientFingerprint();
                    final String storedService = loginRequestTransaction.getService();
                    // isWarnEnabled is tested first, so the matcher is not run when warnings are
                    // off. A mismatch is only logged.
                    if (LOG.isWarnEnabled()
                            && !serviceMatcher.matches(storedService, targetService)) {
                        LOG.warn(new StringBuffer(
                                "Possible service mismatch at validation: service in login "
                                        + "transaction=\"").append(storedService).append(
                                        "\" vs service from current request=\"").append(
                                        targetService).append("\"").toString());
                    }
                    if (null != loginRequestTransaction.getTicket()) {
                        targetService = storedService;
                    }
                    // IP addresses are compared only when the transaction recorded one, and a
                    // mismatch is only logged. equals is called on the stored value, so a null
                    // realRemoteAddr counts as a mismatch.
                    if (null != loginRequestTransaction.getUserIpAddress()) {
                        if (LOG.isWarnEnabled()
                                && !loginRequestTransaction.getUserIpAddress().equals(
                                        realRemoteAddr)) {
                            LOG.warn(new StringBuffer(
                                    "End user IP address mismatch at validation: IP address in login "
                                            + "transaction=\"").append(
                                    loginRequestTransaction.getUserIpAddress())
                                    .append("\" vs IP address from current request=\"")
                                    .append(realRemoteAddr).append("\"").toString());
                        }
                    }
                }
            }
            // Outside stateless mode this gets or creates a session before the ticket is checked.
            // A session can therefore exist even when validation then fails. The id hashed is the
            // one from before renewal.
            sessionIdHash = getSessionIdHash(request);
            // The decorator gets the helper's base configuration plus the request. The result
            // applies to this validation only.
            if (null != validationConfigurationDecorator) {
                actualValidationConfig = validationConfigurationDecorator.decorate(
                        userValidatorHelper.getEcasValidationConfig(), request);
            }
        }
        // The flag depends only on a fingerprint being present. It can be true only for a service
        // ticket with a login transaction.
        final boolean clientFingerprintEnabled = (null != clientFingerprint);
        // With modifyRequest false a null request goes downstream, so no session is stored and no
        // local PGT lookup is made. The login transaction was still fetched and a session may
        // already have been created above.
        return internalValidate(ticket, targetService, realRemoteAddr,
                clientFingerprintEnabled, clientFingerprint, sessionIdHash,
                actualValidationConfig, modifyRequest ? request : null);
    }

    /**
     * @param ticket
     * @return TRUE if the supplied ticket appears to be a service ticket
     */
    private static boolean isServiceTicket(final String ticket) {
        // The prefix test is case-sensitive: "st-1" is not a service ticket. A null ticket gives
        // false.
        return (null != ticket && ticket.startsWith("ST-"));
    }

    /**
     * Validate a signed user confirmation message (note that a signed user
     * confirmation message may be obtained through the /confirm service)
     *
     * @param signedUserConfirmationMessage
     *            a signed user confirmation message
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @throws InvalidSignatureException
     *             if the signature is invalid
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws UnexpectedLoginException
     *             if an unexpected exception occurs
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     */
    protected ValidatedUser validateSignedUserConfirmationMessage(
            final UserConfirmationMessage signedUserConfirmationMessage,
            final String targetService) throws InvalidSignatureException,
            InvalidStrengthException, ExtraGroupHandlingException,
            InvalidLoginDateException, UnexpectedLoginException {
        // No request is passed, so no session is renewed and no PGT is resolved from the local
        // cache here.
        return userValidatorHelper.validateSignedUserConfirmationMessage(
                signedUserConfirmationMessage, targetService);
    }

    /**
     * Validate a signed user confirmation message (note that a signed user
     * confirmation message may be obtained through the /confirm service)
     *
     * @param signedUserConfirmationMessage
     *            a signed user confirmation message
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @param request
     *            may be null when operating outside of a servlet context.
     * @throws InvalidSignatureException
     *             if the signature is invalid
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws UnexpectedLoginException
     *             if an unexpected exception occurs
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     */
    public final ValidatedUser validateSignedUserConfirmationMessage(
            final UserConfirmationMessage signedUserConfirmationMessage,
            final String targetService, final HttpServletRequest request)
            throws InvalidSignatureException, InvalidStrengthException,
            ExtraGroupHandlingException, InvalidLoginDateException, UnexpectedLoginException,
            LocalPgtExpiredException, SessionCreationLoginException {
        ValidatedUserImpl validatedUser;
        try {
            // The helper's internal variant may throw TypeMappingException, which this public
            // method does not declare.
            validatedUser = userValidatorHelper
                    .internalValidateSignedUserConfirmationMessage(
                            signedUserConfirmationMessage, targetService);
        } catch (final TypeMappingException tme) {
            // Wrapped so that callers see only declared login exceptions. The protected internal*
            // variants let TypeMappingException through instead.
            throw new UnexpectedLoginException(tme);
        }
        // A null or stateless request returns the user as the helper built it.
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Validate a signed authenticated message
     *
     * @param signedAuthenticatedMessage
     *            signed authenticated message
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @throws InvalidSignatureException
     *             if the signature is invalid
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws InvalidProxyException
     *             if proxying related validation fails
     * @throws UnexpectedLoginException
     *             if an unexpected exception occurs
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     */
    protected ValidatedUser validateSignedAuthenticatedMessage(
            final AuthenticatedMessage signedAuthenticatedMessage,
            final String targetService) throws InvalidSignatureException,
            InvalidStrengthException, InvalidProxyException,
            ExtraGroupHandlingException, InvalidLoginDateException, UnexpectedLoginException {
        // No request is passed, so no session is renewed here.
        return userValidatorHelper.validateSignedAuthenticatedMessage(
                signedAuthenticatedMessage, targetService);
    }

    /**
     * Validate a signed authenticated message
     *
     * @param signedAuthenticatedMessage
     *            an signed authenticated message
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @param request
     *            may be null when operating outside of a servlet context.
     * @throws InvalidSignatureException
     *             if the signature is invalid
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws InvalidProxyException
     *             if proxying related validation fails
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     * @throws UnexpectedLoginException
     *             if an unexpected exception occurs
     */
    public final ValidatedUser validateSignedAuthenticatedMessage(
            final AuthenticatedMessage signedAuthenticatedMessage,
            final String targetService, final HttpServletRequest request)
            throws InvalidSignatureException, InvalidStrengthException,
            InvalidProxyException, ExtraGroupHandlingException,
            InvalidLoginDateException, LocalPgtExpiredException,
            SessionCreationLoginException, UnexpectedLoginException {
        ValidatedUserImpl validatedUser;
        try {
            // Same wrapping as for user confirmation messages: TypeMappingException turns into
            // UnexpectedLoginException.
            validatedUser = userValidatorHelper
                    .internalValidateSignedAuthenticatedMessage(
                            signedAuthenticatedMessage, targetService);
        } catch (final TypeMappingException tme) {
            throw new UnexpectedLoginException(tme);
        }
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Validate the ticket through the helper and, when a request is given, store
     * the validated user in a renewed session.
     *
     * @param ticket
     *            service or proxy ticket to validate
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway
     * @param realRemoteAddr
     *            IP address of the requester as provided by a reverse proxy header
     *            field
     * @param clientFingerprintEnabled
     *            whether fingerprint of the client has been recorded
     * @param clientFingerprint
     *            fingerprint of the client if recorded
     * @param sessionIdHash
     *            hash of session id for logging and messaging
     * @param request
     *            may be null when operating outside of a servlet context.
     * @param actualValidationConfig
     *            service ticket validation configuration with added capabilities
     *            as needed
     * @return a ValidatedUser instance
     * @throws FailedTicketValidationException
     *             if the supplied ticket is invalid
     * @throws UnexpectedLoginException
     *             if an unexpected exception occurs
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws InvalidProxyException
     *             if proxying related validation fails
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     */
    private ValidatedUserImpl internalValidate(final String ticket,
            final String targetService, final String realRemoteAddr,
            final boolean clientFingerprintEnabled, final String clientFingerprint,
            final String sessionIdHash,
            final EcasValidationConfigIntf actualValidationConfig,
            final HttpServletRequest request) throws FailedTicketValidationException,
            InvalidStrengthException, InvalidProxyException,
            InvalidLoginDateException, UnexpectedLoginException, LocalPgtExpiredException,
            SessionCreationLoginException {

        // Built only with debug enabled. The configuration part is appended only when a decorated
        // configuration exists.
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer("Validating [ticket='").append(ticket).append(
                    "', targetService='").append(targetService)
                    .append("', realRemoteAddr='").append(realRemoteAddr)
                    .append("', clientFingerprintEnabled='").append(
                            clientFingerprintEnabled).append("', clientFingerprint='")
                    .append(clientFingerprint).append("', sessionIdHash='").append(
                            sessionIdHash)
                    .append((null != actualValidationConfig) ? new StringBuffer("', actual "
                            + "ValidationConfig='").append(actualValidationConfig)
                            .toString() : "").append("', request='")
                    .append(request).append("']").toString());
        }

        // A null request gives the handler no PGT cache. The strength check still runs, but no PGT
        // ID is resolved or deleted.
        final ValidatedUserImpl validatedUser = userValidatorHelper
                .internalValidate(ticket, targetService, realRemoteAddr,
                        clientFingerprintEnabled, clientFingerprint, sessionIdHash,
                        actualValidationConfig, new AuthSuccessHandler(
                                userValidatorHelper, request));

        ValidatedUserImpl enhancedUser = validatedUser;

        // With a null request the helper's result is returned as is.
        if (null != request) {
            enhancedUser = storeEnhancedUserInRenewedSession(validatedUser, request);
        }

        return enhancedUser;
    }

    /**
     * Return a hash of the session id or null if stateless.
     * 
     * @param request
     * @return hash of session id
     * @throws UnexpectedLoginException
     */
    private String getSessionIdHash(final HttpServletRequest request)
            throws UnexpectedLoginException, SessionCreationLoginException {
        // Stateless means a null request or a STATELESS request attribute equal to Boolean.TRUE.
        // No session is created then, and the hash is null.
        if (isStateless(request)) {
            return null;
        }
        try {
            // Creates a session when none exists, so a hash is always produced outside stateless
            // mode.
            final HttpSession session = HttpSessionHandlerAdapter.getInstance()
                    .getOrCreateSession(request);
            // US-ASCII is a charset every Java platform must support, so the catch below is not
            // expected to run.
            return EcasUtil.shaDouble(session.getId().getBytes("US-ASCII"));
        } catch (final UnsupportedEncodingException uee) {
            // Wrapped to fit the login exception contract.
            throw new UnexpectedLoginException(uee);
        }
    }

    /**
     * Validate an authentication success transfer object, renew the session and
     * store user details.
     *
     * @param authSuccess
     *            an authentication success instance to be used for standard
     *            validation
     * @param request
     *            may be null when operating outside of a servlet context.
     * @throws InvalidStrengthException
     *             if the authentication strength does not match the required
     *             strength
     * @throws InvalidProxyException
     *             if proxying related validation fails
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws TypeMappingException
     *             if an invalid/unknown username is found
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     */
    protected final ValidatedUser validateAuthenticationSuccess(
            final AuthenticationSuccess authSuccess, final HttpServletRequest request)
            throws InvalidStrengthException, InvalidProxyException,
            ExtraGroupHandlingException, InvalidLoginDateException,
            LocalPgtExpiredException, SessionCreationLoginException,
            TypeMappingException {
        // The handler runs before the helper, so the strength check and PGT resolution happen
        // first. It may return a new instance carrying the PGT ID, which is why as is reassigned.
        final AuthSuccessHandler asch = new AuthSuccessHandler(userValidatorHelper,
                request);
        AuthenticationSuccess as = authSuccess;
        as = asch.handle(as);
        final ValidatedUserImpl validatedUser = userValidatorHelper
                .validateAuthenticationSuccess(as);
        // A null or stateless request leaves the session untouched.
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Delete the PGT from the cache if any.
     *
     * @param clientPgtCache
     *            a cache
     * @param pgtIou
     *            PGT IOU
     * @return an ID
     */
    private String deleteProxyTicket(final ProxyGrantingTicketCacheIntf clientPgtCache,
            final String pgtIou) {
        // A missing cache is a setup error. It is reported as IllegalStateException rather than a
        // NullPointerException.
        if (null == clientPgtCache) {
            throw new IllegalStateException("no PGT cache initialized");
        }
        return clientPgtCache.deleteProxyGrantingTicket(pgtIou);
    }

    /**
     * Retrieve the PGT ID for the PGT IOU from the PGT cache.
     *
     * @param application
     *            servlet context
     * @param pgtIou
     *            PGT IOU
     * @return resolved PGT ID
     * @throws LocalPgtExpiredException
     *             if no PGT ID can be resolved for the PGT IOU
     */
    private static String getPgtId(final ServletContext application,
            final String pgtIou) throws LocalPgtExpiredException {
        // The cache is the PGT_CACHE attribute of the servlet context.
        final ProxyGrantingTicketCacheIntf clientPGTCache = retrieveProxyGrantingTicketCache(application);
        // A missing cache throws an undeclared runtime exception. Only a missing entry for the IOU
        // gives LocalPgtExpiredException.
        if (null == clientPGTCache) {
            throw new IllegalStateException("no PGT cache initialized");
        }
        final String pgtId = clientPGTCache.retrieveProxyGrantingTicket(pgtIou);
        // Null means the IOU is unknown or has expired in the local cache.
        if (null == pgtId) {
            throw new LocalPgtExpiredException(new StringBuffer(
                    "Unable to retrieve pgtIou ['").append(pgtIou).append(
                    "'], invalid or expired").toString());
        }
        return pgtId;
    }

    /**
     * Retrieve the cache.
     *
     * @param application
     *            servlet context
     * @return a proxy grating ticket cache
     */
    private static ProxyGrantingTicketCacheIntf retrieveProxyGrantingTicketCache(
            final ServletContext application) {
        // Returns null when the attribute is absent. Any other type in that attribute causes a
        // ClassCastException. application must not be null.
        return (ProxyGrantingTicketCacheIntf) application
                .getAttribute(ContextConstant.PGT_CACHE.toString());
    }

    /**
     * Create a new session and store validated-user details.
     *
     * @param validatedUser
     *            user to store
     * @param request
     */
    private ValidatedUserImpl storeEnhancedUserInRenewedSession(
            final ValidatedUserImpl validatedUser, final HttpServletRequest request)
            throws LocalPgtExpiredException, SessionCreationLoginException {

        // Returned unchanged in stateless mode, or when no PGT ID needed resolving.
        ValidatedUserImpl enhancedUser = validatedUser;

        if (!isStateless(request)) {
            HttpSession session;
            try {
                // A session is obtained first so that renewSession has one to replace. From here
                // on only the renewed session receives the attributes below.
                session = HttpSessionHandlerStrategy.getInstance()
                        .getOrCreateSession(request);

                session = HttpSessionHandlerStrategy.getInstance().renewSession(
                        request, session);
            } catch (final SessionCreationRuntimeException sce) {
                // The cause is unwrapped when present, otherwise the runtime exception itself is
                // used. The login exception therefore always has a non-null cause.
                throw new SessionCreationLoginException(sce.getMessage(), sce.getCause() == null ? sce : sce.getCause());
            }
            // Locks the session object so that concurrent validations locking the same object do
            // not interleave the read-modify-write of the strengths map.
            synchronized (session) {
                // The map goes from strength name to user and builds up across logins. Example: a
                // login with strengths [A] for u1, then one with [A, B] for u2, leaves {A→u2,
                // B→u2}.
                Map strengthsToUidMap = (Map) session
                        .getAttribute(SessionConstant.STRENGTHS.toString());
                if (null == strengthsToUidMap) {
                    // Synchronized because the map stays reachable through the session outside
                    // this lock.
                    strengthsToUidMap = Collections
                            .synchronizedMap(new HashMap<>());
                }

                // An empty strength list leaves the map unchanged, but it is still stored and USER
                // is still overwritten.
                final List strengths = validatedUser.getStrengths();
                for (int i = 0, n = strengths.size(); i < n; i++) {
                    final Strength strength = (Strength) strengths.get(i);
                    strengthsToUidMap.put(strength.getName(), validatedUser.getUser());
                }
                // Stored even when it was read from the session, so a map is always present on the
                // renewed session.
                session.setAttribute(SessionConstant.STRENGTHS.toString(),
                        strengthsToUidMap);
                session.setAttribute(SessionConstant.USER.toString(), validatedUser
                        .getUser());
                // The IOU is stored whenever present, before the PGT ID is resolved.
                final String pgtIou = validatedUser.getPgtIou();
                String pgtId = validatedUser.getPgtId();
                if (null != pgtIou) {
                    session.setAttribute(SessionConstant.PGT_IOU.toString(), pgtIou);
                    // Only when the message carried no PGT ID. If resolution throws, the session
                    // keeps STRENGTHS, USER and PGT_IOU as set above.
                    if (null == pgtId) {
                        // retrieve pgtId from local cache
                        pgtId = getPgtId(session.getServletContext(), pgtIou);
                        // A copy is built. validatedUser keeps a null PGT ID, and only the
                        // returned user carries it.
                        enhancedUser = ValidatedUserImpl.builder(validatedUser).pgtId(
                                pgtId).build();
                    }
                }
                // PGT_ID is only ever set here, never removed. A value from an earlier login stays
                // when none is known now.
                if (null != pgtId) {
                    session.setAttribute(SessionConstant.PGT_ID.toString(), pgtId);
                }
                return enhancedUser;
            }
        }
        return enhancedUser;
    }

    /**
     * Detect stateless mode.
     *
     * @param request
     *            an HTTP request
     * @return TRUE when in stateless mode
     */
    protected boolean isStateless(final HttpServletRequest request) {
        // Only Boolean.TRUE counts: a String "true" attribute does not make the request stateless.
        return (null == request || Boolean.TRUE.equals(request
                .getAttribute(RequestConstant.STATELESS.getName())));
    }

    /**
     * Validate a signed authenticated message
     *
     * @param signedAuthenticatedMessage
     *            signed authenticated message
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @param request
     *            may be null when operating outside of a servlet context.
     * @throws InvalidSignatureException
     *             if the signature is invalid
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws InvalidProxyException
     *             if proxying related validation fails
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     * @throws TypeMappingException
     *             if an invalid/unknown username is found
     */
    protected final ValidatedUser internalValidateSignedAuthenticatedMessage(
            final AuthenticatedMessage signedAuthenticatedMessage,
            final String targetService, final HttpServletRequest request)
            throws InvalidSignatureException, InvalidStrengthException,
            InvalidProxyException, ExtraGroupHandlingException,
            InvalidLoginDateException, LocalPgtExpiredException,
            SessionCreationLoginException, TypeMappingException {
        // Unlike the public variants, this lets TypeMappingException through to the caller.
        final ValidatedUserImpl validatedUser = userValidatorHelper
                .internalValidateSignedAuthenticatedMessage(signedAuthenticatedMessage,
                        targetService);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Validate a verified authenticated message
     *
     * @param verifiedAuthenticatedMessage
     *            verified authenticated message
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @param request
     *            may be null when operating outside of a servlet context.
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws InvalidProxyException
     *             if proxying related validation fails
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     * @throws TypeMappingException
     *             if an invalid/unknown username is found
     */
    protected final ValidatedUser validateVerifiedAuthenticatedMessage(
            final VerifiedAuthenticatedMessage verifiedAuthenticatedMessage,
            final String targetService, final HttpServletRequest request)
            throws InvalidStrengthException, InvalidProxyException,
            ExtraGroupHandlingException, InvalidLoginDateException,
            LocalPgtExpiredException, SessionCreationLoginException, TypeMappingException {
        // The message is already verified, so no signature exception is declared.
        // TypeMappingException is let through.
        final ValidatedUserImpl validatedUser = userValidatorHelper
                .validateVerifiedAuthenticatedMessage(verifiedAuthenticatedMessage,
                        targetService);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Validate a signed user confirmation message (note that a signed user
     * confirmation message may be obtained through the /confirm service)
     *
     * @param signedUserConfirmationMessage
     *            a signed user confirmation message
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @param request
     *            may be null when operating outside of a servlet context.
     * @throws InvalidSignatureException
     *             if the signature is invalid
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     * @throws TypeMappingException
     *             if an invalid/unknown username is found
     */
    protected final ValidatedUser internalValidateSignedUserConfirmationMessage(
            final UserConfirmationMessage signedUserConfirmationMessage,
            final String targetService, final HttpServletRequest request)
            throws InvalidSignatureException, InvalidStrengthException,
            ExtraGroupHandlingException, UnexpectedLoginException,
            InvalidLoginDateException, LocalPgtExpiredException,
            SessionCreationLoginException, TypeMappingException {
        // Same as the public variant, except that TypeMappingException is let through rather than
        // wrapped.
        final ValidatedUserImpl validatedUser = userValidatorHelper
                .internalValidateSignedUserConfirmationMessage(
                        signedUserConfirmationMessage, targetService);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /**
     * Validate a verified user confirmation message (note that a verified user
     * confirmation message may be obtained through the /confirm service and a
     * signature verifier)
     *
     * @param verifiedUserConfirmationMessage
     *            a verified user confirmation message
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @param request
     *            may be null when operating outside of a servlet context.
     * @throws InvalidStrengthException
     *             if authentication strengths are relaxed and an invalid strength
     *             is encountered
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws UnexpectedLoginException
     *             if an exception occurs while validation
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws LocalPgtExpiredException
     *             if the site is in proxying mode and no pgtId is present in the
     *             confirmation or assertion message and the pgtIou cannot be
     *             resolved in the local PGT cache.
     * @throws SessionCreationLoginException
     *             if it was necessary to perform a login and creating a session
     *             during the login process fails.
     * @throws TypeMappingException
     *             if an invalid/unknown username is found
     */
    protected final ValidatedUser validateVerifiedUserConfirmationMessage(
            final VerifiedUserConfirmationMessage verifiedUserConfirmationMessage,
            final String targetService, final HttpServletRequest request)
            throws InvalidStrengthException, ExtraGroupHandlingException,
            UnexpectedLoginException, InvalidLoginDateException,
            LocalPgtExpiredException, SessionCreationLoginException, TypeMappingException {
        // No signature check is declared here. TypeMappingException is let through.
        final ValidatedUserImpl validatedUser = userValidatorHelper
                .validateVerifiedUserConfirmationMessage(
                        verifiedUserConfirmationMessage, targetService);
        return storeEnhancedUserInRenewedSession(validatedUser, request);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Based only on the helper, which each constructor call creates anew.
        return (null == userValidatorHelper) ? 0 : userValidatorHelper.hashCode();
    }

    /**
     * Minimal implementation of
     * eu.zalsatro.digit.ecas.client.validation.AuthenticationSuccessCallbackHandlerV2
     */
    private static final class AuthSuccessHandler implements
            AuthenticationSuccessCallbackHandlerV2 {

        /**
         * Supplies the strength manager from the base configuration, not the decorated one.
         */
        private final UserValidatorHelper userValidatorHelper;

        /**
         * Null when there is no request, or when the servlet context holds no cache. PGT work is
         * then skipped, not reported as an error.
         */
        private final ProxyGrantingTicketCacheIntf clientPgtCache;

        /**
         *
         * Constructor
         *
         * @param userValidatorHelper
         *            user validator helper
         * @param request
         *            an HTTP request
         */
        AuthSuccessHandler(final UserValidatorHelper userValidatorHelper,
                final HttpServletRequest request) {
            this.userValidatorHelper = userValidatorHelper;
            if (null == request) {
                this.clientPgtCache = null;
            } else {
                // A context without a cache gives null here without any error, unlike getPgtId,
                // which throws.
                final ServletContext servletContext = ServletContextStrategy
                        .getInstance().getServletContext(request);
                this.clientPgtCache = BaseUserValidator
                        .retrieveProxyGrantingTicketCache(servletContext);
            }
        }

        /**
         * Evaluate an authentication success instance (strength check) and lookup
         * PGT ID if using local cache.
         *
         * @param authSuccess
         *            an authentication success instance
         * @return unmodified AuthenticationSuccess instance if PGT ID was already
         *         present or a revised AuthenticationSuccess instance with the
         *         PGT ID resolved.
         * @throws InvalidStrengthException
         *             when strength validation fails
         * @throws LocalPgtExpiredException
         *             if the site is in proxying mode and no pgtId is present in
         *             the confirmation or assertion message and the pgtIou cannot
         *             be resolved in the local PGT cache.
         */
        public AuthenticationSuccess handle(AuthenticationSuccess authSuccess)
                throws InvalidStrengthException, LocalPgtExpiredException {
            // Strengths are checked against the helper's base configuration. A per-request
            // decorated configuration does not affect this check.
            final StrengthManagerIntf strengthManager = userValidatorHelper
                    .getEcasValidationConfig().getStrengthManager();
            final List strengths = authSuccess.getStrengths();
            // The received strengths are filtered, and none left means rejection.
            final List acceptableStrengths = strengthManager
                    .retainAcceptable(strengths);
            final String pgtIou = authSuccess.getPgtIou();
            // Before rejecting, the PGT for this IOU is deleted from the local cache, so a refused
            // login leaves no ticket behind there.
            if (acceptableStrengths.isEmpty()) {
                if (null != clientPgtCache && null != pgtIou) {
                    clientPgtCache.deleteProxyGrantingTicket(pgtIou);
                }
                // The received strengths are used both in the message and as the exception's own
                // value.
                final String strengthStrs = strengths.toString();
                final String message = new StringBuffer(
                        "ECAS authentication strengths \"").append(strengthStrs)
                        .append(
                                "\" are not acceptable for this application "
                                        + "which requires \"").append(
                                strengthManager.getAcceptedStrengthsAsCSVString())
                        .append("\"").toString();
                throw new InvalidStrengthException(message, strengthStrs);
            } else if (null != clientPgtCache && null != pgtIou
                    && null == authSuccess.getPgtId()) {
                final String pgtId = clientPgtCache
                        .retrieveProxyGrantingTicket(pgtIou);
                // Null means the IOU is unknown or has expired in the local cache.
                if (null == pgtId) {
                    throw new LocalPgtExpiredException(new StringBuffer(
                            "Unable to retrieve pgtIou ['").append(pgtIou).append(
                            "'], invalid or expired").toString());
                }
                // The cast requires a DetailedAuthenticationSuccess. Any other implementation
                // reaching this branch causes a ClassCastException.
                final ProxyAuthenticationSuccess.Builder builder = new ProxyAuthenticationSuccess.Builder(
                        (DetailedAuthenticationSuccess) authSuccess);
                builder.pgtId(pgtId);
                return builder.build();
            } else {
                // The same instance is returned, so callers can keep using their reference.
                return authSuccess;
            }
        }
    }

}
