package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.SessionCreationLoginException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.proxy.LocalPgtExpiredException;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;

import javax.servlet.http.HttpServletRequest;

/**
 * Class that performs ticket validation.
 */
public final class ClientUserValidator extends BaseUserValidator {

    /**
     * Constructor requiring EcasValidationConfig.
     * 
     * @param ecasValidationConfig
     *            service ticket validation configuration
     */
    public ClientUserValidator(
                    final EcasValidationConfigIntf ecasValidationConfig) {
        // The default decorator is always installed, so every validation with a request gets a
        // decorated configuration.
        super(ecasValidationConfig, new DefaultValidationConfigurationDecorator());
    }

    /**
     * Does the job of the various validate methods defined in the {@code
     * eu.zalsatro.digit.ecas.client.validation.UserValidator} interface.
     *
     * NOTE: unless request is null, an auth success handler will determine the
     * PGT ID when an IOU is present and no PGT ID is returned by ECAS login.
     * NOTE: unless request is null or stateless mode is detected, a replacement
     * or new session is assigned and current session attributes are also stored
     * in that session.
     *
     * @param ticket
     *            service or proxy ticket to validate
     * @param targetService
     *            target service for which the ticket was stored, which may differ
     *            from actual target service if a delegated authentication is
     *            underway.
     * @param request
     *            may be null when operating outside of a servlet context.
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
    public final ValidatedUser validate(final String ticket,
            final String targetService, final HttpServletRequest request,
            final boolean modifyRequest) throws FailedTicketValidationException,
            InvalidStrengthException, InvalidProxyException,
            InvalidLoginDateException, UnexpectedLoginException, LocalPgtExpiredException,
            SessionCreationLoginException {
        // Makes the four-argument variant public, so callers can pass modifyRequest false. The
        // login transaction is then still read from the request, but the user is not stored in a
        // session. This method is final, so no further subclass can change it.
        return super.validate(ticket, targetService, request, modifyRequest);
    }

    /**
     * Validate a signed user confirmation message (note that a signed user
     * confirmation message may be obtained through the /confirm service). NOTE:
     * a proxy granting ticket will never be retrieved in this case.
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
    public final ValidatedUser validateSignedUserConfirmationMessage(
            final UserConfirmationMessage signedUserConfirmationMessage,
            final String targetService) throws InvalidSignatureException,
            InvalidStrengthException, ExtraGroupHandlingException,
            InvalidLoginDateException, UnexpectedLoginException {
        // Raises the base method to public and final. No request is involved, so no session is
        // renewed and no local PGT lookup is made.
        return super.validateSignedUserConfirmationMessage(
                signedUserConfirmationMessage, targetService);
    }

    /**
     * Validate a signed authenticated message
     * 
     * @param signedAuthenticatedMessage
     *            a signed authenticated message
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
     * @throws ExtraGroupHandlingException
     *             if there was a problem processing additional data
     * @throws InvalidLoginDateException
     *             if the login state is invalid (login date on remote form)
     * @throws UnexpectedLoginException
     *             if an exception occurs while validation
     */
    public final ValidatedUser validateSignedAuthenticatedMessage(
            final AuthenticatedMessage signedAuthenticatedMessage,
            final String targetService) throws InvalidSignatureException,
            InvalidStrengthException, InvalidProxyException,
            ExtraGroupHandlingException, InvalidLoginDateException, UnexpectedLoginException {
        // Raises the base method to public and final. No request is given, so the user is not
        // stored in any session and the local PGT cache is not consulted.
        return super.validateSignedAuthenticatedMessage(signedAuthenticatedMessage,
                targetService);
    }

}
