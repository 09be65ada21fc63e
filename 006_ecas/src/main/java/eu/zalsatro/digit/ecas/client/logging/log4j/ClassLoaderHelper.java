package eu.zalsatro.digit.ecas.client.logging.log4j;

import eu.zalsatro.digit.ecas.util.dependencies.ContextClassLoader;

import java.net.URL;

/**
 * This class provides methods to get classloaders from different sources in a
 * safe way from a security perspective. Using this helper avoid throwing
 * <tt>java.security.AccessControlException</tt> and
 * <tt>java.lang.SecurityException</tt> from the tccl.
 *
 */
public final class ClassLoaderHelper {
    // Prevent Instantiation
    private ClassLoaderHelper() {
    }

    /**
     * Attempts to obtain <tt>ClassLoader</tt>s in the following order and
     * order of consultation:
     * <ul>
     * <li>{@link Thread#getContextClassLoader()}</li>
     * <li>The caller's own <tt>ClassLoader</tt>.</li>
     * <li>If the caller is assigned a <tt>null</tt> classloader (such as
     * bootstrap), revert to the system classloader.</li>
     * </ul>
     * 
     * @param caller
     *            the caller requesting the classloader and used if the tccl is
     *            not set.
     * 
     * @return the selected classloader.
     */
    public static ClassLoader getClassLoader(Object caller) {
        // Start with tccl.
        ClassLoader classLoader = null;
        classLoader = Thread.currentThread().getContextClassLoader();
        // The class is matched by its name, so this class never has to load DependencyClassLoader
        // to test for it.
        if (null != classLoader && "eu.zalsatro.digit.ecas.util.dependencies.DependencyClassLoader"
                .equals(classLoader.getClass().getName())) {
            classLoader = ContextClassLoader.getContextClassLoader();
        }
        // tccl may not be visible, use caller's own classlaoder.
        if (null == classLoader) {
            // Reached only when no context classloader is set, so caller must be non-null here.
            classLoader = caller.getClass().getClassLoader();
            // Does system classloader loader suffice?
            if (null == classLoader) {
                // A null loader means the bootstrap loader, which cannot be used to find
                // application resources.
                classLoader = ClassLoader.getSystemClassLoader();
            }
        }
        return classLoader;
    }

    /**
     *  Lazily resolved reference to this class.
     */
    static Class classLoaderHelperClass;

    /**
     * Iterates through classloaders to find a named resource. Uses the following order and
     * order of consultation:
     * <ul>
     * <li>{@link Thread#getContextClassLoader()}</li>
     * <li>ClassLoaderHelper class</li>
     * <li>System classloader.</li>
     * </ul>
     * @param resource to return.
     */
    public static URL getResource (String resource) {
        ClassLoader classLoader = null;
        URL url = null;
        // Circular dependency needs to be resolved lazily.
        classLoader = getClassLoader(classLoaderHelperClass == null ? (classLoaderHelperClass =  classForName("eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper")) : classLoaderHelperClass);
        // The caller passed above is a Class object, so caller.getClass() is java.lang.Class,
        // whose loader is null; without a tccl this step therefore ends up with the system
        // classloader.
        if (classLoader != null) {
            url = classLoader.getResource(resource);
            if (url != null) {
                return url;
            }
        }
        // Fall back to the classloader that loaded this class.
        // Circular dependency needs to be resolved lazily.
        classLoader = (classLoaderHelperClass == null ? (classLoaderHelperClass = classForName("eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper")) : classLoaderHelperClass).getClassLoader();
        // Second attempt uses the loader that defined this class, which may be null under
        // bootstrap.
        if (classLoader != null) {
            url = classLoader.getResource(resource);
            if (url != null) {
                return url;
            }
        }
        // default to system classloader
        return ClassLoader.getSystemResource(resource);
    }

    /**
     * Turns a missing class into an Error, so lazy field initialisation needs no checked exception
     * handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
