/*
 * Validates a desktop user in one of three forms: a user name with its signature, a signed user
 * confirmation message, or a signed authenticated message. Each returns a ValidatedUser or throws
 * the declared exception for the check that failed.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;

public interface DesktopUserValidator {

    ValidatedUser validate(String user, String signature) throws FailedTicketValidationException,
            InvalidStrengthException, InvalidProxyException, InvalidLoginDateException, UnexpectedLoginException;

    /**
     * Unlike validate, this form declares signature and extra-group failures but no
     * ticket-validation or proxy failure.
     */
    ValidatedUser validateSignedUserConfirmationMessage(UserConfirmationMessage userConfirmationMessage,
            String signature) throws InvalidSignatureException, InvalidStrengthException, ExtraGroupHandlingException,
            InvalidLoginDateException, UnexpectedLoginException;

    /**
     * Declares both the signature failure and the proxy failure, besides the strength, group,
     * login-date and unexpected-login checks.
     */
    ValidatedUser validateSignedAuthenticatedMessage(AuthenticatedMessage authenticatedMessage, String signature)
            throws InvalidSignatureException, InvalidStrengthException, InvalidProxyException,
            ExtraGroupHandlingException, InvalidLoginDateException, UnexpectedLoginException;
}
