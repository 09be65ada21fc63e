/*
 * Finds a resource by name and opens it as an input stream, searching class loaders first and then
 * the file system. getResourceAsStream asks the class-loader helper, which tries the current
 * thread's context loader, then the loader of this class, then the system loader, and returns the
 * first stream found. If no loader yields a stream, the name is opened as a file path, and a
 * missing file leaves the result null. One shared instance is built through a nested holder class.
 * The caller must close any returned stream.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** Simple classloader interaction that will search a set of different classloaders for a given resource name. */
public final class DefaultResourceLocator implements ResourceLocator {
	private static final Logger LOG = ClientFactory.getInstance().getLogger(DefaultResourceLocator.class);

	// constructors

	private DefaultResourceLocator() {
	}

	public static DefaultResourceLocator getInstance() {
		return Instance.INSTANCE;
	}

	// public methods

	public InputStream getResourceAsStream(final String resourceName) {
        InputStream resourceStream = getResourceAsStreamFromClassLoader(resourceName);

        // fall back to the file system
        if (null == resourceStream) {
            try {
                // A relative name is resolved against the working directory, as the logged
                // absolute path shows; a FileNotFoundException is swallowed, so null is returned.
                resourceStream = new FileInputStream(resourceName);
                if (LOG.isDebugEnabled()) {
			        LOG.debug("ResourceLocator found \"" + resourceName + "\" on the file system: \"" +
				        (new File(resourceName)).getAbsolutePath() + "\"");
		        }
            } catch (final FileNotFoundException ignore) {
            }
        }

        return resourceStream;
    }

	//
	// HELPER METHODS
	//

	static InputStream getResourceAsStreamFromClassLoader(final String resourceName) {
		// The context loader may be null, in which case this step is skipped.
		final ClassLoader ctxClassLoader = Thread.currentThread().getContextClassLoader();
		InputStream stream = null;

		final boolean debugEnabled = LOG.isDebugEnabled();

		if (null != ctxClassLoader) {
			stream = ctxClassLoader.getResourceAsStream(resourceName);
			if (null != stream) {
				if (debugEnabled) {
					LOG.debug("ResourceLocator found \"" + resourceName + "\" in context classLoader: " +
					        ctxClassLoader + " at " + ctxClassLoader.getResource(resourceName));
		        }
				return stream;
            }
        }

		final ClassLoader libClassLoader = DefaultResourceLocator.class.getClassLoader();

		// Identity comparison skips a loader already queried as the context loader.
		if (null != libClassLoader && libClassLoader != ctxClassLoader) {
			stream = libClassLoader.getResourceAsStream(resourceName);
			if (null != stream) {
				if (debugEnabled) {
					LOG.debug("ResourceLocator found \"" + resourceName +
					        "\" in client library classLoader: " + libClassLoader + " at " +
					        libClassLoader.getResource(resourceName));
		        }
				return stream;
           }
       }

		final ClassLoader sysClassLoader = ClassLoader.getSystemClassLoader();

		// If the system loader equals an earlier loader, it is not queried again and the stream
		// stays null.
		if (null != sysClassLoader && sysClassLoader != libClassLoader && sysClassLoader != ctxClassLoader) {
			stream = sysClassLoader.getResourceAsStream(resourceName);
      }

		if (debugEnabled) {
			// Earlier hits return immediately, so a non-null stream here must have come from the
			// system loader.
			if (null != stream) {
				LOG.debug("ResourceLocator found \"" + resourceName + "\" in System classLoader: " + sysClassLoader +
				        " at " + sysClassLoader.getResource(resourceName));
			} else {
				LOG.debug("ResourceLocator could NOT find \"" + resourceName + "\" using classLoaders.");
	      }
      }

		return stream;
   }


	//
	// PRIVATE INNER CLASSES
	//

	private static final class Instance {
		/**
		 * The JVM initializes this holder once, on the first getInstance call.
		 */
		static final DefaultResourceLocator INSTANCE = new DefaultResourceLocator();
	}
}
