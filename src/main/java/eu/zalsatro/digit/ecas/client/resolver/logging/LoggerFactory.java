/*
 * Supplies the common logging factory. At first use it asks CommonVersionResolver for the LOGGING
 * strategy, falls back to Log4jLoggerFactory if that throws, and then forwards all logger and NDC
 * calls to the chosen factory. The choice is made once, during the singleton's construction.
 */
package eu.zalsatro.digit.ecas.client.resolver.logging;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.log4j.Log4jLoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.CommonStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.CommonVersionResolver;

import java.io.ObjectStreamException;

public final class LoggerFactory implements LoggerFactoryIntf {
	/**
	 * Chosen once in the constructor and never changed; every delegate method reads it.
	 */
	private final LoggerFactoryIntf loggerFactory;
	
	/**
	 * Holder class. Its initialisation, and therefore the constructor, runs only on the first
	 * getInstance call.
	 */
	private static class Instance {
        /** The reference to the singleton instantiated Factory. */
        private static final LoggerFactory INSTANCE = new LoggerFactory();
	} //end class Instance

    private LoggerFactory() {
        super();
        
		LoggerFactoryIntf factory = null;

        try {
            factory = (LoggerFactoryIntf) CommonVersionResolver.getInstance().getSingleStrategyInstance(CommonStrategyName.LOGGING, this.getClass().getClassLoader());
        } //end try
        catch (Exception ex) {
            // No logger exists yet, so the failure goes to standard error, and Log4jLoggerFactory
            // takes over for any exception from strategy resolution.
            ex.printStackTrace();
            factory = Log4jLoggerFactory.getInstance();
        } //end catch

        this.loggerFactory = factory;
        // The first logger comes from the factory just chosen, so the debug line below reports
        // which implementation is in effect through that implementation itself.
        Logger logger = factory.getLogger(loggerFactoryClass == null ? (loggerFactoryClass = classForName("eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory")) : loggerFactoryClass);
        
        if (logger.isDebugEnabled()) {
            logger.debug("LoggerFactory is using " + factory.getClass().getName());
        } //end if
	} //end LoggerFactory()

	public static LoggerFactory getInstance() {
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
		// Replaces any deserialized copy with the singleton.
		return getInstance();
	} //end readResolve()
	
	/**
	 * Cached Class of this type, used for the first logger lookup.
	 */
	static Class loggerFactoryClass;
	
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} //end class LoggerFactory
