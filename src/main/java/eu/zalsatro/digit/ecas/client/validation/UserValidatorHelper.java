/*
 * Authenticates users in three ways: a service ticket checked through a ProxyTicketValidator, a
 * signed authenticated message, or a signed user confirmation message. The two signed paths verify
 * the signature with a Verifier built on each call, then copy the signed user data into a
 * ProxyAuthenticationSuccess. All three paths end in validateAuthenticationSuccess, which checks
 * strengths, the proxy chain and the login date in that order, then gathers extra groups and
 * extended details into a ValidatedUserImpl. The three fields are set once in the constructor and
 * shared by every call. Exceptions that the public interface does not declare are wrapped in
 * UnexpectedLoginException.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.configuration.Configurable;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfiguration;
import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.constants.ValidationError;
import eu.zalsatro.digit.ecas.client.jaas.EcasProxyCommunicationException;
import eu.zalsatro.digit.ecas.client.jaas.ExtendedUserDetails;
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
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.SignatureInfo;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
import eu.zalsatro.digit.ecas.client.signature.SignerInfo;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedUserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.impl.AbstractExtraSignatureParametersRegistryFactory;
import eu.zalsatro.digit.ecas.client.signature.impl.SignatureConfigImpl;
import eu.zalsatro.digit.ecas.client.signature.impl.VerifierConfigurationImpl;
import eu.zalsatro.digit.ecas.client.signature.verify.AbstractVerifierFactory;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidDigestException;
import eu.zalsatro.digit.ecas.client.signature.verify.PublicKeyValidator;
import eu.zalsatro.digit.ecas.client.signature.verify.VerificationException;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifier;
import eu.zalsatro.digit.ecas.client.signature.verify.X509CertificateValidator;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.StringArrays;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

/**
 * A helper object to perform user authentication after having extracted
 * a service ticket from an authentication request.
 * <p>
 * The validation involves checking the ticket validity against the ECAS Proxy
 * Service as well as checking that the strength under which the user logged in
 * is acceptable for this client, that any proxy chain is trusted and that the
 * login date is acceptable. <br/>The returned
 * {@link ValidatedUserImpl} object contains information about the user and their
 * attributes.
 * <p>
 * The methods of this DesktopUserValidator interface ignore client fingerprint.
 *
 * @see ProxyTicketValidator
 */
