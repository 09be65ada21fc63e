package eu.zalsatro.digit.ecas.client.xml;

import eu.zalsatro.digit.ecas.client.util.concurrent.PoolableFactory;

import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *
 * Handle the lifecycle of SAX XMLReader instances being managed in a pool.  When pooled objects are being
 * managed we need to avoid cross-call side effects, which arise when code gets an object, configures
 * it uniquely, then returns it to the pool.  When the object is subsequently reused by other threads,
 * they are unaware of any state that may have been set on the object.
 * <p/>
 * To reduce that risk this class resets an object to the configured state whenever it is passivated.
 *
 */
public final class XMLReaderPoolableFactory
        implements PoolableFactory.ThrowingTwo<XMLReader, ParserConfigurationException, SAXException> {

    @NotNull
    private final XMLReaderFactory factory;

    public XMLReaderPoolableFactory(@NotNull XMLReaderFactory factory) {
        this.factory = factory;
    }

    /**
     * This class reinitialises the sax parser at creation time, so this method is not required
     */
    public void activate(@NotNull XMLReader xmlReader) {
        // no action required
    }

    /**
     * Creates a new SAX XMLReader using the underlying factory.
     */
    @Override
    @NotNull
    public XMLReader create() throws ParserConfigurationException, SAXException {
        // Readers come back already reset by XMLReaderFactory.create, which is why activate has
        // nothing to do.
        return this.factory.create();
    }

    public void destroy(@NotNull XMLReader xmlReader) {
        // nothing to release
    }

    /**
     * Passivating is called on return to the pool after a borrow.  The SAX Parser is reset to
     * avoid having a "dirty" instance lying around that might break some other thread that later
     * uses the parser; for example, an entity resolver set by a previous user.
     *
     * @param xmlReader The parser that needs to be passivated.
     */
    public void passivate(@NotNull XMLReader xmlReader) {
        // Runs on every return to the pool. It reapplies the configured features and properties
        // and clears the handlers, so a resolver or handler left by one borrower is not inherited
        // by the next.
        this.factory.reset(xmlReader);
    }

    /**
     * This class reinitialises the sax parser at creation time so this method returns true
     *
     * @param xmlReader The parser that should be validated.
     */
    public boolean validate(@NotNull XMLReader xmlReader) {
        // No reader is ever rejected by validation; cleaning up relies entirely on passivate.
        return true;
    }
}
