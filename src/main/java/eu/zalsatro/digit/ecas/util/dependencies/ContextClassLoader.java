/*
 * Keeps one saved class loader per thread; DependencyExceptionAction fills it before running an
 * action and clears it to null afterwards, so it is set only while that action runs.
 */
package eu.zalsatro.digit.ecas.util.dependencies;

public final class ContextClassLoader {
    /**
     * Raw ThreadLocal, so get() returns Object and needs the cast below; a thread that never set a
     * value reads null.
     */
    private static final ThreadLocal contextClassLoader = new ThreadLocal();

    /**
     * private constructor
     */
    private ContextClassLoader() {}


    /**
     * Accessor for the saved context classloader
     *
     * @return ClassLoader the saved context classloader
     */
    public static ClassLoader getContextClassLoader() {
        return (ClassLoader)contextClassLoader.get();
    }

    /**
     * Accessor for the saved context classloader
     */
    public static void setContextClassLoader(final ClassLoader contextClassLoader) {
        ContextClassLoader.contextClassLoader.set(contextClassLoader);
    }
}
