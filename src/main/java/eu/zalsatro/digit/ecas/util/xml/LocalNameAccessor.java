/*
 * Picks the local name from the three SAX element name arguments, ignoring URI and qualified name;
 * its single instance comes from a nested holder class built on the first getInstance call.
 */
package eu.zalsatro.digit.ecas.util.xml;

public final class LocalNameAccessor implements SAXElementNameAccessor {
    private static class Instance {
        private static final LocalNameAccessor INSANCE = new LocalNameAccessor();
    }

    private LocalNameAccessor() {
        super();
    }

    public static LocalNameAccessor getInstance() {
        return Instance.INSANCE;
    }

    /**
     * @see eu.zalsatro.digit.ecas.util.xml.SAXElementNameAccessor#getName(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public String getName(final String uri, final String localName, final String qName) {
        return localName;
    }
}
