/*
 * Marks text as an authenticated message without adding any state or behaviour; the text goes
 * unchanged to SimpleSignedTextMessage's constructor.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;

/**
 * Concrete implementation of the AuthenticatedMessage interface
 */
public final class SimpleAuthenticatedMessage extends SimpleSignedTextMessage implements AuthenticatedMessage {
    public SimpleAuthenticatedMessage( final String text ) {
        super( text );
    }
}
