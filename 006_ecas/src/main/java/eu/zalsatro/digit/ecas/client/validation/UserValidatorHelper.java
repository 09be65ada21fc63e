package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.constants.ValidationError;
import eu.zalsatro.digit.ecas.client.jaas.EcasProxyCommunicationException;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InternalEcasServerException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidRequestException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidServiceException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.AuthenticationInfo;
import eu.zalsatro.digit.ecas.client.signature.MessageInfo;
import eu.zalsatro.digit.ecas.client.signature.SignatureInfo;
import eu.zalsatro.digit.ecas.client.signature.SignerInfo;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedUserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.verify.AbstractVerifierFactory;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidDigestException;
import eu.zalsatro.digit.ecas.client.signature.verify.VerificationException;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.StringArrays;

import java.util.List;

/**
 * Main implementation of {@link DesktopUserValidator} interface.
 *
 */
public final class UserValidatorHelper implements DesktopUserValidator {
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(UserValidatorHelper.class);

    private final EcasValidationConfigIntf ecasValidationConfig;
    private final ProxyTicketValidator proxyTicketValidator;

    /**
     * Each helper owns one ProxyTicketValidator built from the same configuration it keeps, so
     * ticket validation and the later strength, proxy and group checks read one configuration.
     */
    public UserValidatorHelper(final EcasValidationConfigIntf ecasValidationConfig) {
        this.ecasValidationConfig = ecasValidationConfig;
        this.proxyTicketValidator = new ProxyTicketValidator(ecasValidationConfig);
    }

    EcasValidationConfigIntf getEcasValidationConfig() {
        return ecasValidationConfig;
    }

    ProxyTicketValidator getProxyTicketValidator() {
        return proxyTicketValidator;
    }

    /**
     * Validate the service and proxy tickets, check the login strength against the {@link StrengthManager}
     * settings, check the proxy chain against the {@link ProxyChainTrustHandler} settings if the
     * ticket was granted using a proxy chain.
     *
     * @param ticket        the received service or proxy ticket, required.
     * @param targetService the URL for which the service revoked the ticket, required.
     *  @return a ValidatedUser instance which holds the authenticated username, the user groups
     * @throws InvalidTicketException          it the received ticket is expired, was granted a long time
     *                                         a go, or for another service.
     * @throws InvalidUserException            if the received ticket belongs to a user who is not known by ECAS
     *                                         or whose account is locked
     * @throws InvalidServiceException         if the service URL for which the ticket was generated does not match the {@code targetService}
     * @throws EcasProxyCommunicationException if the client certificate used to connect to the ECAS proxy
     *                                         was not recognized.
     * @throws InternalEcasServerException     if the ECAS server has encountered
     *                                         an internal error which causes a temporary service blocking.
     * @throws FailedTicketValidationException if any other error occurred.
     * @throws InvalidStrengthException        if the authentication strength is lower than the strength that this
     *                                         application requires.
     * @throws InvalidProxyException           if the application does not accept proxy tickets or it does not trust one of
     *                                         the proxies this ticket was sent through.
     * @throws InvalidLoginDateException       if the login date is too old and this application requires a recent login. The
     *                                         application should redirect the user to ECAS asking for a new authentication.
     * @throws UnexpectedLoginException        if there is an unexpected technical error
     */
    public final ValidatedUser validate(final String ticket,
                                        final String targetService)
        throws FailedTicketValidationException, InvalidStrengthException, InvalidProxyException,
               InvalidLoginDateException, UnexpectedLoginException {
        // The cast requires internalValidate to return a DetailedValidatedUser, as built by
        // validateAuthenticationSuccess. Any other type fails here with ClassCastException,
        // outside the exception mapping of internalValidate. Callers get the ValidatedUserView
        // wrapper rather than the built object.
        return new ValidatedUserView((DetailedValidatedUser)internalValidate(ticket, targetService));
    }

