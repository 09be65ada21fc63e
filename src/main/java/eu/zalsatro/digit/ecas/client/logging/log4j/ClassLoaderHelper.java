package eu.zalsatro.digit.ecas.client.logging.log4j;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.StaticReferenceHelper;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;
import eu.zalsatro.digit.ecas.util.dependencies.ContextClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This helper class is used for obtaining class loaders from objects.
 * It also is used to inject classes from one class loader to another.
 *
 */
@SuppressWarnings("all")
public final class ClassLoaderHelper {

    /**
     * Helper method which gets the class loader of the given object.
     * If the class loader is null (bootstrap class loader), then use the system class loader.
     *
     * @param obj The object from which we get the classloader.
     * @return the object's class loader.
     */
    static public ClassLoader getClassLoader(Object obj) {
        // Use the context class loader if found, this really should take precedence to the given object's
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        // Never use the DependencyClassLoader, if it is chosen, then re-set the loader to ContextClassLoader
        if (null != loader && "eu.zalsatro.digit.ecas.util.dependencies.DependencyClassLoader".equals(loader.getClass().getName())) {
            // If the replacement loader is null, the object's loader is used below as the
            // fallback.
            loader = ContextClassLoader.getContextClassLoader();
        }

        // If the classLoader is not found, then look up the classloader from the object.
        if (null == loader) {
            // With no context loader, obj must not be null, or this throws NullPointerException.
            loader = obj.getClass().getClassLoader();

            // If system class loader is wanted
            if (null == loader) {
                loader = ClassLoader.getSystemClassLoader();
            }
        }

        return loader;
    }

    /**
     * Helper method which appends .class to the given className.  Any . will be converted to /.
     *
     * @param className The fully qualified name of the class.
     * @return The path to the contained class file.
     */
    static public String getPath(String className) {
        // For example, "a.b.C$D" becomes "a/b/C$D.class". The nested-class '$' is kept.
        return className.replace('.', '/').concat(".class");
    }

    /**
     * Helper method that will obtain the URL of the resource from the class loader returned by
     * {@link #getClassLoader(Object)}.
     * If that fails, it will check the class loader of this class, then the system class loader.
     *
     * @param resource The name of the resource requiring the URL
     * @return The URL of the resource.  Never null unless the resource does not exist.
     */
    static public URL getResource(String resource) {
        ClassLoader loader = null;
        URL url = null;

        // Look up the classloader of the current thread
        loader = ClassLoaderHelper.getClassLoader(null != helperClass ? helperClass : (helperClass = classForName("eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper")));
        // If the class loader is found, then try scanning that class loader for the URL
        if (null != loader) {
            url = loader.getResource(resource);
            if (null != url) {
                return url;
            }
        }

        // If the URL could not be found, then scan the class loader for this helper class
        loader = (null != helperClass ? helperClass : (helperClass = classForName("eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper"))).getClassLoader();
        if (null != loader) {
            url = loader.getResource(resource);
            if (null != url) {
                return url;
            }
        }

        // Last resort. This returns null when no loader can find the resource.
        return ClassLoader.getSystemResource(resource);
    }

    /**
     * Forces the definition of a class into the target class loader.
     *
     * @param homeLoader  The home of the class definition
     * @param className   The class to inject
     * @param targetLoader The class loader to inject the class into
     */
    static public void injectClassDefinition(ClassLoader homeLoader, String className,
                                             ClassLoader targetLoader) {
        final String path = getPath(className);
        // A null stream means the class file is absent. Control then skips to the
        // NoClassDefFoundError below, with no cause attached.
        InputStream strm = homeLoader.getResourceAsStream(path);
        Throwable caught = null;
        try {
            if (null != strm) {
                byte[] bytes = InputStreamUtil.readFully(strm, 16384);
                StaticReferenceHelper.injectClassDefinition(targetLoader, bytes, className);
                // The finally block still closes the stream after this return.
                return;
            }
        }
        catch (Throwable err) {
            // Every Throwable, Errors included, is caught here and reported as the cause of the
            // NoClassDefFoundError below.
            caught = err;
        }
        finally {
            if (null != strm) {
                try {
                    strm.close();
                }
                catch (IOException ignore) {
                }
            }
        }

        // Reached both when the class file is missing and when reading or defining it failed.
        NoClassDefFoundError ncdfe = new NoClassDefFoundError(
                "Unable to inject \"" +
                        className + "\"" + " from classLoader: " +
                        homeLoader + " into classLoader: " + targetLoader + (null == caught ? "" : (" because of " + caught)));
        if (null != caught) {
            ExceptionVersion.initCause(ncdfe, caught);
        }
        throw ncdfe;
    }

    /**
     * Helper method which checks to see if the child loader is the given parent loader, or if the child loader is a descendant of the parent loader.
     *
     * @param parent The parent loader.
     * @param child  The child loader.
     * @return True if the child is the parent loader or a descendant of it, otherwise false.
     */
    static public boolean isParentOrSelf(final ClassLoader parent, ClassLoader child) {
        // Scan thru the child loader's parents checking for the nominal parent loader
        while (null != child) {
            // Loaders are compared by identity. A null parent, as used for the bootstrap loader,
            // never matches, so the result is then false.
            if (parent == child) {
                return true;
            }
            child = child.getParent();
        }
        return false;
    }

    // Lazily resolved reference to ClassLoaderHelper.class
    static private Class helperClass = null;

    /* utility class, not instantiable */
    private ClassLoaderHelper() {
    }

    static private Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so getResource needs no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
