/*
 * Chooses once between WebLogic and Log4j logging and forwards all logger and NDC calls to the
 * chosen factory. WebLogic is picked only when the logging system property is absent or not set to
 * the Log4j value, and a WebLogic logging class can be loaded. Every other case ends with
 * Log4jLoggerFactory, and isUsingWebLogic lets callers learn the outcome.
 */
package eu.zalsatro.digit.ecas.client.resolver.logging;

import eu.zalsatro.digit.ecas.client.constants.LoggingConfig;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.log4j.Log4jLoggerFactory;
import eu.zalsatro.digit.ecas.client.logging.weblogic.WebLogicLoggerFactory;

import java.io.ObjectStreamException;

/**
 * The WebLogicLoggerStrategy determines which implementation of logging to use. Unless the logging
 * system property selects Log4j, it will attempt to <code> Class.forName </code> WebLogic logging
 * classes and redirect all instances of a {@link eu.zalsatro.digit.ecas.client.logging.Logger} to an
 * implementation based on WebLogic's logging framework: {@link WebLogicLoggerFactory}. Otherwise
 * Log4j logging is used.
 *
 */
public final class WebLogicLoggerStrategy implements LoggerFactoryIntf {
	/**
	 * Fixed in the constructor; isUsingWebLogic and every delegate method read it.
	 */
	private final LoggerFactoryIntf loggerFactory;

	

    /**
	 * Holds the lazily created singleton instance of this class.
	 */
	private static class Instance {
        /** The reference to the singleton instantiated Factory. */
        private static final WebLogicLoggerStrategy INSTANCE = new WebLogicLoggerStrategy();
	} //end class Instance

    /**
	 * The default constructor that will use WebLogic logging if it is available and not overridden
	 * by the logging system property, or Log4j logging otherwise.
	 */
	private WebLogicLoggerStrategy() {
        super();

        LoggerFactoryIntf factory = null;

		// try to see if we have logging defined for the client
        final String loggingProp = System.getProperty(SystemProperty.LOGGING.toString());

		// Case is ignored and surrounding spaces are trimmed before comparing with LOG4J's string
		// form, so only that value blocks the WebLogic probe. An absent property, or any other
		// value, lets the probe run.
		if ((null == loggingProp) || !(LoggingConfig.LOG4J.toString().equalsIgnoreCase(loggingProp.trim()))) {
			// will only try to determine WebLogic Logging if this system property is not specifically set to use Log4j Logging
			try {
				// Loading this class only tests whether WebLogic's logging API is on the
				// classpath. When it is missing, the exception is ignored and factory stays null.
				Class.forName("weblogic.logging.NonCatalogLogger");
				factory = WebLogicLoggerFactory.getInstance();
			} //end try
			catch (ClassNotFoundException ignore) {
			} //end catch
		} //end if

        // Covers both the Log4j setting and a failed WebLogic probe.
        if (null == factory) {
			factory = Log4jLoggerFactory.getInstance();
		} //end if

        this.loggerFactory = factory;
        // The logger comes from the chosen factory, so the debug line is written through the very
        // implementation it names.
        Logger logger = factory.getLogger(webLogicLoggerStrategyClass == null ? (webLogicLoggerStrategyClass = classForName("eu.zalsatro.digit.ecas.client.resolver.logging.WebLogicLoggerStrategy")) : webLogicLoggerStrategyClass);
        
        if (logger.isDebugEnabled()) {
            logger.debug("WebLogicLoggerStrategy is using " + factory.getClass().getName());
        } //end if
	} //end WebLogicLoggerStrategy()

	/**
	 * The singleton accessor method.
	 *
     * @return Instance
	 */
	public static WebLogicLoggerStrategy getInstance() {
		// Singleton through the holder. The system property is read only once, at the first call,
		// so later changes to it have no effect.
		return Instance.INSTANCE;
	} //end getInstance()

	/**
	 * {@inheritDoc}
	 */
	public Logger getLogger(final Class aClass) {
		return loggerFactory.getLogger(aClass);
	} //end getLogger()

	/**
	 * {@inheritDoc}
	 */
	public Logger getLogger(final String s) {
		return loggerFactory.getLogger(s);
	} //end getLogger()

    /**
     * Will test to see if this decision resulted in a WebLogic Logging implementation.
     *
     * @return <code> true </code> if using the WebLogicLoggerFactory
     */
    public boolean isUsingWebLogic() {
        // Reflects the constructor's one-time choice.
        return loggerFactory instanceof WebLogicLoggerFactory;
    } //end isUsingWebLogic()

    /**
 	 * {@inheritDoc}
 	 */
    public void NDCPush(String message) {
        this.loggerFactory.NDCPush(message);
    } //end NDCPush()

    /**
 	 * {@inheritDoc}
 	 */
    public String NDCPop() {
        return this.loggerFactory.NDCPop();
    } //end NDCPop()

    /**
 	 * {@inheritDoc}
 	 */
    public void NDCRemove() {
        this.loggerFactory.NDCRemove();
    } //end NDCRemove()

    public void release(final ClassLoader classLoader) {
        this.loggerFactory.release(classLoader);
	} //end release()

	/**
 	 * When this object is deserialized, make sure it returns the same instance and not another copy.
 	 *
 	 * @return the instance of this class
 	 */
	private Object readResolve() throws ObjectStreamException {
		// Replaces a deserialized copy with the singleton.
		return getInstance();
	} //end readResolve()
	
	/**
	 * Cached Class of this type, used to obtain the first logger.
	 */
	static Class webLogicLoggerStrategyClass;
	
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} //end class WebLogicLoggerStrategy
