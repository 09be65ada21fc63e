package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.SignedTextMessage;

/**
 * Simple implementation of the SignedTextMessage that holds the signed text as given; the text
 * twin of {@link SimpleDocumentMessage}.
 */
public abstract class SimpleSignedTextMessage implements SignedTextMessage {

    private final String text;

    /**
     * Create a SimpleSignedTextMessage
     *
     * @param text the signed text of this message
     */
    protected SimpleSignedTextMessage( final String text ) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Messages are equal when they are of the same class and hold equal texts.
     */
    public boolean equals( final Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final SimpleSignedTextMessage that = (SimpleSignedTextMessage) o;

        return text != null ? text.equals( that.text ) : that.text == null;
    }

    public int hashCode() {
        return ( text != null ? text.hashCode() : 0 );
    }
}
