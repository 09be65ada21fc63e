/*
 * Chooses one logger factory on first use and forwards every logger, nested-diagnostic and release
 * call to it. Log4j's factory is chosen when the logging system property is unset or matches
 * LoggingConfig.LOG4J and the Log4j Logger class loads; otherwise WebLogicLoggerStrategy serves.
 */
package eu.zalsatro.digit.ecas.client.resolver.logging;

import eu.zalsatro.digit.ecas.client.constants.LoggingConfig;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClientLog4jFactory;

import java.io.ObjectStreamException;

public final class ClientWebLogicLoggerStrategy implements LoggerFactoryIntf {

    private final LoggerFactoryIntf loggerFactory;

    private static class Instance {
        private final static ClientWebLogicLoggerStrategy INSTANCE = new ClientWebLogicLoggerStrategy();
    }

    private ClientWebLogicLoggerStrategy() {
        LoggerFactoryIntf factory = null;
        final String loggingProp = System.getProperty(SystemProperty.LOGGING.toString());
        // The property must be absent, or equal to LoggingConfig.LOG4J's text after trimming and
        // ignoring case, for the Log4j attempt to happen; any other value goes straight to the
        // WebLogic fallback.
        if (null == loggingProp || LoggingConfig.LOG4J.toString().equalsIgnoreCase(loggingProp.trim())) {
            try {
                // Loading with initialization through the loader from ClassLoaderHelper checks
                // that Log4j is visible to that loader; a ClassNotFoundException leaves factory
                // null, so the fallback below applies.
                Class.forName("org.apache.log4j.Logger", true, ClassLoaderHelper.getClassLoader(this));
                factory = ClientLog4jFactory.getInstance();
            } catch (ClassNotFoundException e) { /*ignore*/ }
        }

        if (null == factory) {
            factory = WebLogicLoggerStrategy.getInstance();
        }
        loggerFactory = factory;
    }

    public static ClientWebLogicLoggerStrategy getInstance() {
        return Instance.INSTANCE;
    }

    public Logger getLogger(final Class aClass) {
        return loggerFactory.getLogger(aClass);
    }

    public Logger getLogger(final String s) {
        return loggerFactory.getLogger(s);
    }

    public void NDCPush(final String message) {
        loggerFactory.NDCPush(message);
    }

    public String NDCPop() {
        return loggerFactory.NDCPop();
    }

    public void NDCRemove() {
        loggerFactory.NDCRemove();
    }

    public void release(final ClassLoader classLoader) {
        loggerFactory.release(classLoader);
    }

    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }
}
