package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.SignatureFactory;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;

/**
 * Internal signature factory that also creates messages from XML strings.
 */
interface SignatureController extends SignatureFactory {
    /**
     * Builds a message from an XML string; the shown implementation only wraps the string.
     */
    UserConfirmationMessage newUserConfirmationMessage( String XMLString );

    AuthenticatedMessage newAuthenticatedMessage( String XMLString );
}