public final class UserValidatorHelper
    implements DesktopUserValidator
{
    /** The log. */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(UserValidatorHelper.class);

    /**
     * Default config. It is used when no per-call override is given, and it is always used by the
     * signed-message paths and by newVerifier.
     */
    private final EcasValidationConfigIntf ecasValidationConfig;
    /**
     * Built from the default config. internalValidate reuses it unless a per-call config fails the
     * equal test, in which case a throwaway validator is built for that call.
     */
    private final ProxyTicketValidator proxyTicketValidator;
    /**
     * Created once and handed to every Verifier that newVerifier builds, so all signature checks
     * share one registry.
     */
    private final SignatureTypeRegistry signatureTypeRegistry;

    /**
     * Constructor
     *
     * @param ecasValidationConfig the required configuration which specifies the parameters we need to
     *      be able to undertake the validation, such as the strength manager, the proxy chain trust
     *      handler and the extra group handler.
     */
    public UserValidatorHelper( final EcasValidationConfigIntf ecasValidationConfig )
    {
        // The null check runs first, because the validator created next and every later validation
        // read from this config.
        CommonUtils.checkNotNull( ecasValidationConfig, "ecasValidationConfig" );
        this.ecasValidationConfig = ecasValidationConfig;
        // The ticket validator takes the same config object, so its settings match the default
        // strength, proxy and group checks.
        this.proxyTicketValidator = new ProxyTicketValidator( ecasValidationConfig );
        this.signatureTypeRegistry = AbstractExtraSignatureParametersRegistryFactory.newRegistry();
    }

    /**
     * Gets the validation config for this helper.
     */
    /* package-private */ EcasValidationConfigIntf getEcasValidationConfig()
    {
        return ecasValidationConfig;
    }

    /**
     * Gets the ProxyTicketValidator that will be used to actually do the heavy lifting
     * with regards to talking to the ECAS Proxy service.
     *
     * @return the proxyTicketValidator
     */
    /* package-private */ ProxyTicketValidator getProxyTicketValidator()
    {
        // Returns only the default validator; a per-call validator created inside internalValidate
        // is never stored here.
        return proxyTicketValidator;
    }

    /**
     * No client fingerprint, config override or callback is used: the three-argument
     * internalValidate fills in false and nulls for them.
     */
    @Override
    public final ValidatedUser validate( final String ticket,
                                             final String targetService )
        throws FailedTicketValidationException,
               InvalidStrengthException,
               InvalidProxyException,
               InvalidLoginDateException,
               UnexpectedLoginException
    {
        final String realRemoteAddr;
        try
        {
            // The address sent to the validator as the remote address is this machine's own
            // address, taken from the local host lookup.
            realRemoteAddr = InetAddress.getLocalHost().getHostAddress();
        }
        catch( final UnknownHostException uhe )
        {
            // The interface method declares only login exceptions, so a failed local host lookup
            // is reported as an unexpected login failure.
            throw new UnexpectedLoginException( uhe );
        }
        return internalValidate( ticket, targetService, realRemoteAddr );
    }

    /**
     * TypeMappingException is not part of this interface method's contract, so a mapping failure
     * from the inner call is wrapped.
     */
    @Override
    public final ValidatedUser validateSignedUserConfirmationMessage( final UserConfirmationMessage signedUserConfirmationMessage,
                                                                          final String targetService )
        throws InvalidSignatureException,
               InvalidStrengthException,
               ExtraGroupHandlingException,
               InvalidLoginDateException,
               UnexpectedLoginException
    {
        try
        {
            return internalValidateSignedUserConfirmationMessage( signedUserConfirmationMessage, targetService );
        }
        catch( final TypeMappingException tme )
        {
            throw new UnexpectedLoginException( tme );
        }
    }

    /**
     * Unlike the confirmation path, InvalidProxyException passes through unchanged here, because
     * signed authenticated messages may carry a proxy chain.
     */
    @Override
    public final ValidatedUser validateSignedAuthenticatedMessage( final AuthenticatedMessage signedAuthenticatedMessage,
                                                                       final String targetService )
        throws InvalidSignatureException,
               InvalidStrengthException,
               InvalidProxyException,
               ExtraGroupHandlingException,
               InvalidLoginDateException,
               UnexpectedLoginException
    {
        try
        {
            return internalValidateSignedAuthenticatedMessage( signedAuthenticatedMessage, targetService );
        }
        catch( final TypeMappingException tme )
        {
            throw new UnexpectedLoginException( tme );
        }
    }

    /**
     * Validate a service ticket against the ECAS Proxy Service.
     *
     * @param ticket        the service ticket.
     * @param targetService the service for which the ticket was delivered.
     * @param realRemoteAddr      the remote IP address of the incoming request.
     * @param clientFingerprintEnabled - if true, client fingerprint related parameters (clientFingerprint, sessionIdHash) are used to validate the request
     * @param clientFingerprint - the client fingerprint.
     * @param sessionIdHash - the hashcode of the session ID.
     * @param actualValidationConfig - the ECAS validation config to use for this request - if null the class default ecasValidationConfig is used
     * @param authenticationSuccessCallbackHandler - callback to be run on the AuthenticationSuccess object returned by ECAS before the ECAS client validation process is started - it is not run if ECAS returns an authentication failure.
     * @return the validated user's details.
     */
    /* package-private */ ValidatedUserImpl internalValidate( final String ticket,
                                                               final String targetService,
                                                               final String realRemoteAddr,
                                                               final boolean clientFingerprintEnabled,
                                                               final String clientFingerprint,
                                                               final String sessionIdHash,
                                                               final EcasValidationConfigIntf actualValidationConfig,
                                                               final AuthenticationSuccessCallbackHandlerV2 authenticationSuccessCallbackHandler )
        throws FailedTicketValidationException,
               InvalidStrengthException,
               InvalidProxyException,
               InvalidLoginDateException,
               UnexpectedLoginException
    {
        // This is only a log prefix; it is shared by every debug and error message below.
        final String methodName = "validate";
        // It stays null until the proxy service reports success, so each catch block checks it
        // before adding the user name to its log line.
        AuthenticationSuccess authSuccess = null;
        // Read once so that all log decisions in this call agree, even if the log level changes
        // during the call.
        final boolean isDebugEnabled = LOG.isDebugEnabled();
        // It starts as the caller's override and is replaced by the default when the override is
        // null. The resolved value is also used for the checks after success and for the proxy
        // error log.
        EcasValidationConfigIntf finalActualValidationConfig = actualValidationConfig;
        try
        {
            if ( isDebugEnabled )
            {
                LOG.debug( methodName + ": validating [ticket='" + ticket + "', targetService='" + targetService
                            + "', clientFingerprintEnabled='" + clientFingerprintEnabled  + "', clientFingerprint='" + clientFingerprint
                            + "', sessionIdHash='" + sessionIdHash  + "']" );
            }
            // The shared validator is used unless the override config is judged different from the
            // default.
            ProxyTicketValidator finalProxyTicketValidator = proxyTicketValidator;
            // With no override, the default config and the shared validator are both kept.
            if  ( null == finalActualValidationConfig )
            {
                finalActualValidationConfig = ecasValidationConfig;
            }
            else
            {
                // equal treats configs as the same when they are the same reference, or have equal
                // hash codes and equal proxy callback URLs. For example, an override with the same
                // hash and the same callback URL reuses the shared validator. One with a different
                // hash gets a new validator.
                if ( !equal( finalActualValidationConfig, ecasValidationConfig ) )
                {
                    if ( isDebugEnabled )
                    {
                        LOG.debug( methodName + ": updating validation config for [ticket='" + ticket + "', targetService='" + targetService + "'] to :" + finalActualValidationConfig );
                    }
                    // This validator lives only for this call and is not cached, so each differing
                    // override builds a new one.
                    finalProxyTicketValidator = new ProxyTicketValidator( finalActualValidationConfig );
                }
            }


            final ValidationResult validationResult;
            // When fingerprinting is on, the request info also carries the fingerprint and session
            // ID hash. Otherwise only the ticket, service and address are sent.
            if ( clientFingerprintEnabled )
            {
                validationResult = finalProxyTicketValidator.validate(
                    new PrivateServiceTicketInfo( ticket, targetService, realRemoteAddr, clientFingerprint, sessionIdHash ) );
            }
            else
            {
                validationResult = finalProxyTicketValidator.validate(
                    new ServiceTicketInfo( ticket, targetService, realRemoteAddr ) );
            }
            if ( isDebugEnabled )
            {
                LOG.debug( methodName + ": finished validation [ticket='" + ticket + "']: successful=" + validationResult.isSuccessful() );
            }

            // A failed result is read as an AuthenticationFailure. Its error code picks the
            // exception type, and the first matching code wins.
            if( !validationResult.isSuccessful() )
            {
                final AuthenticationFailure authFailure = (AuthenticationFailure) validationResult;

                if ( isDebugEnabled )
                {
                    LOG.debug( methodName + ": validation failed [ticket='" + ticket + "'] because: " + authFailure.getErrorCode() );
                }

                // Codes are compared as strings against each ValidationError's toString, so a code
                // string matching none of these falls through to the generic exception below.
                if ( ValidationError.INVALID_TICKET.toString().equals( authFailure.getErrorCode() ) )
                {
                    // The ticket goes into the exception along with the server's message, so
                    // callers can tell which ticket was refused.
                    throw new InvalidTicketException( authFailure.getErrorMessage(), ticket );
                }

                if( ValidationError.INVALID_USER.toString().equals( authFailure.getErrorCode() ) )
                {
                    throw new InvalidUserException( authFailure.getErrorMessage() );
                }

                if( ValidationError.INVALID_SERVICE.toString().equals( authFailure.getErrorCode() ) )
                {
                    // The target service is attached so that the refused service name is available
                    // to the caller.
                    throw new InvalidServiceException( authFailure.getErrorMessage(), targetService );
                }

                if( ValidationError.INVALID_REQUEST.toString().equals( authFailure.getErrorCode() ) )
                {
                    throw new InvalidRequestException( authFailure.getErrorMessage() );
                }

                if( ValidationError.ECAS_PROXY_COMMUNICATION_ERROR.toString().equals( authFailure.getErrorCode() ) )
                {
                    throw new EcasProxyCommunicationException( authFailure.getErrorMessage() );
                }

                if( ValidationError.INTERNAL_ERROR.toString().equals( authFailure.getErrorCode() ) )
                {
                    throw new InternalEcasServerException( authFailure.getErrorMessage() );
                }

                // Any other error code is reported with both its code and message in the text,
                // e.g. "ECAS authentication error [code='X', message='Y']".
                throw new FailedTicketValidationException( "ECAS authentication error [code='" + authFailure.getErrorCode()
                                                            + "', message='" + authFailure.getErrorMessage() + "']" );
            }

            // Only a successful result reaches this cast. From here on, authSuccess is non-null
            // for the catch blocks' logging.
            authSuccess = (AuthenticationSuccess) validationResult;
            
            // With fingerprinting on but no fingerprint supplied, the ticket is accepted only if
            // it has a non-empty proxy chain or a sole CLIENT_CERT strength. For example,
            // strengths [CLIENT_CERT] pass, but [CLIENT_CERT, another] are refused because exactly
            // one strength is required.
            if ( clientFingerprintEnabled && null == clientFingerprint
                && ( null == authSuccess.getProxies() || authSuccess.getProxies().isEmpty() )
                && !isClientCertStrength( authSuccess ) )
            {
                final String message = "could not find the clientFingerprint corresponding to this login transaction and ticket is not a proxy ticket";
                if ( isDebugEnabled )
                {
                    LOG.debug( methodName + ": refusing ticket='" + ticket
                                + "' of user='" + authSuccess.getUser() + "' because: " + message );
                }
                throw new InvalidTicketException( message, ticket );
            }
            
            // The callback runs only after a successful and fingerprint-checked result. Whatever
            // it returns replaces authSuccess and is what gets validated.
            if ( null != authenticationSuccessCallbackHandler )
            {
                authSuccess = authenticationSuccessCallbackHandler.handle( authSuccess );
            }
            // The resolved config is used here, so an override's strength, proxy, login date and
            // group settings apply to this call.
            final ValidatedUserImpl validatedUser = validateAuthenticationSuccess( authSuccess, finalActualValidationConfig );
            if ( isDebugEnabled )
            {
                LOG.debug( methodName + ": authenticated user validation succeeded: " + validatedUser );
            }
            return validatedUser;
        }
        catch( final FailedTicketValidationException ftve )
        {
            throw ftve;
        }
        catch( final InvalidStrengthException ise )
        {
            if ( isDebugEnabled )
            {
                LOG.debug( methodName + ": strength refused [ticket='" + ticket
                            + ( null == authSuccess ? "" : ( "', user='" + authSuccess.getUser() ) )
                            + "'] because: " + ise.getMessage() );
            }
            throw ise;
        }
        catch( final InvalidLoginDateException ilde )
        {
            if ( isDebugEnabled )
            {
                LOG.debug( methodName + ": loginDate refused [ticket='" + ticket
                            + ( null == authSuccess ? "" : ( "', user='" + authSuccess.getUser() ) )
                            + "'] because: " + ilde.getMessage() );
            }
            throw ilde;
        }
        catch( final InvalidProxyException ipe )
        {
            if( LOG.isErrorEnabled() )
            {
                LOG.error( methodName + ": refused to allow untrusted proxy to access this service:" + Line.EOL
                            + "[ticket='" + ticket
                            + ( null == authSuccess ? "" : ( "', user='" + authSuccess.getUser() ) ) + "']"
                            + Line.EOL
                            + (
                                ( null == authSuccess || null == authSuccess.getProxies() )
                                ? ""
                                : ( "--received proxy chain:" + Line.EOL
                                    + StringArrays.renderStringArray(
                                            (String[]) authSuccess.getProxies().toArray( new String[ authSuccess.getProxies().size() ] ),
                                            "Received ChainProxy" )
                                    + Line.EOL
                                    + (
                                        ( null == finalActualValidationConfig.getProxyChainTrustHandler() )
                                        ? "--but this application does not accept proxy tickets"
                                        : ( "--list of authorized proxies:" + Line.EOL
                                            + StringArrays.renderStringArrayIncreasing( finalActualValidationConfig.getProxyChainTrustHandler().getTrustedProxies(), "Configured TrustedProxy" ) )
                                    ) 
                                )
                            )  );
            }
            throw ipe;
        }
        catch( final ExtraGroupHandlingException eghe )
        {
            if( LOG.isErrorEnabled() )
            {
                LOG.error( methodName + ": extra groups could not be retreieved [ticket='"
                            + ticket
                            + ( null == authSuccess ? "" : ( "', user='" + authSuccess.getUser() ) )
                            + "'] because: " +eghe, eghe );
            }
            throw new UnexpectedLoginException( eghe );
        }
        catch( final TypeMappingException tme )
        {
            if( LOG.isErrorEnabled() )
            {
                LOG.error( methodName + ": user type could not be mapped [ticket='"
                            + ticket
                            + ( null == authSuccess ? "" : ( "', user='" + authSuccess.getUser() ) )
                            + "'] because: " +tme, tme );
            }
            throw new UnexpectedLoginException( tme );
        }
        catch( final ValidationException ve )
        {
            if ( isDebugEnabled )
            {
                LOG.debug( methodName + ": error [ticket='" + ticket
                            + ( null == authSuccess ? "" : ( "', user='" + authSuccess.getUser() ) )
                            + "'] because: " + ve, ve );
            }
            throw new UnexpectedLoginException( ve );
        }
        catch( final Throwable th )
        {
            if ( isDebugEnabled )
            {
                LOG.debug( methodName + ": unexpected error [ticket='" + ticket
                            + ( null == authSuccess ? "" : ( "', user='" + authSuccess.getUser() ) )
                            + "'] because: " + th, th );
            }
            throw new UnexpectedLoginException( th );
        }
    }

    /**
     * Returns true for the same reference, false when exactly one is null, and false when the hash
     * codes differ. Otherwise it returns true only when both proxy callback URLs are null or
     * equal. No other config field is compared beyond the hash code.
     */
    private static boolean equal( final EcasValidationConfigIntf c1, final EcasValidationConfigIntf c2 )
    {
        if ( c1 == c2 )
        {
            return true;
        }
        
        if ( null == c1 || null == c2 )
        {
            return false;
        }
        
        if ( c1.hashCode() != c2.hashCode() )
        {
            return false;
        }
        
        if ( null == c1.getEcasProxyCallbackUrl()
             ? null != c2.getEcasProxyCallbackUrl()
             : !c1.getEcasProxyCallbackUrl().equals( c2.getEcasProxyCallbackUrl() ) )
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true only for a non-null list with exactly one entry equal to CLIENT_CERT's name. A
     * null list, an empty list or a list of two entries gives false.
     */
    private boolean isClientCertStrength( final AuthenticationSuccess authSuccess )
    {
        final List strengths = authSuccess.getStrengths();
        return null != strengths
               && strengths.size() == 1
               && Strength.CLIENT_CERT.getName().equals( strengths.get( 0 ) );
    }

    /**
     * Validate a service ticket against the ECAS Proxy Service - no client fingerprint required, or validation configuration override specified (classic usage).
     *
     * @param ticket        the service ticket.
     * @param targetService the service for which the ticket was delivered.
     * @param realRemoteAddr      the remote IP address of the incoming request.
     * @return the validated user's details.
     */
    private ValidatedUserImpl internalValidate( final String ticket,
                                                final String targetService,
                                                final String realRemoteAddr )
        throws FailedTicketValidationException,
               InvalidStrengthException,
               InvalidProxyException,
               InvalidLoginDateException,
               UnexpectedLoginException
    {
        // This is the plain ticket path: fingerprinting is off, there is no fingerprint or session
        // hash, there is no override (so the default config is used), and there is no callback.
        return internalValidate( ticket, targetService, realRemoteAddr, false, null, null, null, null );
    }

    /**
     * Validate the result from a call to the ECAS serviceValidate
     * call after the ticket has already been validated: checks the strengths, the proxy chain
     * and the login date, then resolves extra groups and extended user details.
     *
     * @param authSuccess the AuthenticationSuccess instance generated by the first validation step.
     * @return the validated user's details.
     */
    /* package-private */ ValidatedUserImpl validateAuthenticationSuccess( final AuthenticationSuccess authSuccess )
        throws InvalidStrengthException,
               InvalidProxyException,
               ExtraGroupHandlingException,
               InvalidLoginDateException,
               TypeMappingException
    {
        // Always uses the default config. Both signed-message paths come through here, so they
        // ignore any per-call override.
        return validateAuthenticationSuccess( authSuccess, ecasValidationConfig );
    }

    /**
     * Checks run in a fixed order: strengths, then proxy chain, then login date. Only after all
     * three pass are extra groups and extended details fetched, so a refused user never triggers
     * group lookups.
     */
    private ValidatedUserImpl validateAuthenticationSuccess( final AuthenticationSuccess authSuccess,
                                                             final EcasValidationConfigIntf actualValidationConfig )
        throws InvalidStrengthException,
               InvalidProxyException,
               ExtraGroupHandlingException,
               InvalidLoginDateException,
               TypeMappingException
    {
        // This shares the "validate" log prefix with the ticket path.
        final String methodName = "validate";

        final StrengthManagerIntf strengthManager = actualValidationConfig.getStrengthManager();

        final List authSuccessStrengths = authSuccess.getStrengths();

        // The strength manager returns the subset of the reported strengths that this application
        // accepts. An empty subset means none qualify.
        final List acceptableStrengthStrs = strengthManager.retainAcceptable( authSuccessStrengths );
        if( acceptableStrengthStrs.isEmpty() )
        {
            // String.valueOf handles a null strength list too, rendering it as "null" in the
            // message.
            final String strengthListStr = String.valueOf( authSuccessStrengths );
            final String message = "ECAS authentication strengths \"" + strengthListStr
                                   + "\" are not acceptable for this application which requires \""
                                   + strengthManager.getAcceptedStrengthsAsCSVString() + "\""; 
            // The message names both the reported strengths and the accepted ones as CSV, and the
            // reported list string is attached to the exception.
            throw new InvalidStrengthException( message, strengthListStr );
        }
        Strength.valuesOf( acceptableStrengthStrs );

        final List proxies = authSuccess.getProxies();
        // A null or empty proxy list is treated as a direct login, and the trust handler is
        // skipped entirely.
        if ( !( null == proxies
                || proxies.size() == 0 ) )
        {
            final ProxyChainTrustHandlerIntf proxyChainTrustHandler = actualValidationConfig.getProxyChainTrustHandler();

            // The list is copied into an array in its original order, because both the trust
            // handler and the exception take an array.
            final String[] proxyChain = (String[]) proxies.toArray( new String[ proxies.size() ] );
            // Without a trust handler, every non-empty proxy chain is refused, whatever the
            // proxies are.
            if( null == proxyChainTrustHandler )
            {
                String message = "This application does not accept ECAS proxies";
                throw new InvalidProxyException( message, proxyChain );
            }

            // The handler judges the whole chain. Any value it returns is ignored, so only an
            // exception from it stops validation.
            proxyChainTrustHandler.validate( proxyChain );
        }

        /*
         * Login date check and extended user details mapper, only available with a detailed validation config.
         */
        ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper = null;
        // Only a detailed config supplies a login date validator and an extended details mapper. A
        // plain config skips the login date check and yields no extended details.
        if( actualValidationConfig instanceof DetailedValidationConfigIntf )
        {
            final DetailedValidationConfigIntf detailedValidationConfig = (DetailedValidationConfigIntf) actualValidationConfig;

            final LoginDateValidatorIntf loginDateValidator = detailedValidationConfig.getLoginDateValidator();
            // A null validator means login age is not checked. A false result rejects the user,
            // and the offending login date is carried in the exception.
            if ( null != loginDateValidator && !loginDateValidator.validate( authSuccess.getLoginDate() ) )
            {
                final String message =
                    "ECAS login date \"" + authSuccess.getLoginDate() + "\" is too old - a new authentication is required";
                throw new InvalidLoginDateException( message, authSuccess.getLoginDate() );
            }

            // The mapper may be null. Mapping is then skipped and extended details stay null.
            extendedUserDetailsTypeMapper = detailedValidationConfig.getExtendedUserDetailsTypeMapper();
        }

        // The builder and the group handler below read ticket type, proxy-granting and detail
        // fields that only the ServiceAuthenticationSuccess view exposes.
        final ServiceAuthenticationSuccess detailedAuthSuccess = (ServiceAuthenticationSuccess) authSuccess;

        final ExtraGroupHandlerIntf extraGroupHandler = actualValidationConfig.getExtraGroupHandler();
        final List groupList = authSuccess.getGroups();
        final List extraGroupList;
        // A user-details group handler receives the full success object. A plain handler receives
        // only the user name. With no handler, the extra groups are null.
        if ( extraGroupHandler instanceof UserDetailsExtraGroupHandlerIntf )
        {
            final UserDetailsExtraGroupHandlerIntf userDetailsExtraGroupHandler = (UserDetailsExtraGroupHandlerIntf) extraGroupHandler;
            extraGroupList = userDetailsExtraGroupHandler.getGroups( detailedAuthSuccess );
        }
        else if ( null != extraGroupHandler )
        {
            extraGroupList = extraGroupHandler.getGroups( authSuccess.getUser() );
        }
        else
        {
            extraGroupList = null;
        }

        // A null list and an empty list are both logged as "no extra group"; this branch affects
        // logging only.
        if ( !( null == extraGroupList || extraGroupList.isEmpty() ) )
        {
            if ( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": user: " + authSuccess.getUser() + " has extra groups: " + extraGroupList );
            }
        }
        else
        {
            if ( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": user: " + authSuccess.getUser() + " has no extra group" );
            }
        }

        ExtendedUserDetails extendedUserDetails = null;
        if ( null != extendedUserDetailsTypeMapper )
        {
            // Mapping failures are logged with the mapper's class name, then rethrown so that the
            // caller decides how to report them.
            try
            {
                extendedUserDetails = extendedUserDetailsTypeMapper.map( detailedAuthSuccess );
            }
            catch( final TypeMappingException tme )
            {
                if ( LOG.isErrorEnabled() )
                {
                    LOG.error( methodName + ": unable to map user: " + authSuccess.getUser()
                                + " with configured ExtendedUserDetailsTypeMapper: " + extendedUserDetailsTypeMapper.getClass().getName()
                                + " due to " + tme, tme );
                }
                throw tme;
            }
        }

        // Groups reported by the server and extra groups from the handler are kept in separate
        // fields. Extended details may be null when no mapper ran.
        final ValidatedUserImpl validatedUser = ValidatedUserImpl.builder( detailedAuthSuccess )
                                                                  .groups( groupList )
                                                                  .ticketType( detailedAuthSuccess.getTicketType() )
                                                                  .proxies( detailedAuthSuccess.getProxies() )
                                                                  .proxyGrantingProtocol( detailedAuthSuccess.getProxyGrantingProtocol() )
                                                                  .pgtIou( detailedAuthSuccess.getPgtIou() )
                                                                  .pgtId( detailedAuthSuccess.getPgtId() )
                                                                  .extraGroups( extraGroupList )
                                                                  .extendedUserDetails( extendedUserDetails )
                                                                  .build();
        return validatedUser;
    }

    /**
     * A new verifier configured as the signature client configures its own: the selected validators
     * check the signer with the default certificate validation path on the host of the validation URL.
     */
    private Verifier newVerifier()
    {
        // The revocation URL is the default value resolved against the validation URL with
        // URI.resolve, so a relative default lands on the same scheme and host. The other settings
        // stay null apart from the secure URL config.
        final SignatureConfig signatureConfig = new SignatureConfigImpl( null, null, null, null,
            URI.create( ecasValidationConfig.getCasValidate() ).resolve( EcasConfiguration.CERTIFICATE_REVOCATION_URL_DEFAULT_VALUE ).toString(),
            ecasValidationConfig.getSecureURLConfig(), null, null );
        // Each validator comes from the factory and receives the signature config only if it
        // implements Configurable.
        final X509CertificateValidator x509CertificateValidator = AbstractVerifierFactory.newX509CertificateValidator();
        final PublicKeyValidator publicKeyValidator = AbstractVerifierFactory.newPublicKeyValidator();
        if( x509CertificateValidator instanceof Configurable )
        {
            ( (Configurable) x509CertificateValidator ).configure( signatureConfig );
        }
        if( publicKeyValidator instanceof Configurable )
        {
            ( (Configurable) publicKeyValidator ).configure( signatureConfig );
        }
        // The verifier is cast to Configurable without a check, so the factory must return one
        // that implements it. It is then given both validators.
        final Verifier verifier = AbstractVerifierFactory.getFactory().newVerifier( signatureTypeRegistry );
        ( (Configurable) verifier ).configure( new VerifierConfigurationImpl( x509CertificateValidator, publicKeyValidator ) );
        // A new verifier is built on each call, and nothing from it is kept on this helper.
        return verifier;
    }

    /**
     * Validates a digitally signed authentication message.
     *
     * @param signedAuthenticatedMessage the signed authentication message.
     * @param targetService the target service for validation of the authentication.
     * @return the authenticated user's data.
     */
    /* package-private */ ValidatedUserImpl internalValidateSignedAuthenticatedMessage(
        final AuthenticatedMessage signedAuthenticatedMessage,
        final String targetService )
        throws InvalidSignatureException,
               InvalidStrengthException,
               InvalidProxyException, 
               ExtraGroupHandlingException,
               InvalidLoginDateException,
               TypeMappingException
    {
        try
        {
            // The signature is verified first, and only a verified message is turned into user
            // data and checked.
            final VerifiedAuthenticatedMessage verifiedMessage =
                newVerifier().verifySignedAuthenticatedMessage( signedAuthenticatedMessage );

            return validateVerifiedAuthenticatedMessage( verifiedMessage, targetService );
        }
        catch( final eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException ise )
        {
            throw new InvalidSignatureException( ise );
        }
        catch( final InvalidCertificateException ice )
        {
            throw new InvalidSignatureException( ice );
        }
        catch( final InvalidDigestException ide )
        {
            throw new InvalidSignatureException( ide );
        }
        catch( final VerificationException ve )
        {
            throw new InvalidSignatureException( ve );
        }
    }

    /* package-private */ ValidatedUserImpl validateVerifiedAuthenticatedMessage(
        final VerifiedAuthenticatedMessage verifiedAuthenticatedMessage,
        final String targetService )
        throws InvalidStrengthException,
               InvalidProxyException, 
               ExtraGroupHandlingException,
               InvalidLoginDateException,
               TypeMappingException
    {
        // This log prefix names the public entry point, not this method.
        final String methodName = "validateSignedAuthenticatedMessage";
        AuthenticationSuccess authSuccess = null;
        try
        {
            if( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": verifying[verifiedAuthenticatedMessage='" + verifiedAuthenticatedMessage
                            + "',targetService='" + targetService + "']" );
            }

            // The message info is read from the verified signature, not from the unverified input
            // message.
            final MessageInfo messageInfo =
                verifiedAuthenticatedMessage.getMessageAuthenticationSignature().getMessageInfo();

            if( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": finished transaction verification [transaction='"
                            + messageInfo + "']: result = " + messageInfo );
            }

            final AuthenticationInfo authenticationInfo =
                messageInfo.getAuthenticationInfo();

            // The signed authentication data is rebuilt as a ProxyAuthenticationSuccess: user,
            // groups, login timestamp, proxies, and the single login strength as a one-element
            // list. This lets the same strength, proxy and login date checks apply as for tickets.
            authSuccess = new ProxyAuthenticationSuccess.Builder( authenticationInfo.getUsername() )
                                                        .groups( authenticationInfo.getGroups() )
                                                        .loginDate( authenticationInfo.getLoginTimeStamp() )
                                                        .strengths( Collections.singletonList( authenticationInfo.getLoginStrength() ) )
                                                        .proxies( authenticationInfo.getProxies() )
                                                        .build();

            // The default config drives the checks here, since signed messages have no per-call
            // override.
            final ValidatedUserImpl validatedUser = validateAuthenticationSuccess( authSuccess );

            if ( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": authenticated message validation succeeded: " + validatedUser );
            }
            return validatedUser;
        }
        catch( final InvalidStrengthException ise )
        {
            if ( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": strength refused [verifiedAuthenticatedMessage='"
                        + verifiedAuthenticatedMessage
                        + "'] because: " + ise.getMessage() );
            }
            throw ise;
        }
        catch( final InvalidProxyException ipe )
        {
            if( LOG.isErrorEnabled() )
            {
                LOG.error( methodName
                            + ": refused to allow untrusted proxy to access this service:" + Line.EOL
                            + "[verifiedAuthenticatedMessage='"
                            + verifiedAuthenticatedMessage + "']"
                            + Line.EOL
                            + (
                                ( null == authSuccess || null == authSuccess.getProxies() )
                                ? ""
                                : ( "--received proxy chain:" + Line.EOL
                                    + StringArrays.renderStringArray(
                                            (String[]) authSuccess.getProxies().toArray( new String[ authSuccess.getProxies().size() ] ),
                                            "Received ChainProxy" )
                                    + Line.EOL
                                    + (
                                        ( null == ecasValidationConfig.getProxyChainTrustHandler() )
                                        ? "--but this application does not accept proxy tickets"
                                        : ( "--list of authorized proxies:" + Line.EOL
                                            + StringArrays.renderStringArrayIncreasing( ecasValidationConfig.getProxyChainTrustHandler().getTrustedProxies(), "Configured TrustedProxy" ) )
                                    )
                                )
                            )  );
            }

            throw ipe;
        }
    }

    /**
     * Validates a digitally signed user confirmation message - e.g. for signing a document.
     *
     * @param signedUserConfirmationMessage the signed user confirmation message.
     * @param targetService the target service for validation of the confirmation.
     * @return the signing user's data.
     */
    /* package-private */ ValidatedUserImpl internalValidateSignedUserConfirmationMessage(
        final UserConfirmationMessage signedUserConfirmationMessage,
        final String targetService )
        throws InvalidSignatureException,
               InvalidStrengthException,
               ExtraGroupHandlingException,
               UnexpectedLoginException,
               InvalidLoginDateException,
               TypeMappingException
    {
        try
        {
            // The confirmation message is verified first, with a new verifier just as for
            // authenticated messages.
            final VerifiedUserConfirmationMessage verifiedMessage =
                newVerifier().verifySignedUserConfirmationMessage( signedUserConfirmationMessage );

            return validateVerifiedUserConfirmationMessage( verifiedMessage, targetService );
        }
        catch( final eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException ise )
        {
            // Each verifier failure type is rewrapped as the jaas InvalidSignatureException, which
            // this method declares.
            throw new InvalidSignatureException( ise );
        }
        catch( final InvalidCertificateException ice )
        {
            throw new InvalidSignatureException( ice );
        }
        catch( final InvalidDigestException ide )
        {
            throw new InvalidSignatureException( ide );
        }
        catch( final VerificationException ve )
        {
            throw new InvalidSignatureException( ve );
        }
    }

    /* package-private */ ValidatedUserImpl validateVerifiedUserConfirmationMessage(
        final VerifiedUserConfirmationMessage verifiedUserConfirmationMessage,
        final String targetService )
        throws InvalidStrengthException,
               ExtraGroupHandlingException,
               UnexpectedLoginException,
               InvalidLoginDateException,
               TypeMappingException
    {
        // This log prefix names the public entry point.
        final String methodName = "validateSignedUserConfirmationMessage";
        AuthenticationSuccess authSuccess = null;
        try
        {
            if( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ":verifying[verifiedUserConfirmationMessage='" + verifiedUserConfirmationMessage
                            + "',targetService='" + targetService + "']" );
            }

            // The signer data comes from the verified confirmation signature.
            final SignatureInfo signatureInfo =
                verifiedUserConfirmationMessage.getUserConfirmationSignature().getSignatureInfo();

            if( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": finished verifiedUserConfirmationMessage verification [parsed signatureInfo='"
                            + signatureInfo + "']" );
            }

            final SignerInfo signerInfo = signatureInfo.getSignerInfo();

            // The signer's details fill the success object. The sign timestamp stands in as the
            // login date, so a login date validator judges the signing time. The sign strength
            // becomes the only strength checked.
            authSuccess = new ProxyAuthenticationSuccess.Builder( signerInfo.getUsername() )
                                                        .domain( signerInfo.getDomain() )
                                                        .domainUsername( signerInfo.getMoniker() )
                                                        .email( signerInfo.getEmail() )
                                                        .firstName( signerInfo.getFirstName() )
                                                        .lastName( signerInfo.getLastName() )
                                                        .loginDate( signerInfo.getSignTimeStamp() )
                                                        .mobilePhoneNumber( signerInfo.getMobilePhoneNumber() )
                                                        .storkId( signerInfo.getStorkId() )
                                                        .strengths( Collections.singletonList( signerInfo.getSignStrength() ) )
                                                        .tokenCramId( signerInfo.getTokenCramId() )
                                                        .tokenId( signerInfo.getTokenId() )
                                                        .deviceName( signerInfo.getDeviceName() )
                                                        .mobileDevice( signerInfo.getMobileDevice() )
                                                        .build();

            // The default config applies, as on the authenticated-message path.
            final ValidatedUserImpl validatedUser = validateAuthenticationSuccess( authSuccess );

            if ( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": verifiedUserConfirmationMessage validation succeeded: " + validatedUser );
            }
            return validatedUser;
        }
        catch( final InvalidStrengthException ise )
        {
            if ( LOG.isDebugEnabled() )
            {
                LOG.debug( methodName + ": strength refused [verifiedUserConfirmationMessage='" + verifiedUserConfirmationMessage
                        + "'] because: " + ise.getMessage() );
            }
            throw ise;
        }
        catch( final InvalidProxyException ipe )
        {
            throw new UnexpectedLoginException( ipe );
        }
    }

    /**
     * The hash code comes from the config alone, so two helpers built on configs with equal hashes
     * hash alike.
     */
    @Override
    public int hashCode()
    {
        return null == ecasValidationConfig ? 0 : ecasValidationConfig.hashCode();
    }
    
}
