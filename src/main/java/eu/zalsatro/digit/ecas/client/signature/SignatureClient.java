/*
 * Builds, once per instance, the machinery that checks ECAS-signed messages, and offers
 * authentication, validation and raw signature verification on top of it. Every configure variant
 * leads into the synchronized configure(request). That method either reuses an ECAS configuration
 * already stored in the servlet context or starts an empty one, then calls init() to build the
 * user validator, signature factory and verifier that the other methods read. The authenticate and
 * validate methods call configure(request) first, so they also work on a fresh instance. The
 * impersonate and verify methods do not, and need an earlier configure call.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.Configurable;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.EmptyConfigurator;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.signature.impl.AbstractSignatureControllerFactory;
import eu.zalsatro.digit.ecas.client.signature.impl.SignatureConfigImpl;
import eu.zalsatro.digit.ecas.client.signature.impl.VerifierConfigurationImpl;
import eu.zalsatro.digit.ecas.client.signature.verify.AbstractVerifierFactory;
import eu.zalsatro.digit.ecas.client.signature.verify.PublicKeyValidator;
import eu.zalsatro.digit.ecas.client.signature.verify.VerificationException;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifier;
import eu.zalsatro.digit.ecas.client.signature.verify.X509CertificateValidator;
import eu.zalsatro.digit.ecas.client.validation.ClientUserValidator;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlingException;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public final class SignatureClient extends Client implements SignatureClientIntf {

    /**
     * When this initializer runs, the static signatureClientClass still holds its default null, so
     * classForName does the lookup once and the result is cached in that field.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(
            (SignatureClient.signatureClientClass == null) ? (SignatureClient.signatureClientClass =
                    classForName("eu.zalsatro.digit.ecas.client.signature.SignatureClient"))
                                          : SignatureClient.signatureClientClass);

    /**
     * Set only at the end of a successful configure(request), after init() returns. If
     * configuration or init() throws, it stays false and a later call retries.
     */
    private boolean configured;
    /**
     * Built in init() from the SignatureConfig; its type registry also feeds the verifier. Null
     * until configured.
     */
    private SignatureFactory signatureFactory;
    /**
     * Used by both validate methods; built in init() from the ECAS validation configuration.
     */
    private ClientUserValidator userValidator;
    /**
     * Read directly by the verify methods, which never call configure, so it must be set before
     * they run.
     */
    private Verifier verifier;


    /** Constructor. */
    public SignatureClient() {
    }


    /**
     * Convenience constructor to initialise the Client Configuration from the given <code>HttpServletRequest</code>.
     *
     * @param request    The HttpServletRequest used to initialise this Client Configuration.
     */
    public SignatureClient(final HttpServletRequest request) {
        // Configures at once, so the servlet context of this request decides whether an existing
        // ECAS configuration is reused.
        configure(request);
    }


    /**
     * Determines if this <code>ClientIntf</code> is configured.
     *
     * @return boolean <code>true</code> if this Client is configured, <code>false</code> otherwise.
     */
    @Override
    public synchronized boolean isConfigured() {
        // Reports only the superclass state, not the local configured flag, so it can be true
        // before init() has built the factory and verifier.
        return super.isConfigured();
    }


    /**
     * Passes no request, so no servlet context is consulted and an EmptyConfigurator is used
     * whenever the superclass is not yet configured.
     */
    @Override
    public synchronized void configure() {
        configure(null);
    }


    /**
     * Initialise this <code>Client</code> thread-safe.
     *
     * @param  request  The servlet request used to initialise this Client Configuration.
     * @throws IllegalStateException Failed to configure the instance.
     */
    @Override
    public synchronized void configure(final HttpServletRequest request) {
        // Two guards: the outer one skips everything once init() has succeeded; the inner one
        // skips only the configuration lookup when the superclass is already configured, but
        // init() still runs.
        if (!this.configured) {
            if (!isConfigured()) {
                final boolean debugEnabled = LOG.isDebugEnabled();
                ServletContext context = null;
                EcasConfigurationIntf existingConfig = null;
                if (null != request) {
                    // The servlet context is recorded on the client and searched for a
                    // configuration stored under the ECAS_CONFIGURATION attribute name.
                    context = ServletContextStrategy.getInstance().getServletContext(request);
                    setServletContext(context);
                    existingConfig = (EcasConfigurationIntf) context.getAttribute(ContextConstant.ECAS_CONFIGURATION.
                            toString());
                }
                try {
                    // Reached when no configuration was found or no request was given;
                    // putConfigInContext is called only when a context is known.
                    if (null == existingConfig) {
                        setConfigurator(new EmptyConfigurator());
                        if (null != context) {
                            putConfigInContext(context);
                        }
                        if (debugEnabled) {
                            LOG.debug("ECAS SignatureClient configured without existing Client configuration," +
                                    " creating new configuration: " + getConfiguration());
                        }
                    } else {
                        setConfigurationResource(existingConfig);
                        if (debugEnabled) {
                            LOG.debug("ECAS SignatureClient configured with existing Client configuration: " +
                                    existingConfig);
                        }
                    }
                } catch (final ConfigurationException ce) {
                    final String message = "Unable to configure the ECAS SignatureClient: " + ce;
                    // Logged as fatal when either debug or fatal logging is on, then rethrown
                    // unchecked, so callers of configure handle no checked exception.
                    if (debugEnabled || LOG.isFatalEnabled()) {
                        LOG.fatal(message, ce);
                    }
                    throw new IllegalStateException(message);
                }
            }
            // Runs whenever this instance has not finished init(), even if the superclass was
            // configured elsewhere.
            init();
            this.configured = true;
        }
    }


    @SuppressWarnings("unchecked")
    private void init() {
        this.userValidator = new ClientUserValidator(getEcasValidationConfig());
        final EcasConfigurationIntf config;
        try {
            // The ConfigurationException becomes an IllegalStateException that carries only its
            // text, not the exception as its cause.
            config = getConfiguration();
        } catch (final ConfigurationException ce) {
            throw new IllegalStateException(ce.toString());
        }
        // One SignatureConfig collects the engine service URLs, the secure URL settings, the
        // accepted strengths and the security level; it configures the factory and both
        // validators.
        final SignatureConfig sc = new SignatureConfigImpl(config.getInitSignatureUrl(),
                config.getSignatureUrl(),
                config.getRetrieveSignatureUrl(),
                config.getTransactionUrl(),
                config.getCertificateRevocationUrl(),
                getEcasValidationConfig().getSecureURLConfig(),
                config.getAcceptStrengths(),
                config.getApplicationSecurityLevel());
        // Order matters from here: the verifier needs the factory's type registry, and both
        // validators are configured before they are wrapped into the verifier configuration.
        this.signatureFactory = AbstractSignatureControllerFactory.newFactory(sc);
        final SignatureTypeRegistry str = this.signatureFactory.getSignatureTypeRegistry();
        this.verifier = AbstractVerifierFactory.getFactory().newVerifier(str);
        final X509CertificateValidator xcv = AbstractVerifierFactory.newX509CertificateValidator();
        final PublicKeyValidator pkv = AbstractVerifierFactory.newPublicKeyValidator();
        // A validator gets these settings only if it implements Configurable; otherwise it is used
        // as created.
        if (xcv instanceof Configurable) {
            ((Configurable) xcv).configure(sc);
        }
        if (pkv instanceof Configurable) {
            ((Configurable) pkv).configure(sc);
        }
        // The verifier is configured with the two validators, not with the SignatureConfig itself.
        if (this.verifier instanceof Configurable) {
            ((Configurable) this.verifier).configure(new VerifierConfigurationImpl(xcv, pkv));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("SignatureClient configuration: " + sc);
        }
    }


    /**
     * Null until configure has completed init().
     */
    public SignatureFactory getSignatureFactory() {
        return this.signatureFactory;
    }


    @Override
    public Verifier getSignatureVerifier() {
        return this.verifier;
    }


    /**
     * Decode and consume the ECAS authentication from a signed user confirmation message.
     *
     * @param signedUserConfirmationMessage The signed user confirmation message.
     * @param targetService The requested service URL.
     * @param request The servlet request object.
     * @return The authenticated Subject
     * @throws javax.security.auth.login.LoginException if a JAAS login error occurred
     */
    public Subject authenticateSignedUserConfirmationMessage(final UserConfirmationMessage
            signedUserConfirmationMessage, final String targetService, final HttpServletRequest request)
            throws LoginException {
        // Makes sure the client is built, then delegates with a validation configuration resolved
        // for this request through DirectRequestHolder.
        configure(request);
        return getEcasServletAuthentication().authenticateSignedUserConfirmationMessage(signedUserConfirmationMessage,
                targetService, getEcasValidationConfig(new Client.DirectRequestHolder(request)), request);
    }


    /**
     * Decode and consume the ECAS authentication from a signed
     * <code>AuthenticatedMessage</code>
     *
     * @param signedAuthenticatedMessage
     *    The signed authentication.
     * @param targetService
     *    The requested service URL.
     * @param request
     *    The servlet request object.
     * @return The authenticated Subject
     * @throws javax.security.auth.login.LoginException
     *    If a JAAS login error occurred.
     */
    public Subject authenticateSignedAuthenticatedMessage(
            final AuthenticatedMessage signedAuthenticatedMessage,
            final String targetService, final HttpServletRequest request) throws LoginException {
        configure(request);
        return getEcasServletAuthentication().authenticateSignedAuthenticatedMessage(signedAuthenticatedMessage,
                targetService, getEcasValidationConfig(new Client.DirectRequestHolder(request)), request);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void impersonate(final Subject subject, final HttpServletRequest request) {
        // Does not configure; it delegates straight to the servlet authentication.
        getEcasServletAuthentication().impersonate(subject, request);
    }


    /**
     * Decode and validate ECAS authentication from a signed user confirmation message.
     *
     * @param signedUserConfirmationMessage The signed user confirmation message.
     * @param targetService The desired targetService
     * @param request The servlet request object.
     * @return The validated user information
     *
     * @throws InvalidSignatureException Thrown if the signature is not valid
     * @throws InvalidStrengthException Thrown if login strength requirements are not met
     * @throws ExtraGroupHandlingException Thrown if extra groups have been asserted but the client application is not
     *              trusted by ECAS to enforce authorization
     * @throws UnexpectedLoginException If all required user information is not present in the signed user confirmation
     * @throws InvalidLoginDateException If the date of the login is out of the accepted limits with respect to the
     *              system clock of the client application
     */
    public ValidatedUser validate(final UserConfirmationMessage
            signedUserConfirmationMessage, final String targetService, final HttpServletRequest request) throws
            InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException,
            InvalidLoginDateException, UnexpectedLoginException {
        // The request only drives configuration; the validation itself uses the shared
        // userValidator and the target service.
        configure(request);
        return this.userValidator.validateSignedUserConfirmationMessage(signedUserConfirmationMessage, targetService);
    }


    /**
     * Decode and validate ECAS authentication from a signed
     * <code>AuthenticatedMessage</code> message.
     *
     * @param signedAuthenticatedMessage
     *    The signed authentication.
     * @param targetService
     *    The desired targetService
     * @param request
     *    The servlet request object.
     * @return The validated user information
     * @throws InvalidSignatureException
     *    Thrown if the signature is not valid.
     * @throws InvalidStrengthException
     *    Thrown if login strength requirements are not met.
     * @throws eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException
     * @throws ExtraGroupHandlingException
     *    Thrown if extra groups have been asserted but the client
     *    application is not trusted by ECAS to enforce authorization.
     * @throws InvalidLoginDateException
     *    If the date of the login is out of the accepted limits
     *    with respect to the system clock of the client application.
     * @throws UnexpectedLoginException
     *    Thrown if expected attributes are not present in the user
     *    response.
     */
    public ValidatedUser validate(final AuthenticatedMessage
            signedAuthenticatedMessage, final String targetService, final HttpServletRequest request) throws
            InvalidSignatureException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException,
            ExtraGroupHandlingException, UnexpectedLoginException {
        configure(request);
        return this.userValidator.validateSignedAuthenticatedMessage(signedAuthenticatedMessage, targetService);
    }


    @Override
    public MessageInfo verifySignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage)
            throws VerificationException {
        // Needs configure to have run, since the verifier is null before then. Only the
        // MessageInfo of the authentication signature is returned.
        final VerifiedAuthenticatedMessage verifiedAuthenticatedMessage =
                this.verifier.verifySignedAuthenticatedMessage(signedAuthenticatedMessage);
        return verifiedAuthenticatedMessage.getMessageAuthenticationSignature().getMessageInfo();
    }


    @Override
    public SignatureInfo verifySignedUserConfirmationMessage(final UserConfirmationMessage
            signedUserConfirmationMessage) throws VerificationException {
        // Same precondition; returns the SignatureInfo of the user confirmation signature.
        final VerifiedUserConfirmationMessage verifiedUserConfirmationMessage =
                this.verifier.verifySignedUserConfirmationMessage(signedUserConfirmationMessage);
        return verifiedUserConfirmationMessage.getUserConfirmationSignature().getSignatureInfo();
    }


    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can be called
     * from a static field initializer.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Definition of the class cache initialised by a class utility method to reduce the number of class definition
     * lookups.
     */
    static Class signatureClientClass;
}
