/*
 * Gives text the user-confirmation message type without adding any fields or methods; construction
 * just passes the text to SimpleSignedTextMessage's constructor.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;

/**
 * Concrete implementation of the UserConfirmationMessage interface
 */
public final class SimpleUserConfirmationMessage extends SimpleSignedTextMessage implements UserConfirmationMessage {
    public SimpleUserConfirmationMessage( final String text ) {
        super( text );
    }
}
