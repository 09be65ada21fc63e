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
 * This class is responsible for performing some form of validation on an ECAS ticket.
 */
public final class ClientUserValidator extends BaseUserValidator {

    /**
     * Creates a new instance of this class from the supplied configuration.
     *
     * @param ecasValidationConfig a non null configuration.
     */
    public ClientUserValidator(final EcasValidationConfigIntf ecasValidationConfig) {
        // The configuration is handed straight to the base class, which builds the helper from it.
        super(ecasValidationConfig);
    }

    /**
     * Validates the supplied ticket returning a fully validated extended user credential.
     * <p/>
     * Note validation can only be performed <strong>once</strong> for any given ticket.
     *
     * @param ticket a non null, non empty ECAS ticket to validate.
     * @param targetService a non null, non empty proxy target URI which identifies this application
     * @param request the {@link HttpServletRequest} object for the request in which to server
     *                context parameters and attributes can be said
     * @param modifyRequest if the validated user should be stored in the session of the request
     * @return a view on the validated user credential.
     * @throws InvalidStrengthException raised if the user authentication strength is unacceptable.
     * @throws FailedTicketValidationException if the ticket cannot be validated.
     * @throws InvalidLoginDateException if the user's login date is invalid.
     * @throws UnexpectedLoginException if an unexpected error occurs during validation.
     * @throws LocalPgtExpiredException if a Proxy Granting Ticket is needed but cannot be found in the
     * local cache.
     * @throws SessionCreationLoginException if the HTTP session cannot be created
     */
    public final ValidatedUser validate(final String ticket, final String targetService, final HttpServletRequest request,
                                        final boolean modifyRequest)
            throws FailedTicketValidationException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException,
                   UnexpectedLoginException, LocalPgtExpiredException, SessionCreationLoginException {
        // Overriding makes the protected base method public and final. With modifyRequest false, the
        // base class passes a null request on, so the user is validated but no session is renewed
        // or written.
        return super.validate(ticket, targetService, request, modifyRequest);
    }

    /**
     * Validates a signed UserConfirmationMessage returning a fully validated extended user credential.
     * <p/>
     * Note validation can only be performed <strong>once</strong> for any given message.
     *
     * @param signedUserConfirmationMessage a non null, non empty ECAS signed UserConfirmationMessage to validate.
     * @param targetService a non null, non empty proxy target URI which identifies this application
     * @return a fully conformed validated user credential.
     * @throws InvalidStrengthException raised if the user authentication strength is unacceptable.
     * @throws InvalidLoginDateException if the user's login date is invalid.
     * @throws UnexpectedLoginException if an unexpected error occurs during validation.
     */
    public final ValidatedUser validateSignedUserConfirmationMessage(UserConfirmationMessage signedUserConfirmationMessage, String targetService)
        throws InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException, InvalidLoginDateException,
               UnexpectedLoginException {
        // Makes the protected base variant public. Because no request is taken, the validated user
        // is returned without being stored in any session.
        return super.validateSignedUserConfirmationMessage(signedUserConfirmationMessage, targetService);
    }

    /**
     * Validates a signed AuthenticatedMessage returning a fully validated extended user credential.
     * <p/>
     * Note validation can only be performed <strong>once</strong> for any given message.
     *
     * @param signedAuthenticatedMessage a non null, non empty ECAS signed AuthenticatedMessage to validate.
     * @param targetService a non null, non empty proxy target URI which identifies this application
     * @return a fully conformed validated user credential.
     * @throws InvalidStrengthException raised if the user authentication strength is unacceptable.
     * @throws InvalidProxyException raised if the user has entered via an invalid proxy path.
     * @throws InvalidLoginDateException if the user's login date is invalid.
     */
    public final ValidatedUser validateSignedAuthenticatedMessage(AuthenticatedMessage signedAuthenticatedMessage,
                                                                  String targetService)
        throws InvalidSignatureException, InvalidStrengthException, InvalidProxyException, ExtraGroupHandlingException,
               InvalidLoginDateException, UnexpectedLoginException {
        // Makes the protected base variant public. As with the other request-less form, no session
        // is touched and no proxy granting ticket is looked up in the local cache.
        return super.validateSignedAuthenticatedMessage(signedAuthenticatedMessage, targetService);
    }
}
