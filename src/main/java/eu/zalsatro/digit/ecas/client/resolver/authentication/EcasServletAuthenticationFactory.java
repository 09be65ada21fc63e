package eu.zalsatro.digit.ecas.client.resolver.authentication;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.ObjectStreamException;

/**
 * Provides a mechanism for instantiating a EcasServletAuthentication strategy for the application server version
 * we're running under.
 * <p/>
 *
 */
public final class EcasServletAuthenticationFactory
{

    public static final String WEBLOGIC = "weblogic";

    /**
     * The logger is keyed by this class. The Class object is looked up by name once and cached in
     * the static field below. That field has no initializer, so the value stored here survives the
     * rest of class initialization.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(EcasServletAuthenticationFactory.ecasServletAuthenticationFactoryClass == null ? (EcasServletAuthenticationFactory.ecasServletAuthenticationFactoryClass = loadClass("eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory")) : EcasServletAuthenticationFactory.ecasServletAuthenticationFactoryClass);

    /**
     * The detected or configured application server.
     */
    private String applicationServer = WEBLOGIC;

    /**
     * Private singleton constructor.
     */
    private EcasServletAuthenticationFactory() {}

    /**
     * The thread-safe singleton instances and returned only as the interface abstraction.
     */
    private static class Instance
    {
        /**
         * The holder class is initialized on the first getInstance call. Class initialization
         * guarantees a single instance without explicit locking.
         */
        private static final EcasServletAuthenticationFactory instance = new EcasServletAuthenticationFactory();
    }

    /**
     * Will return the single instance of this factory class.
     *
     * @return The single instance of the EcasServletAuthenticationFactory.
     */
    public static EcasServletAuthenticationFactory getInstance()
    {
        return Instance.instance;
    }

    /**
     * The thread-safe singleton holder and referenced returned only as the interface abstraction.
     */
    private static class EcasServletAuthenticationHolder
    {
        /**
         * The strategy is resolved on the first getServletAuthentication call, not when the
         * factory is created. If resolution throws, this holder fails to initialize: the first
         * call gets ExceptionInInitializerError and later calls get NoClassDefFoundError, with no
         * retry.
         */
        private static final EcasServletAuthentication INSTANCE = internalGetServletAuthentication();
    }

    /**
     * Returns the singleton EcasServletAuthentication instance for this application.
     *
     * @return the EcasServletAuthentication instance.
     */
    public EcasServletAuthentication getServletAuthentication()
    {
        return EcasServletAuthenticationHolder.INSTANCE;
    }

    /**
     * Will return the EcasServletAuthentication instance for the application server and version we are running under.
     * If a version specific implementation does not exist, then a <code>IllegalArgumentException</code> will be thrown.
     *
     * @return the EcasServletAuthentication instance.
     */
    private static EcasServletAuthentication internalGetServletAuthentication()
    {
        EcasServletAuthentication ecasServletAuthentication = null;

        try
        {
            // The strategy is loaded through this factory's own class loader, so the
            // implementation must be visible to that loader.
            ecasServletAuthentication = (EcasServletAuthentication)
                    WebAppsVersionResolver.getInstance().getSingleStrategyInstance(WebAppsStrategyName.AUTHENTICATION,
                                                                                   (ecasServletAuthenticationFactoryClass == null ? (ecasServletAuthenticationFactoryClass = loadClass("eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory")) : ecasServletAuthenticationFactoryClass).getClassLoader());
        }
        catch (IllegalArgumentException iae)
        {
            // The failure is logged at fatal level and then rethrown unchanged to the caller.
            if (LOG.isFatalEnabled()) LOG.fatal("Unable to instantiate ServletAuthentication mechanism: " + iae, iae);
            throw iae;
        }

        return ecasServletAuthentication;
    }

    /**
     * Gets the detected or configured application server.
     *
     * @return the detected or configured application server.
     */
    public String getApplicationServer()
    {
        return applicationServer;
    }

    /**
     * Sets the application server.
     *
     * @param applicationServer the application server
     */
    public synchronized void setApplicationServer(String applicationServer)
    {
        this.applicationServer = applicationServer;
    }

    /**
     * Required readResolve() method for Singleton cloning/deserialization.
     *
     * @return the singleton instance of this factory.
     *
     * @throws ObjectStreamException If unable to resolve to a singleton instance.
     */
    private Object readResolve() throws ObjectStreamException
    {
        return getInstance();
    }

    /**
     * Cached Class object for this factory; null until the first lookup fills it.
     */
    static Class ecasServletAuthenticationFactoryClass;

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
            // A missing class becomes NoClassDefFoundError, an unchecked Error. This lets static
            // initializers call this method without handling checked exceptions.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
