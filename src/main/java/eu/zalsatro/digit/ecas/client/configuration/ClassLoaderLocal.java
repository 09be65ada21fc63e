package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Gives access to the {@link EcasConfigurationIntf} registered for the
 * context class loader of the current thread.
 *
 */
public final class ClassLoaderLocal {

    /**
     * Gets the current configuration based on the 
     * <code>Thread.currentThread().getContextClassLoader()</code>. Do not cache this
     * return value.
     *
     * @return the configuration, or <code>null</code> if none is registered for the context class loader.
     */
    public static EcasConfigurationIntf getConfiguration() {
        // The result depends on the calling thread's context class loader, which can differ
        // between threads or calls. This is why the result must not be cached.
        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

        return EcasConfigurationStaticReferenceHelper.getEcasConfiguration(contextClassLoader);
    }

    /**
     * Inner constructor.
     * We do not want to have instances of this class.
     */
    private ClassLoaderLocal() {
    }
}
