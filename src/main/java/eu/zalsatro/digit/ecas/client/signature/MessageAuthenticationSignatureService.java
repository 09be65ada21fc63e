package eu.zalsatro.digit.ecas.client.signature;

/**
 * Authenticates messages.<br/>
 */
public interface MessageAuthenticationSignatureService {

    /**
     * Authenticates the message contained in the given request.
     *
     * @param messageAuthenticationRequest the {@link MessageAuthenticationSignatureRequest} containing the message to be authenticated.
     * @return the {@link AuthenticatedMessage} resulting from the authentication.
     * @throws InvalidServiceException     if the requester service provided is not valid.
     * @throws InvalidTicketException      if the ticket provided is not valid.
     * @throws InvalidRequestException     if the request itself is not valid.
     * @throws SignatureException          if there is an error signing.
     */
    AuthenticatedMessage authenticateMessage(MessageAuthenticationSignatureRequest messageAuthenticationRequest)
        throws InvalidServiceException, InvalidTicketException, InvalidRequestException, SignatureException;
}
