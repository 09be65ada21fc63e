/*
 * Callback run with the handler and element text when a matched element ends.
 */
package eu.zalsatro.digit.ecas.util.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public interface SAXEndElementAction {

    public void execute(ContentHandler handler, String value) throws SAXException;

}
