/*
 * Builds DocumentBuilder pools with fixed sizing and eviction settings, and keeps one shared
 * namespace-aware, non-validating pool in a singleton. The nested Instance holder first builds the
 * parser configuration and then the factory, whose field initializer creates the shared pool from
 * that configuration. Calling newDocumentBuilderPool directly gives a separate pool each time.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.commons.pool.IncrementalObjectPool;
import eu.zalsatro.digit.ecas.util.xml.PoolableParserFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The factory of {@link DocumentBuilderPool} instances.
 *
 *
 */
final class DocumentBuilderPoolFactory {

/** The <code>Logger</code> instance for this class. */
private static final Logger LOG = LoggerFactory.getInstance().getLogger(DocumentBuilderPoolFactory.class);
/**
 * Reads Instance.NON_VALIDATING_CONFIG, which is already set because the Instance static block
 * assigns it before constructing this factory.
 */
private final DocumentBuilderPool nonValidatingPool =
    newDocumentBuilderPool(
        Instance.NON_VALIDATING_CONFIG);

private DocumentBuilderPoolFactory() {
    super();
}

/**
 * Always returns the same <code>DocumentBuilderPoolFactory</code>.
 *
 * @return The <code>DocumentBuilderPoolFactory</code>.
 */
public static DocumentBuilderPoolFactory getInstance() {
    return Instance.INSTANCE;
}

public DocumentBuilderPool getNonValidatingPool() {
    return this.nonValidatingPool;
}

public DocumentBuilderPool newDocumentBuilderPool(final PoolableParserFactory.Configuration parserConfiguration) {
    // Every pool gets the same settings: up to 100 active and 100 idle builders, a minimum of 2
    // idle, eviction runs every 300000 ms (5 minutes) testing 10 objects, a soft idle limit of
    // 3600000 ms (1 hour), and no validation on create, borrow, return or while idle.
    final IncrementalObjectPool.Config poolConfiguration = new IncrementalObjectPool.Config();
    poolConfiguration.maxActive = 100;
    poolConfiguration.maxIdle = 100;
    poolConfiguration.maxWait = 0L;
    poolConfiguration.minIdle = 2;
    poolConfiguration.batchIncrement = 2;
    poolConfiguration.numTestsPerEvictionRun = 10;
    poolConfiguration.testOnCreate = false;
    poolConfiguration.testOnBorrow = false;
    poolConfiguration.testOnReturn = false;
    poolConfiguration.testWhileIdle = false;
    poolConfiguration.timeBetweenEvictionRunsMillis = 300000;
    poolConfiguration.minEvictableIdleTimeMillis = -1;
    poolConfiguration.softMinEvictableIdleTimeMillis = 3600000;
    poolConfiguration.whenExhaustedAction = 2;

    // Objects come from PoolableDocumentBuilderFactory built with the given parser configuration,
    // and the pool uses this class's class loader.
    final DocumentBuilderPool documentBuilderPool =
        new DocumentBuilderPool(
            new IncrementalObjectPool(
                new PoolableDocumentBuilderFactory(parserConfiguration),
                poolConfiguration, getClass().getClassLoader()));

    try {
        // Creating an object at once makes a parser configuration that does not work fail here
        // rather than on the first borrow.
        documentBuilderPool.add();
    } catch (final Exception ex) {
        final String message =
            new StringBuffer()
               .append("Unable to create DocumentBuilder: ")
               .append(ex)
               .toString();

        if (LOG.isFatalEnabled()) {
            LOG.fatal(message, ex);
        }


        // When this happens for the shared pool, it is thrown inside Instance's static initializer
        // and therefore surfaces as an ExceptionInInitializerError.
        throw new IllegalStateException(message);
    }

    return documentBuilderPool;
}

/**
 * Holder class whose static block runs on first access, so JVM class initialization builds the
 * configuration and singleton exactly once, even with concurrent callers.
 */
private static class Instance {

    static final PoolableParserFactory.Configuration NON_VALIDATING_CONFIG;
    static final DocumentBuilderPoolFactory INSTANCE;

    static {
        final boolean namespaceAware = true;
        final boolean validating = false;

        final Map features =
            new HashMap(3);
        // Namespace awareness and validation are set both as SAX features here and through the
        // namespaceAware and validating flags passed to the configuration.
        features.put("http://xml.org/sax/features/namespaces", Boolean.TRUE);
        features.put("http://xml.org/sax/features/validation", Boolean.FALSE);
        features.put("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
        // do not resolve external entities
        features.put("http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
        features.put("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);

        final Map properties = Collections.EMPTY_MAP;

        NON_VALIDATING_CONFIG = new PoolableParserFactory.Configuration(features, properties, validating, namespaceAware);
        // Must follow the NON_VALIDATING_CONFIG assignment, because constructing the factory reads
        // that field and would otherwise see null.
        INSTANCE = new DocumentBuilderPoolFactory();
    }
}


}
