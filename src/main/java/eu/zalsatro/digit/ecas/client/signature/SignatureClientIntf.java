/*
 * Contract for a client that checks ECAS-signed messages at three levels. Authenticate turns a
 * signed message into a JAAS Subject. Validate turns it into ValidatedUser data and reports
 * signature, strength, proxy, group and date problems as distinct exceptions. Verify checks only
 * the signature and returns its details. Configuration is exposed as methods, and two getters give
 * access to the factory and verifier it builds. In SignatureClient, authenticate and validate
 * configure from their request first, while verify relies on an earlier configure call.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.ClientIntf;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.signature.verify.VerificationException;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifier;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlingException;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

/**
 * Extends ClientIntf, so an implementation also fulfils the general client contract.
 */
public interface SignatureClientIntf extends ClientIntf {

    /**
     * Determines if this <code>ClientIntf</code> is configured.
     *
     * @return boolean <code>true</code> if this Client is configured, <code>false</code> otherwise.
     */
    public boolean isConfigured();


    /**
     * In SignatureClient this consults no servlet context and creates a new empty configuration
     * when the client is not yet configured.
     */
    public void configure();


    /**
     * Initialise this <code>Client</code> thread-safe.
     *
     * @param  request  The servlet request used to initialise this Client Configuration.
     * @throws IllegalStateException Failed to configure the instance.
     */
    public void configure(final HttpServletRequest request);


    /**
     * Gives access to the signature configuration, the type registry and the user confirmation and
     * message authentication services; in SignatureClient it is null until configured.
     */
    public SignatureFactory getSignatureFactory();


    /**
     * The verifier used by the verify methods below; in SignatureClient it is built from the
     * factory's type registry and configured with a certificate validator and a public key
     * validator.
     */
    public Verifier getSignatureVerifier();


    /**
     * Decode and consume the ECAS authentication from a signed user confirmation message.
     *
     * @param signedUserConfirmationMessage The signed user confirmation message.
     * @param targetService The requested service URL.
     * @param request THe servlet request object.
     * @return The authenticated Subject
     * @throws javax.security.auth.login.LoginException if a JAAS login error occurred
     */
    public Subject authenticateSignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage, final String targetService, final HttpServletRequest request) throws LoginException;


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
    public Subject authenticateSignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage, final String targetService, final HttpServletRequest request) throws LoginException;


    /**
     * Prepare an existing HTTP session with the provided <code>Subject</code>.
     *
     * @param subject The Subject to apply to the session
     * @param request The HTTP request object containing the session to be populated
     */
    public void impersonate(Subject subject, HttpServletRequest request);


    /**
     * Decode and validate ECAS authentication from a signed user confirmation message.
     *
     * @param signedUserConfirmationMessage The signed user confirmation message.
     * @param targetService The desired targetService
     * @param request THe servlet request object.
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
    public ValidatedUser validate(final UserConfirmationMessage signedUserConfirmationMessage, final String targetService, final HttpServletRequest request) throws InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException, UnexpectedLoginException, InvalidLoginDateException;


    /**
     * Decode and validate ECAS authentication from a signed
     * <code>AuthenticatedMessage</code> message.
     *
     * @param signedAuthenticatedMessage
     *    The signed authentication.
     * @param targetService
     *    The desired targetService.
     * @param request
     *    THe servlet request object.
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
    public ValidatedUser validate(final AuthenticatedMessage signedAuthenticatedMessage, final String targetService, final HttpServletRequest request) throws InvalidSignatureException, InvalidStrengthException, InvalidProxyException, ExtraGroupHandlingException, InvalidLoginDateException, UnexpectedLoginException;


    /**
     * Checks only the signature and returns its MessageInfo; no Subject or ValidatedUser is
     * produced, and failure surfaces as VerificationException.
     */
    public MessageInfo verifySignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage) throws VerificationException;


    /**
     * Counterpart for user confirmations: returns the SignatureInfo, which leads to the request
     * details and the signer.
     */
    public SignatureInfo verifySignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage) throws VerificationException;
}
