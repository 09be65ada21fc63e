package eu.zalsatro.digit.ecas.client.signature;

import javax.servlet.http.HttpSession;

/**
 * Interface of service with signature-specific operations.
 *
 */
public interface UserConfirmationSignatureService {
    /**
     * Obtain the ID of signature request.
     *
     * @param signatureRequest The user-confirmation signature request.
     * @return The ID of the signature request.
     * @throws InvalidServiceException
     * @throws InvalidRequestException
     * @throws SignatureException
     */
    String getSignatureRequestId(UserConfirmationSignatureRequest signatureRequest) throws InvalidServiceException,
            InvalidRequestException, SignatureException;

    /**
     * Get the signed user confirmation message.
     *
     * @param ticket  Login ticket.
     * @param service Identifier of service.
     * @return Parsed and verified signed user confirmation message.
     * @throws InvalidServiceException
     * @throws InvalidTicketException
     * @throws SignatureException
     */
    UserConfirmationMessage getSignedUserConfirmationMessage(
            String ticket, String service)
            throws InvalidServiceException, InvalidTicketException, SignatureException;

    /**
     * Get the signed user confirmation message.
     *
     * @param session Current session.
     * @param ticket  Login ticket.
     * @param service Identifier of the service.
     * @return Parsed and verified signed user confirmation message.
     * @throws InvalidServiceException
     * @throws InvalidTicketException
     * @throws SignatureException
     */
    UserConfirmationMessage getSignedUserConfirmationMessage(
            HttpSession session, String ticket, String service)
            throws InvalidServiceException, InvalidTicketException,
            SignatureException;
}