    /**
     * Validate the signed User confirmation message
     *
     * @param signedUserConfirmationMessage
     * @param targetService the URL of the service who received the signedUserConfirmationMessage (see the validator settings)
     * @return the ValidatedUser instance
     * @throws InvalidSignatureException       if the signed user confirmation messange is not valid
     * @throws InvalidStrengthException        if the authentication strength is lower than the strength that this
     *                                         application requires.
     * @throws ExtraGroupHandlingException     when the groups provider (database, directory) failed returning group memberships
     * @throws InvalidLoginDateException       if the login date is too old and this application requires a recent login. The
     *                                         application should redirect the user to ECAS asking for a new authentication.
     */
    public ValidatedUser validateSignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage,
                                                               final String targetService)
        throws InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException,
               InvalidLoginDateException, UnexpectedLoginException {
        final ValidatedUser validatedUser = new ValidatedUserView((DetailedValidatedUser)
                internalValidateSignedUserConfirmationMessage(signedUserConfirmationMessage, targetService));
        return validatedUser;
    }

    /**
     * Validate the signed Authenticated message
     *
     * @param signedAuthenticatedMessage
     * @param targetService the URL of the service who received the signedAuthenticatedMessage (see the validator settings)
     * @return the ValidatedUser instance
     * @throws InvalidSignatureException       if the signed authenticated message is not valid
     * @throws InvalidStrengthException        if the authentication strength is lower than the strength that this
     *                                         application requires.
     * @throws InvalidProxyException           if the application does not accept proxy tickets or it does not trust one of
     *                                         the proxies this ticket was sent through.
     * @throws ExtraGroupHandlingException     when the groups provider (database, directory) failed returning group memberships
     * @throws InvalidLoginDateException       if the login date is too old
     */
    public ValidatedUser validateSignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage,
                                                            final String targetService)
        throws InvalidSignatureException, InvalidStrengthException, InvalidProxyException,
               ExtraGroupHandlingException, InvalidLoginDateException {
        return new ValidatedUserView((DetailedValidatedUser)internalValidateSignedAuthenticatedMessage(signedAuthenticatedMessage,
                                                                                                      targetService));
    }

    /**
     * Validate the service and proxy tickets, check the login strength against the {@link StrengthManager}
     * settings, check the proxy chain against the {@link ProxyChainTrustHandler} settings if the
     * ticket was granted using a proxy chain. This method is used internally by the validate() method,
     * in which case the fingerprint and sessionId hashes are not verified.
     * The clientFingerprint is mandatory when anti-cloning is enabled
     * and the strength is below "clientCertificate", i.e. ticket is not a proxy ticket.
     *
     * @param ticket                                    the received service or proxy ticket, required.
     * @param targetService                             the URL for which the service revoked the ticket, required.
     * @param clientFingerprintEnabled                  are anti-cloning checks enabled?
     * @param clientFingerprint                         hash of the client fingerprint
     * @param sessionIdHash                             hash of the session Id
     * @param authenticationSuccessCallbackHandler the callback handler called when an AuthenticationSuccess is returned by the Proxy.
     * @return the validated user
     * @throws InvalidTicketException          it the received ticket is expired, was granted a long time
     *                                         a go, or for another service.
     * @throws InvalidServiceException         if the service URL for which the ticket was generated does not match the {@code targetService}
     * @throws InvalidUserException            if the received ticket belongs to a user who is not known by ECAS
     *                                         or whose account is locked
     * @throws EcasProxyCommunicationException if the client certificate used to connect to the ECAS proxy
     *                                         was not recognized.
     * @throws InternalEcasServerException     if the ECAS server has encountered
     *                                         an internal error which causes a temporary service blocking.
     * @throws FailedTicketValidationException if any other error occurred.
     * @throws InvalidStrengthException        if the authentication strength is lower than the strength that this
     *                                         application requires.
     * @throws InvalidProxyException           if the application does not accept proxy tickets or it does not trust one of
     *                                         the proxies this ticket was sent through.
     * @throws InvalidLoginDateException       if the login date is too old
     */
    ValidatedUser internalValidate(final String ticket,
                                   final String targetService,
                                   final boolean clientFingerprintEnabled,
                                   final String clientFingerprint,
                                   final String sessionIdHash,
                                   final AuthenticationSuccessCallbackHandler authenticationSuccessCallbackHandler)
        throws FailedTicketValidationException, InvalidStrengthException, InvalidProxyException,
               InvalidLoginDateException, UnexpectedLoginException {
        // Log prefix shared with the public validate method, so its lines and the anti-cloning
        // path's lines look the same.
        final String methodName = "validate";
        // Declared outside the try so the InvalidProxyException catch can log the received proxy
        // chain. It stays null when the failure happens before a success result is obtained.
        AuthenticationSuccess authSuccess = null;
        try {
            if (LOG.isDebugEnabled())
                LOG.debug(
                    new StringBuffer().append(methodName)
                                      .append(": validating [ticket='")
                                      .append(ticket)
                                      .append("', targetService='")
                                      .append(targetService)
                                      .append("', clientFingerprintEnabled='")
                                      .append(clientFingerprintEnabled)
                                      .append("', clientFingerprint='")
                                      .append(clientFingerprint)
                                      .append("', sessionIdHash='")
                                      .append(sessionIdHash)
                                      .append("']").toString());

            final ValidationResult validationResult;
            // With anti-cloning enabled, the fingerprint and session id hash travel with the
            // ticket in a PrivateServiceTicketInfo; otherwise only the ticket and service are
            // sent.
            if (clientFingerprintEnabled) {
                validationResult = proxyTicketValidator
                        .validate(new PrivateServiceTicketInfo(ticket, targetService, clientFingerprint, sessionIdHash));
            } else {
                validationResult = proxyTicketValidator
                        .validate(new ServiceTicketInfo(ticket, targetService));
            }

            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": finished validation [ticket='")
                                            .append(ticket)
                                            .append("']").toString());

            if (!validationResult.isSuccessful()) {
                // Any unsuccessful result is assumed to be an AuthenticationFailure. Another type
                // would fail the cast and be reported as UnexpectedLoginException by the Throwable
                // catch.
                final AuthenticationFailure authFailure = (AuthenticationFailure)validationResult;
                if (LOG.isDebugEnabled())
                    LOG.debug(new StringBuffer().append(methodName)
                                                .append(": validation failed [ticket='")
                                                .append(ticket)
                                                .append("'] because: ")
                                                .append(authFailure.getErrorCode()).toString());
                // Each error code is compared with the ValidationError constant on the left, so a
                // null code does not throw NullPointerException. Such a code falls through to the
                // generic FailedTicketValidationException, which carries both the code and the
                // message.
                if (ValidationError.INVALID_TICKET.toString().equals(authFailure.getErrorCode()))
                    throw new InvalidTicketException(authFailure.getErrorMessage());
                else if (ValidationError.INVALID_USER.toString().equals(authFailure.getErrorCode()))
                    throw new InvalidUserException(authFailure.getErrorMessage());
                else if (ValidationError.INVALID_SERVICE.toString().equals(authFailure.getErrorCode()))
                    throw new InvalidServiceException(authFailure.getErrorMessage());
                else if (ValidationError.INVALID_REQUEST.toString().equals(authFailure.getErrorCode()))
                    throw new InvalidRequestException(authFailure.getErrorMessage());
                else if (ValidationError.ECAS_PROXY_COMMUNICATION_ERROR.toString().equals(authFailure.getErrorCode()))
                    throw new EcasProxyCommunicationException(authFailure.getErrorMessage());
                else if (ValidationError.INTERNAL_ERROR.toString().equals(authFailure.getErrorCode()))
                    throw new InternalEcasServerException(authFailure.getErrorMessage());
                else
                    throw new FailedTicketValidationException("ECAS authentication error [code='" + authFailure.getErrorCode()
                                                              + "', message='" + authFailure.getErrorMessage() + "']");
            } else {
                // A successful result must likewise be an AuthenticationSuccess. From here on,
                // authSuccess is set for the catch blocks that log the proxy chain.
                authSuccess = (AuthenticationSuccess)validationResult;

                // Anti-cloning refuses the ticket only when all four conditions hold: checks are
                // enabled, no fingerprint was supplied, there are no proxies (a null list counts
                // as empty), and the strength is not client certificate. A proxy ticket or a
                // client-certificate login therefore passes without a fingerprint. This runs
                // before the strength and proxy checks, so a missing fingerprint is reported as
                // InvalidTicketException even when the strength would also be refused.
                if (clientFingerprintEnabled && null == clientFingerprint
                    && (null == authSuccess.getProxies() || authSuccess.getProxies().size() == 0) && !Strength.CLIENT_CERT
                        .getName().equals(authSuccess.getStrength())) {
                    // Anti-cloning enabled, no client fingerprint, ticket is not a proxy ticket and strength is not client certificate
                    final String message
                            = "could not find the clientFingerprint corresponding to this login transaction and ticket is not a proxy ticket";
                    if (LOG.isDebugEnabled())
                        LOG.debug(new StringBuffer().append(methodName)
                                                    .append(": refusing ticket='")
                                                    .append(ticket)
                                                    .append("' because: ")
                                                    .append(message)
                                                    .toString());

                    throw new InvalidTicketException(message);
                }

                // Call the callbackHandler
                if (null != authenticationSuccessCallbackHandler)
                    authenticationSuccessCallbackHandler.handle(authSuccess);

                // Runs after the success callback, so the handler also receives successes that are
                // then refused here for strength, an untrusted proxy chain or an old login date.
                // Moving the callback below this call would limit it to fully accepted users.
                final ValidatedUser validatedUser = validateAuthenticationSuccess(authSuccess);

                if (LOG.isDebugEnabled())
                    LOG.debug(
                        new StringBuffer().append(methodName).append(": authenticated user validation succeeded: ").append(
                            validatedUser).toString());

                return validatedUser;
            }
        } catch (final FailedTicketValidationException ftve) {
            throw ftve;
        } catch (final InvalidStrengthException ise) {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": strength refused [ticket='")
                                            .append(ticket)
                                            .append("'] because: ")
                                            .append(ise.getMessage())
                                            .toString());
            throw ise;
        } catch (final InvalidLoginDateException ilde) {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": loginDate refused [ticket='")
                                            .append(ticket)
                                            .append("'] because: ")
                                            .append(ilde.getMessage())
                                            .toString());
            throw ilde;
        } catch (final InvalidProxyException ipe) {
            // authSuccess is null-checked because this catch can be reached before a success was
            // assigned. The received chain is logged at error level together with either the
            // trusted proxies or a note that proxy tickets are not accepted at all.
            if (LOG.isErrorEnabled())
                LOG.error(new StringBuffer().append(methodName)
                                            .append(": refused to allow untrusted proxy to access this service:")
                                            .append(Line.EOL)
                                            .append("[ticket='")
                                            .append(ticket)
                                            .append("']")
                                            .append(Line.EOL)
                                            .append(null == authSuccess || null == authSuccess.getProxies() ? "" : new StringBuffer()
                        .append("--received proxy chain:").append(Line.EOL)
                        .append(StringArrays.renderStringArray(
                                (String[])authSuccess.getProxies().toArray(new String[authSuccess.getProxies().size()]),
                                "ChainProxy")).append(Line.EOL).append(null == ecasValidationConfig.getProxyChainTrustHandler() ?
                                                                       "--but this application does not accept proxy tickets" : new StringBuffer()
                                                                               .append("--list of authorized proxies:")
                                                                               .append(Line.EOL).append(StringArrays
                                .renderStringArray(ecasValidationConfig.getProxyChainTrustHandler().getTrustedProxies(),
                                                   "TrustedProxy")).toString())).toString());
            throw ipe;
        } catch (final ValidationException ve) {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": error [ticket='")
                                            .append(ticket)
                                            .append("'] because: ")
                                            .append(ve).toString(), ve);
            throw new UnexpectedLoginException(ve);
        } catch (final Throwable th) {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": unexpected error [ticket='")
                                            .append(ticket)
                                            .append("'] because: ")
                                            .append(th).toString(), th);
            throw new UnexpectedLoginException(th);
        }
    }

    /**
     * See {@link #validate} for more detail.
     */
    private ValidatedUser internalValidate(final String ticket,
                                           final String targetService)
        throws FailedTicketValidationException, InvalidStrengthException, InvalidProxyException,
               InvalidLoginDateException, UnexpectedLoginException {
        // Public ticket path: anti-cloning is off, so no fingerprint or session id hash is sent
        // and no success callback runs.
        return internalValidate(ticket, targetService, false /*no clientFingerprint check*/, null, null, null);
    }

    /**
     * Validate the ticket validation returned by the eCAS proxy
     */
    ValidatedUser validateAuthenticationSuccess(final AuthenticationSuccess authSuccess)
        throws InvalidStrengthException, InvalidProxyException, ExtraGroupHandlingException, InvalidLoginDateException {
        final String methodName = "validate";


        // If the strength is not acceptable, throw an InvalidStrengthException
        final StrengthManagerIntf strengthManager = ecasValidationConfig.getStrengthManager();
        // Strength is checked first. A refused strength throws before the proxy chain or login
        // date are looked at, so a caller sees only the first failing rule.
        final String strength = authSuccess.getStrength();
        if (!strengthManager.isAcceptable(strength)) {
            final String message = new StringBuffer().append("ECAS authentication strength \"")
                                                     .append(authSuccess.getStrength())
                                                     .append("\" is not acceptable for this application which requires \"")
                                                     .append(strengthManager.getAcceptedStrengthsAsCSVString())
                                                     .append("\"")
                                                     .toString();
            throw new InvalidStrengthException(message);
        } else if (null != authSuccess.getProxies() && authSuccess.getProxies().size() != 0) {
            final ProxyChainTrustHandlerIntf proxyChainTrustHandler = ecasValidationConfig.getProxyChainTrustHandler();
            // A ticket that came through proxies is refused outright when no
            // ProxyChainTrustHandler is configured.
            if (null == proxyChainTrustHandler) {
                final String message = "This application does not accept ECAS proxies";
                throw new InvalidProxyException(message);
            }
            final String[] proxyChain =
                    (String[])authSuccess.getProxies().toArray(new String[authSuccess.getProxies().size()]);
            // Nothing is read back from the trust handler, so a refusal has to come as an
            // exception, which propagates to the caller.
            proxyChainTrustHandler.validate(proxyChain);
        }

        // The login date is only checked when the configuration is a DetailedValidationConfigIntf
        // with a non-null LoginDateValidator. With any other configuration every login date is
        // accepted.
        if (ecasValidationConfig instanceof DetailedValidationConfigIntf) {
            final DetailedValidationConfigIntf detailedValidationConfig =
                    (DetailedValidationConfigIntf)ecasValidationConfig;
            final LoginDateValidatorIntf loginDateValidator = detailedValidationConfig.getLoginDateValidator();
            if (null != loginDateValidator && !loginDateValidator.validate(authSuccess.getLoginDate())) {
                final String message = new StringBuffer().append("ECAS login date \"")
                                                         .append(authSuccess.getLoginDate())
                                                         .append("\" is too old - a new authentication is required")
                                                         .toString();
                throw new InvalidLoginDateException(message, authSuccess.getLoginDate());
            }
        }

        // Every AuthenticationSuccess reaching this method must also be a
        // DetailedAuthenticationSuccess, including those built by
        // ProxyAuthenticationSuccess.Builder in the signed-message paths. Otherwise this cast
        // throws ClassCastException after all the checks above have already passed.
        final DetailedAuthenticationSuccess detailedAuthSuccess = (DetailedAuthenticationSuccess)authSuccess;
        final ExtraGroupHandlerIntf extraGroupHandler = ecasValidationConfig.getExtraGroupHandler();
        final List groupList = authSuccess.getGroups();
        List extraGroupList = null;
        // The UserDetailsExtraGroupHandlerIntf branch is tested first and receives the whole
        // detailed success; a handler implementing it never gets the plain username call. A null
        // handler leaves extraGroupList null.
        if (extraGroupHandler instanceof UserDetailsExtraGroupHandlerIntf) {
            final UserDetailsExtraGroupHandlerIntf userDetailsExtraGroupHandler =
                    (UserDetailsExtraGroupHandlerIntf)extraGroupHandler;
            extraGroupList = userDetailsExtraGroupHandler.getGroups(detailedAuthSuccess);
        } else if (null != extraGroupHandler) {
            extraGroupList = extraGroupHandler.getGroups(authSuccess.getUser());
        }

        // Null and empty extra group lists are logged alike as no extra group, but only the null
        // case reaches the builder as null.
        if (null != extraGroupList && !extraGroupList.isEmpty()) {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": user: ")
                                            .append(authSuccess.getUser())
                                            .append(" has extra groups: ")
                                            .append(extraGroupList)
                                            .toString());
        } else {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": user: ")
                                            .append(authSuccess.getUser())
                                            .append(" has no extra group")
                                            .toString());
        }

        // getLoginDate() must be non-null here, because its getTime() value in milliseconds is
        // handed to the builder. A missing login date ends in NullPointerException, which the
        // ticket path wraps as UnexpectedLoginException. Extra groups are stored apart from the
        // server groups, not merged, and stay null when no extra group handler is configured.
        return new ValidatedUserImpl.Builder(detailedAuthSuccess.getUser())
                                                    .groups(groupList)
                                                    .strength(detailedAuthSuccess.getStrength())
                                                    .loginDate(detailedAuthSuccess.getLoginDate().getTime())
                                                    .ticketType(detailedAuthSuccess.getTicketType())
                                                    .proxyGrantingProtocol(detailedAuthSuccess.getProxyGrantingProtocol())
                                                    .pgtIou(detailedAuthSuccess.getPgtIou())
                                                    .pgtId(detailedAuthSuccess.getPgtId())
                                                    .extraGroups(extraGroupList)
                                                    .departmentNumber(detailedAuthSuccess.getDepartmentNumber())
                                                    .email(detailedAuthSuccess.getEmail())
                                                    .employeeNumber(detailedAuthSuccess.getEmployeeNumber())
                                                    .employeeType(detailedAuthSuccess.getEmployeeType())
                                                    .firstName(detailedAuthSuccess.getFirstName())
                                                    .lastName(detailedAuthSuccess.getLastName())
                                                    .domain(detailedAuthSuccess.getDomain())
                                                    .domainUsername(detailedAuthSuccess.getDomainUsername())
                                                    .telephoneNumber(detailedAuthSuccess.getTelephoneNumber())
                                                    .userManager(detailedAuthSuccess.getUserManager())
                                                    .timeZone(detailedAuthSuccess.getTimeZone())
                                                    .locale(detailedAuthSuccess.getLocale())
                                                    .assuranceLevel(detailedAuthSuccess.getAssuranceLevel())
                                                    .build();
    }

    /**
     * Verifies the signature first and validates the message contents only when verification
     * returns a verified message.
     */
    ValidatedUser internalValidateSignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage,
                                                             final String targetService)
        throws InvalidSignatureException, InvalidStrengthException, InvalidProxyException,
               ExtraGroupHandlingException, InvalidLoginDateException {
        try {
            final VerifiedAuthenticatedMessage verifiedMessage =
                    AbstractVerifierFactory.getFactory().getVerifier().verifySignedAuthenticatedMessage(
                            signedAuthenticatedMessage);
            return validateVerifiedAuthenticatedMessage(verifiedMessage, targetService);
        } catch (final eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException ise) {
            // Each of the four verification failures becomes this package's
            // InvalidSignatureException with the verifier exception as cause. All four map the
            // same way, so their order only decides which catch runs.
            throw new InvalidSignatureException(ise);
        } catch (final InvalidCertificateException ice) {
            throw new InvalidSignatureException(ice);
        } catch (final InvalidDigestException ide) {
            throw new InvalidSignatureException(ide);
        } catch (final VerificationException ve) {
            throw new InvalidSignatureException(ve);
        }
    }

    /**
     * Validates a message that is already verified; the signature is not checked again here.
     */
    ValidatedUser validateVerifiedAuthenticatedMessage(final VerifiedAuthenticatedMessage verifiedAuthenticatedMessage,
                                                       final String targetService)
        throws InvalidStrengthException, InvalidProxyException,
               ExtraGroupHandlingException, InvalidLoginDateException {
        final String methodName = "validateSignedAuthenticatedMessage";
        AuthenticationSuccess authSuccess = null;
        try {
            // methodName names the public entry point so that log lines from both signed-message
            // paths read the same way.
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": verifying[verifiedAuthenticatedMessage='")
                                            .append(verifiedAuthenticatedMessage)
                                            .append("',targetService='")
                                            .append(targetService)
                                            .append("']")
                                            .toString());

            final MessageInfo messageInfo =
                    verifiedAuthenticatedMessage.getMessageAuthenticationSignature().getMessageInfo();

            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": finished transaction verification [transaction='")
                                            .append(messageInfo)
                                            .append("']: result = ")
                                            .append(messageInfo).toString());

            final AuthenticationInfo authenticationInfo = messageInfo.getAuthenticationInfo();
            // Proxies from the authentication info are carried over, so a signed authenticated
            // message goes through the same proxy trust check as a proxied ticket. The login
            // timestamp becomes the login date judged by the login date validator.
            authSuccess = new ProxyAuthenticationSuccess.Builder(authenticationInfo.getUsername())
                    .groups(authenticationInfo.getGroups())
                    .loginDate(authenticationInfo.getLoginTimeStamp())
                    .strength(authenticationInfo.getLoginStrength())
                    .proxies(authenticationInfo.getProxies()).build();
            final ValidatedUser validatedUser = validateAuthenticationSuccess(authSuccess);

            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": authenticated message validation succeeded: ")
                                            .append(validatedUser).toString());

            return validatedUser;
        } catch (final InvalidStrengthException ise) {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": strength refused [verifiedAuthenticatedMessage='")
                                            .append(verifiedAuthenticatedMessage)
                                            .append("'] because: ")
                                            .append(ise.getMessage())
                                            .toString());
            throw ise;
        } catch (final InvalidProxyException ipe) {
            if (LOG.isErrorEnabled())
                LOG.error(new StringBuffer().append(methodName)
                                            .append(": refused to allow untrusted proxy to access this service:")
                                            .append(Line.EOL)
                                            .append("[verifiedAuthenticatedMessage='")
                                            .append(verifiedAuthenticatedMessage)
                                            .append("']")
                                            .append(Line.EOL)
                                            .append(null == authSuccess || null == authSuccess.getProxies() ? "" : new StringBuffer()
                        .append("--received proxy chain:").append(Line.EOL)
                        .append(StringArrays.renderStringArray(
                                (String[])authSuccess.getProxies().toArray(new String[authSuccess.getProxies().size()]),
                                "ChainProxy")).append(Line.EOL).append(null == ecasValidationConfig.getProxyChainTrustHandler() ?
                                                                       "--but this application does not accept proxy tickets" : new StringBuffer()
                                                                               .append("--list of authorized proxies:")
                                                                               .append(Line.EOL).append(StringArrays
                                .renderStringArray(ecasValidationConfig.getProxyChainTrustHandler().getTrustedProxies(),
                                                   "TrustedProxy")).toString())).toString());

            // Rethrown after logging so the caller still receives InvalidProxyException, which
            // this method declares.
            throw ipe;
        }
    }

    /**
     * Verifies the signed user confirmation first and validates its signer details only when
     * verification returns a verified message.
     */
    ValidatedUser internalValidateSignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage,
                                                                final String targetService)
        throws InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException,
               UnexpectedLoginException, InvalidLoginDateException {
        try {
            final VerifiedUserConfirmationMessage verifiedMessage =
                    AbstractVerifierFactory.getFactory().getVerifier().verifySignedUserConfirmationMessage(
                            signedUserConfirmationMessage);
            return validateVerifiedUserConfirmationMessage(verifiedMessage, targetService);
        } catch (final eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException ise) {
            // Same mapping as for authenticated messages: every verification failure becomes
            // InvalidSignatureException with the original as cause.
            throw new InvalidSignatureException(ise);
        } catch (final InvalidCertificateException ice) {
            throw new InvalidSignatureException(ice);
        } catch (final InvalidDigestException ide) {
            throw new InvalidSignatureException(ide);
        } catch (final VerificationException ve) {
            throw new InvalidSignatureException(ve);
        }
    }

    /**
     * Validates an already verified user confirmation; the signature is not checked again here.
     */
    ValidatedUser validateVerifiedUserConfirmationMessage(final VerifiedUserConfirmationMessage verifiedUserConfirmationMessage,
                                                          final String targetService)
        throws InvalidStrengthException, ExtraGroupHandlingException,
               UnexpectedLoginException, InvalidLoginDateException {
        final String methodName = "validateSignedUserConfirmationMessage";
        AuthenticationSuccess authSuccess = null;
        try {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(":verifying[verifiedUserConfirmationMessage='")
                                            .append(verifiedUserConfirmationMessage)
                                            .append("',targetService='")
                                            .append(targetService)
                                            .append("']")
                                            .toString());

            final SignatureInfo signatureInfo =
                    verifiedUserConfirmationMessage.getUserConfirmationSignature().getSignatureInfo();

            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": finished verifiedUserConfirmationMessage verification [parsed signatureInfo='")
                                            .append(signatureInfo)
                                            .append("']")
                                            .toString());

            final SignerInfo signerInfo = signatureInfo.getSignerInfo();
            // Only the user, sign time and sign strength are set, and no groups or proxies are
            // passed to the builder. The sign time stands in as the login date, so the login date
            // validator judges when the message was signed, and the strength check applies to the
            // sign strength.
            authSuccess = new ProxyAuthenticationSuccess.Builder(signerInfo.getUsername())
                    .loginDate(signerInfo.getSignTimeStamp())
                    .strength(signerInfo.getSignStrength()).build();

            final ValidatedUser validatedUser = validateAuthenticationSuccess(authSuccess);

            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": verifiedUserConfirmationMessage validation succeeded: ")
                                            .append(validatedUser).toString());

            return validatedUser;
        } catch (final InvalidStrengthException ise) {
            if (LOG.isDebugEnabled())
                LOG.debug(new StringBuffer().append(methodName)
                                            .append(": strength refused [verifiedUserConfirmationMessage='")
                                            .append(verifiedUserConfirmationMessage)
                                            .append("'] because: ")
                                            .append(ise.getMessage())
                                            .toString());
            // Rethrown after logging so the caller still receives InvalidStrengthException rather
            // than a wrapped exception.
            throw ise;
        } catch (final InvalidProxyException ipe) {
            // This method does not declare InvalidProxyException, so a proxy refusal from
            // validateAuthenticationSuccess is wrapped as UnexpectedLoginException. The success
            // built above is given no proxies.
            throw new UnexpectedLoginException(ipe);
        }
    }


    /**
     * The hash depends only on the configuration and is 0 for a null one. equals is not
     * overridden, so identity equality applies, which stays consistent with this hash.
     */
    public int hashCode() {
        return null == ecasValidationConfig ? 0 : ecasValidationConfig.hashCode();
    }
}
