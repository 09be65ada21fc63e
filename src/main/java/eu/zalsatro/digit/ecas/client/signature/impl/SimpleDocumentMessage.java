package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.XMLMessage;

import org.w3c.dom.Document;

/**
 * Simple implementation of the XMLMessage that allows you to directly set / get an xml document
 */
public final class SimpleDocumentMessage implements XMLMessage {
    /**
     * Not final, because setDocument can replace it; the no-argument constructor leaves it null.
     */
    private Document document;

    /**
     * Create a SimpleDocumentMessage
     *
     * @param document the document content of this message
     */
    public SimpleDocumentMessage( final Document document ) {
        this.document = document;
    }

    public SimpleDocumentMessage() {
    }

    public Document getDocument() {
        return this.document;
    }

    public void setDocument( final Document document ) {
        this.document = document;
    }

    /**
     * Tests whether <code>o</code> is equivalent to this SimpleDocumentMessage
     *
     * @param o the object to test
     * @return true if <code>o</code> equals this 
     */
    public boolean equals( final Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final SimpleDocumentMessage that = (SimpleDocumentMessage) o;

        // Equality is whatever Document.equals decides. Two messages whose documents are both null
        // are equal.
        if ( document != null ? !document.equals( that.document ) : that.document != null ) return false;

        return true;
    }

    /**
     * Changes when setDocument is called, so a message held in a hash-based collection must keep
     * its document.
     */
    public int hashCode() {
        return ( document != null ? document.hashCode() : 0 );
    }

    public void setText( final String text ) {
        throw new UnsupportedOperationException( "setText() not implemented" );
    }

    public String getText() {
        throw new UnsupportedOperationException( "getText() not implemented" );
    }
}
