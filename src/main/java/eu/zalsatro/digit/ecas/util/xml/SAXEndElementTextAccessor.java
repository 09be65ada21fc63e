/*
 * Supplies the element's text, read from the handler, when an end element is dispatched.
 */
package eu.zalsatro.digit.ecas.util.xml;

import org.xml.sax.ContentHandler;

public interface SAXEndElementTextAccessor {
    public String getValue(ContentHandler handler);
}
