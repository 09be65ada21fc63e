/*
 * Chooses which form of a SAX element name callers match against.
 */
package eu.zalsatro.digit.ecas.util.xml;

public interface SAXElementNameAccessor {
    public String getName(String uri, String localName, String qName);
}
