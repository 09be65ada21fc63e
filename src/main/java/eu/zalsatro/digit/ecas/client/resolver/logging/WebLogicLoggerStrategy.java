package eu.zalsatro.digit.ecas.client.resolver.logging;

import eu.zalsatro.digit.ecas.client.constants.LoggingConfig;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.log4j.Log4jLoggerFactory;
import eu.zalsatro.digit.ecas.client.logging.weblogic.WebLogicLoggerFactory;

import java.io.ObjectStreamException;

/**
 * This is essentially a singleton that uses <code>WebLogicLoggerFactory</code> to get a logger if
 * <ul>
 *     <li>the <code>LOGGING</code> system property is not equal to <code>log4j</code></li>
 *     <li><code>weblogic.logging.NonCatalogLogger</code> class is available</li>
 * </ul>
 * Otherwise it uses <code>Log4jLoggerFactory</code> to get a logger.
 * <p>
 * The singleton defers the creation of the referenced <code>LoggerFactoryIntf</code> implementation until its first
 * getInstance() method call.
 * <p>
 * The singleton is properly handling cases of a nested class invoking the getInstance() method from its
 * static initializer.
 * <p>
 * The singleton is properly handling cases of method getInstance() being called concurrently from separate
 * threads in spite of its lazy definition.
 */
public final class WebLogicLoggerStrategy implements LoggerFactoryIntf {

    private final LoggerFactoryIntf loggerFactory;

    /**
     * Instance factory method.
     */
    public static WebLogicLoggerStrategy getInstance() {
        // The holder class is initialized only on first access, so the constructor runs lazily and
        // once; JVM class-init locking gives concurrent first callers the same instance.
        return Instance.INSTANCE;
    }

    private WebLogicLoggerStrategy() {
        // Find out if Log4J is configured to be used
        final String loggingProp = System.getProperty(SystemProperty.LOGGING.toString());
        // Stays null when Log4J is requested or the WebLogic class cannot be loaded; the null
        // check below then selects Log4J.
        LoggerFactoryIntf factory = null;

        // If Log4J is configured, it is used in spite of WebLogic being available.
        if (null == loggingProp || !LoggingConfig.LOG4J.toString().equalsIgnoreCase(loggingProp.trim())) {
            // Use the WebLogic factory only if the WebLogic NonCatalogLogger class is available
            try {
                // Loaded only as a probe and the result is discarded; ClassNotFoundException means
                // WebLogic is not on the classpath.
                Class.forName("weblogic.logging.NonCatalogLogger");

                factory = WebLogicLoggerFactory.getInstance();

            } catch (ClassNotFoundException e) {
                // WebLogic is not available: fall back to Log4J below
            }
        }

        // If it could not have been computed then Log4J is the default
        if (null == factory) {
            factory = Log4jLoggerFactory.getInstance();
        }

        // Chosen once for the life of the singleton; every delegating method below forwards to
        // this factory.
        this.loggerFactory = factory;

        // Write this initialization message
        Logger logger = factory.getLogger(WebLogicLoggerStrategy.class);
        // The guard avoids building the message string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("WebLogicLoggerStrategy is using " + factory.getClass().getName());
        }
    }

    public Logger getLogger(Class aClass) {
        return loggerFactory.getLogger(aClass);
    }

    public Logger getLogger(String s) {
        return loggerFactory.getLogger(s);
    }

    public boolean isUsingWebLogic() {
        // True only when the constructor picked the WebLogic factory.
        return loggerFactory instanceof WebLogicLoggerFactory;
    }

    public void NDCPush(String message) {
        loggerFactory.NDCPush(message);
    }

    public String NDCPop() {
        return loggerFactory.NDCPop();
    }

    public void NDCRemove() {
        loggerFactory.NDCRemove();
    }

    public void release(ClassLoader classLoader) {
        loggerFactory.release(classLoader);
    }

    /**
     *
     * @return the Shared Instance.
     * @throws ObjectStreamException if an object cannot be read from an object stream.
     */
    private Object readResolve() throws ObjectStreamException {
        // If an instance is deserialized, the stream copy is replaced by the shared instance, so
        // the choice of factory is not made again.
        return getInstance();
    }

    /**
     * The Shared Instance holder - extracted in order to support "lazy load".
     */
    private static class Instance {

        /** The Shared Instance. */
        private static final WebLogicLoggerStrategy INSTANCE = new WebLogicLoggerStrategy();
    }
}
