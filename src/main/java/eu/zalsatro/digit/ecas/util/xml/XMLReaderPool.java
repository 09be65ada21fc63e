/*
 * Wraps the client package's reader pool and forwards get and release to it. The package-private
 * constructor means only code in this package, such as XMLReaderPoolFactory, creates one.
 */
package eu.zalsatro.digit.ecas.util.xml;

import org.xml.sax.XMLReader;

public final class XMLReaderPool {
    private final eu.zalsatro.digit.ecas.client.xml.XMLReaderPool adaptee;

    XMLReaderPool(final eu.zalsatro.digit.ecas.client.xml.XMLReaderPool adaptee) {
        super();

        this.adaptee = adaptee;
    }

    public XMLReader get() {
        return this.adaptee.get();
    }

    public void release(final XMLReader reader) {
        this.adaptee.release(reader);
    }
}
