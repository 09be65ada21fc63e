package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.xml.PoolableParserFactory;

import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * An object pool factory for {@link DocumentBuilder} instances configured by a
 * {@link PoolableParserFactory.Configuration}; the DOM twin of
 * {@link eu.zalsatro.digit.ecas.util.xml.PoolableXMLReaderFactory}.
 */
final class PoolableDocumentBuilderFactory extends PoolableParserFactory {

/** The <code>Logger</code> instance for this class. */
private static final Logger LOG = LoggerFactory.getInstance().getLogger(PoolableDocumentBuilderFactory.class);

PoolableDocumentBuilderFactory(final Configuration configuration) {
    super(configuration);
}

/**
 * Creates a builder from a new JAXP factory set up with the configured namespace awareness,
 * validation, features and attributes. A feature the factory refuses fails the creation; an
 * unrecognised attribute is skipped.
 */
public Object makeObject() throws ParserConfigurationException {
    final Configuration configuration = getConfiguration();
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(configuration.isNameSpaceAware());
    factory.setValidating(configuration.isValidating());

    for (final Iterator i = configuration.getFeatures().entrySet().iterator(); i.hasNext();) {
        final Map.Entry entry = (Map.Entry)i.next();
        factory.setFeature((String)entry.getKey(), ((Boolean)entry.getValue()).booleanValue());
    }
    for (final Iterator i = configuration.getProperties().entrySet().iterator(); i.hasNext();) {
        final Map.Entry entry = (Map.Entry)i.next();
        try {
            factory.setAttribute((String)entry.getKey(), entry.getValue());
        } catch (final IllegalArgumentException iae) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("The DOM attribute \"" + entry.getKey() + "\" is not recognised and will be ignored: " + iae, iae);
            }
        }
    }
    return factory.newDocumentBuilder();
}

/**
 * Resets a builder going back to the pool, so no entity resolver or error handler of the previous
 * borrower stays attached.
 */
public void passivateObject(final Object documentBuilder) {
    ((DocumentBuilder)documentBuilder).reset();
}
}
