/*
 * Holds one shared XMLReaderPool that wraps the client pool's singleton. The nested holder class
 * builds the factory, and with it the wrapper, on the first getInstance call. getNonValidatingPool
 * returns that same wrapper each time.
 */
package eu.zalsatro.digit.ecas.util.xml;

public final class XMLReaderPoolFactory {
    private static class Instance {
        private static final XMLReaderPoolFactory INSTANCE
                = new XMLReaderPoolFactory();
    }

    private final XMLReaderPool pool = new XMLReaderPool(eu.zalsatro.digit.ecas.client.xml.XMLReaderPool.getInstance());

    private XMLReaderPoolFactory() {
        super();
    }

    public static XMLReaderPoolFactory getInstance() {
        return Instance.INSTANCE;
    }

    public XMLReaderPool getNonValidatingPool() {
        return this.pool;
    }
}
