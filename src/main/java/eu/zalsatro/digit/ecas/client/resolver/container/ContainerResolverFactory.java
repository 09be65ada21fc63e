package eu.zalsatro.digit.ecas.client.resolver.container;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.CommonStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.CommonVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

/**
 * 
 * This class provides the ContainerResolver which determines the name, version and info of the currently running
 * ECAS Client Container.
 *  
 */

public final class ContainerResolverFactory 
{
	/**
	 * The ContainerResolver strategy.
	 */
	private final ContainerResolver resolver;
	
	/**
	 * The logger is keyed by this class, whose Class object is looked up by name once and cached
	 * in the static field below.
	 */
	private static final Logger LOG = 
        LoggerFactory.getInstance().getLogger(ContainerResolverFactory.containerResolverFactoryClass == null ? (ContainerResolverFactory.containerResolverFactoryClass = loadClass("eu.zalsatro.digit.ecas.client.resolver.container.ContainerResolverFactory")) : ContainerResolverFactory.containerResolverFactoryClass);
	
	/**
	 * Creates a new ContainerResolverFactory instance. 
	 */
	private ContainerResolverFactory()
	{
		// A new strategy instance is requested rather than a shared one. It is created once, when
		// the singleton is built, and kept for the factory's lifetime. An exception here is thrown
		// from the holder's initializer, which leaves the factory unusable for the rest of the
		// class loader's life.
		resolver = (ContainerResolver)CommonVersionResolver.getInstance().getNewStrategyInstance(CommonStrategyName.CONTAINER, (containerResolverFactoryClass == null ? (containerResolverFactoryClass = loadClass("eu.zalsatro.digit.ecas.client.resolver.container.ContainerResolverFactory")) : containerResolverFactoryClass).getClassLoader());
		
		if (LOG.isDebugEnabled()) LOG.debug("using ContainerResolver: " + resolver + "");
	}
	
	/**
	 * The thread-safe singleton instance and returned only as the interface abstraction. 
	 * 
	 */
	private static class Instance
	{
		/** The singleton instance. */
		private static final ContainerResolverFactory INSTANCE = new ContainerResolverFactory();
	}
	
	/**
	 * Will return the single instance of this factory class.
	 * 
	 * @return the single instance of the ContainerResolverFactory.
	 */
	public static ContainerResolverFactory getInstance()
	{
		// The holder is initialized on the first call, which builds the resolver at that moment.
		return Instance.INSTANCE;
	}
	
	/**
	 * Returns the ContainerResolver strategy for this environment.
	 * 
	 * @return the ContainerResolver strategy for this environment.
	 */
	public ContainerResolver getResolver()
	{
		return resolver;
	}

	static Class containerResolverFactoryClass;

    /**
     * Loads the {@linkplain Class class} with the given name at runtime.
     *
     * @param className The name of the {@linkplain Class class} to load.
     * @return the loaded {@linkplain Class class}.
     * @throws NoClassDefFoundError If the {@linkplain Class class} could not be loaded.
     */
    static Class loadClass(String className)
    {
        try
        {
            // A missing class is rethrown as NoClassDefFoundError, so static initializers need no
            // checked handling.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
