/*
 * Holds one ServerNameResolver, chosen by CommonVersionResolver for the SERVER_NAME strategy,
 * created when the singleton is first requested and returned unchanged afterwards. The holder
 * class Instance delays construction until getInstance is called. JVM class initialisation makes
 * that creation happen once, even under concurrent calls.
 */
package eu.zalsatro.digit.ecas.client.resolver.hostname;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.CommonStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.CommonVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

/**
 * This is simply a Singleton holding the actual instance of the implemented {@link
 * ServerNameResolver} strategy and a public accessor to it.
 *
 */
public final class ServerNameResolverFactory {
	/** The class logger to log all logging statements to */
	private static final Logger LOG = LoggerFactory.getInstance().getLogger(ServerNameResolverFactory.serverNameResolverFactoryClass
            == null ? (ServerNameResolverFactory.serverNameResolverFactoryClass = classForName("eu.zalsatro.digit.ecas.client.resolver.hostname.ServerNameResolverFactory"))
            : ServerNameResolverFactory.serverNameResolverFactoryClass);

	/** The final ServerNameResolver implementation strategy */
	private final ServerNameResolver resolver =
		(ServerNameResolver) CommonVersionResolver.getInstance().getNewStrategyInstance(CommonStrategyName.SERVER_NAME, (serverNameResolverFactoryClass
            == null ? (serverNameResolverFactoryClass = classForName("eu.zalsatro.digit.ecas.client.resolver.hostname.ServerNameResolverFactory"))
            : serverNameResolverFactoryClass).getClassLoader());

	/**
	 * This <code> private </code> constructor is friendly in its creation of the ServerNameResolver
	 * implementation
	 */
	private ServerNameResolverFactory() {
		// The resolver field initializer runs after super() and before this body, so the debug
		// message below already sees the chosen strategy.
		super();

		if (LOG.isDebugEnabled()) {
			LOG.debug("using ServerNameResolver: " + resolver + "");
		} //end if
	} //end ServerNameResolverFactory()

	/**
	 * This method is the Singleton accessor method instead of a simple <code> public </code>
	 * constructor
	 *
	 * @return the singleton instance of the ServerNameResolverFactory
	 */
	public static ServerNameResolverFactory getInstance() {
		// If creating the strategy throws, the holder's initialisation fails. The first call then
		// gets ExceptionInInitializerError and later calls get NoClassDefFoundError.
		return Instance.INSTANCE;
	} //end getInstance()

	/**
	 * Holds the lazily created singleton instance.
	 *
	 */
	private static class Instance {
		/**
		 * The creation of the singleton instance of the ServerNameResolverFactory.
		 */
        private static final ServerNameResolverFactory INSTANCE = new ServerNameResolverFactory();
	} //end class Instance

	/**
	 * This is the actual usable ServerNameResolver strategy that is to be implemented.
	 *
	 * @return the ServerNameResolver to use
	 */
	public ServerNameResolver getResolver() {
		return resolver;
	} //end getResolver()
	
	/**
	 * This class's Class, cached lazily for the logger and for the class loader handed to the
	 * strategy resolver; unsynchronised writes at worst repeat the lookup.
	 */
	static Class serverNameResolverFactoryClass;
	
	/**
	 * Converts a missing class into NoClassDefFoundError, so field initializers can call it
	 * without handling a checked exception.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} //end class ServerNameResolverFactory
