package eu.zalsatro.digit.ecas.client.signature.verify;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedUserConfirmationMessage;

/**
 * This interface provides the functionality to verify the authenticity of signed messages, such as
 * user confirmation messages and signed AuthenticatedMessages.
 *
 */
public interface Verifier {

    /**
     * Verifies the given signed user confirmation message and returns the corresponding
     * VerifiedUserConfirmationMessage.
     *
     * @param userConfirmationSignature signed user confirmation message
     */
    VerifiedUserConfirmationMessage verifySignedUserConfirmationMessage(UserConfirmationMessage userConfirmationSignature) throws InvalidCertificateException, InvalidDigestException, InvalidSignatureException, VerificationException;


    /**
     * Verifies the given signed authenticated message and returns the corresponding
     * VerifiedAuthenticatedMessage.
     *
     * @param authenticatedMessage signed authenticated message
     */
    VerifiedAuthenticatedMessage verifySignedAuthenticatedMessage(AuthenticatedMessage authenticatedMessage) throws InvalidCertificateException, InvalidDigestException, InvalidSignatureException, VerificationException;
}
