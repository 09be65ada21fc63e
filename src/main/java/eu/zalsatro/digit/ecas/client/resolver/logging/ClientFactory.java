/*
 * Picks one logging factory for the web application at first use and delegates every logging and
 * NDC call to it. The constructor tries the WEB_APP_LOGGING strategy from WebAppsVersionResolver
 * first, then ClientLog4jFactory if the log4j Logger class loads, then LoggerFactory. The choice
 * is then fixed for the life of the singleton.
 */
package eu.zalsatro.digit.ecas.client.resolver.logging;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClientLog4jFactory;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsVersionResolver;

import java.io.ObjectStreamException;

/**
 * The ClientFactory is a singleton which determines which implementation of logging to use in the
 * web application if there is a dependency on a dependent module for that functionality. If that
 * strategy cannot be resolved, the client log4j factory is used when log4j is on the classpath;
 * otherwise the {@link LoggerFactory} is used.
 *
 */
public final class ClientFactory implements LoggerFactoryIntf {
	/** The overriding specific logging factory */
	private final LoggerFactoryIntf loggerFactory;

	
    /**
	 * Holds the lazily created singleton instance of this class.
	 */
	private static class Instance {
        /** The reference to the singleton instantiated Factory. */
        private static final ClientFactory INSTANCE = new ClientFactory();
	} //end class Instance

    /**
	 * The default constructor that will try to instantiate either what is determined by the WebApps
	 * Dependency Resolution Stategy for the concrete class definition or whatever the default
	 * implementation is.
	 */
	private ClientFactory() {
        super();

        LoggerFactoryIntf factory = null;

		try {
            // Resolved with this class's own loader. If it returns null without throwing, the
            // log4j check is skipped and LoggerFactory is used.
            factory = (LoggerFactoryIntf) WebAppsVersionResolver.getInstance().getSingleStrategyInstance(WebAppsStrategyName.WEB_APP_LOGGING, this.getClass().getClassLoader());
            
        } //end try
		catch (Exception ex) {
            // Printed to standard error, since no logger exists yet at this point.
            ex.printStackTrace();
			// Loading and initialising log4j's Logger through the loader from ClassLoaderHelper
			// tests whether log4j can be reached; if it cannot, factory stays null.
			try {
				// see if we have log4j in our classpath as a last ditch effort
                Class.forName("org.apache.log4j.Logger", true, ClassLoaderHelper.getClassLoader(this));
				factory = ClientLog4jFactory.getInstance();
			} //end try
			catch (ClassNotFoundException ignore) {
                // fall back to the LoggerFactory below
			} //end catch
		} //end catch

        // Reached when both earlier routes failed or the strategy returned null.
        if (null == factory) {
            factory = LoggerFactory.getInstance();
        } //end if

		this.loggerFactory = factory;
	} //end ClientFactory()

	/**
	 * The singleton accessor method.
	 *
     * @return Instance
	 */
	public static ClientFactory getInstance() {
		// Singleton through the Instance holder, so the selection runs only once, on the first
		// call.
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

    /**
     * Passes the class loader unchanged to the chosen factory.
     */
    public void release(final ClassLoader classLoader) {
        this.loggerFactory.release(classLoader);
	} //end release()

	/**
 	 * When this object is deserialized, make sure it returns the same instance and not another copy.
 	 *
 	 * @return the instance of this class
 	 */
	private Object readResolve() throws ObjectStreamException {
		// Java serialization calls this after reading an instance, replacing the copy with the
		// singleton so that only one selection is in use.
		return getInstance();
	} //end readResolve()
} //end class ClientFactory
