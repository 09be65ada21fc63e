package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <code>UrlResourceLocator</code> is a simple utility class that finds a
 * Resource by parsing the classloader hierarchy and eventually reverting to a
 * filesystem read if the resource is not found.
 *
 */
public final class UrlResourceLocator {

    private static final Logger LOG = ClientFactory.getInstance().getLogger(
            UrlResourceLocator.class);

    /**
     * Holder class: the single instance is created on first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static final class Instance {

        static final UrlResourceLocator INSTANCE = new UrlResourceLocator();
    }

    public static UrlResourceLocator getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Gets the url based resource from the classloader, but don't attempt to search the filesystem.
     * 
     * @param resourceName
     *            the resource name
     * @return the resource or <code>null</code> if the resource cannot be located
     */
    static UrlResource getResourceFromClassLoader(final String resourceName) {

        InputStream inputStream = null;

        // 1. Try with Context (current) class loader
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        URL url = null;
        
        // Checked once so the lookups below do not re-query the logger.
        final boolean debugEnabled = LOG.isDebugEnabled();
        if (null != classLoader) {
            url = classLoader.getResource(resourceName);
            if (null != url) {
                if (debugEnabled) {
                    LOG.debug("ResourceLocator found \"" + resourceName
                            + "\" in context classLoader: " + classLoader
                            + " at " + url);
                }
                // The URL and the stream come from separate lookups on the same loader.
                inputStream = classLoader.getResourceAsStream(resourceName);
                return new UrlResource(url, inputStream);
            }
        }

        // 2. Try with the class loader that loaded the client library
        classLoader = UrlResourceLocator.class.getClassLoader();
        // Skips the loader already searched in step 1 so the same lookup is not repeated.
        if (null != classLoader && classLoader != Thread.currentThread().getContextClassLoader()) {
            url = classLoader.getResource(resourceName);
            if (null != url) {
                if (debugEnabled) {
                    LOG.debug("ResourceLocator found \"" + resourceName
                            + "\" in client library classLoader: " + classLoader
                            + " at " + url);
                }
                inputStream = classLoader.getResourceAsStream(resourceName);
                return new UrlResource(url, inputStream);
            }
        }

        // 3. Try loading the resource from the system classloader.
        classLoader = ClassLoader.getSystemClassLoader();
        // The system loader is searched only if it differs from both earlier loaders.
        if (null != classLoader && classLoader != UrlResourceLocator.class.getClassLoader()
            && classLoader != Thread.currentThread().getContextClassLoader()) {
            url = classLoader.getResource(resourceName);
        }
        // url can only be non-null here from step 3, since steps 1 and 2 return on any hit.
        if (null != url) {
            if (debugEnabled) {
                LOG.debug("ResourceLocator found \"" + resourceName
                        + "\" in System classLoader: " + classLoader
                        + " at " + url);
            }
            inputStream = classLoader.getResourceAsStream(resourceName);
            return new UrlResource(url, inputStream);
        }
        if (debugEnabled) {
            LOG.debug("ResourceLocator could NOT find \"" + resourceName
                    + "\" using classLoaders.");
        }
        return null;
    }

    /* Private constructor to ensure this class can only be created using the factory method */
    private UrlResourceLocator() {
    }

    /**
     * Gets the requested resource. The search strategy is constrained as follows: 1.
     * Go through the classloader hierarchy retrieving the resource 2. Attempt a
     * filesystem read.
     * 
     * @param resourceName
     *            the resource name, to be obtained as a system resource
     * @return the resource or null if the resource cannot be
     *         located
     */
    public UrlResource getResource(final String resourceName) {

        // Class loaders take precedence; a file with the same name on disk is used only when no
        // loader finds it.
        UrlResource resource = getResourceFromClassLoader(resourceName);
        if (null == resource) {
            try {
                // Last ditch attempt to get the resource from the filesystem
                final File file = new File(resourceName);
                resource = new UrlResource(file.toURL(), new FileInputStream(resourceName));

                if (LOG.isDebugEnabled()) {
                    LOG.debug("ResourceLocator found \"" + resourceName
                            + "\" on the file system: \"" + file.getAbsolutePath() + "\"");
                }
            } catch (final FileNotFoundException ignore) {
                // Carry on...
            } catch (final MalformedURLException ignore) {
                // Carry on...
            }
        }
        return resource;
    }
}
