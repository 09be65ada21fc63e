/*
 * Holds one signature configuration and builds both signature services once, at construction,
 * handing each of them this controller. The getters return those same service and config instances
 * on every call; nothing here replaces them later. The two factory methods wrap a caller's XML
 * string in a new message object on each call. They do no parsing or validation here, so malformed
 * XML is not caught at this point.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationSignatureService;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureService;

/**
 * Package-protected implementation of the SignatureController interface
 */
final class SignatureControllerImpl implements SignatureController {
    private final SignatureConfig signatureConfig;
    private final MessageAuthenticationSignatureService messageAuthenticationSignatureService;
    private final UserConfirmationSignatureService userConfirmationSignatureService;

    /**
     * Create a new signature controller from the specified config
     *
     * @param signatureConfig the config for the signature controller
     */
    SignatureControllerImpl( final SignatureConfig signatureConfig ) {
        this.signatureConfig = signatureConfig;
        // The config is assigned first, so it can already be read through the controller reference
        // passed here. The user-confirmation service field is still null while this constructor
        // runs, because it is built on the next line.
        this.messageAuthenticationSignatureService = new MessageAuthenticationSignatureServiceImpl( this );
        this.userConfirmationSignatureService = new UserConfirmationSignatureServiceImpl( this );
    }

    public SignatureConfig getSignatureConfig() {
        return this.signatureConfig;
    }

    public UserConfirmationSignatureService getUserConfirmationSignatureService() {
        return this.userConfirmationSignatureService;
    }

    public MessageAuthenticationSignatureService getMessageAuthenticationSignatureService() {
        return this.messageAuthenticationSignatureService;
    }

    void setSignatureConfig( final SignatureConfig config ) {
        throw new UnsupportedOperationException( "Not implemented" );
    }

    void setSignatureService( final UserConfirmationSignatureService userConfirmationSignatureService ) {
        throw new UnsupportedOperationException( "Not implemented" );
    }

    void setMessageAuthentication( final MessageAuthenticationSignatureService messageAuthenticationSignatureService ) {
        throw new UnsupportedOperationException( "Not implemented" );
    }

    /**
     * Each call returns a new object, so two calls with the same string give two distinct
     * messages.
     */
    public UserConfirmationMessage newUserConfirmationMessage( final String XMLString ) {
        return new SimpleUserConfirmationMessage( XMLString );
    }

    public AuthenticatedMessage newAuthenticatedMessage( final String XMLString ) {
        return new SimpleAuthenticatedMessage( XMLString );
    }
}
