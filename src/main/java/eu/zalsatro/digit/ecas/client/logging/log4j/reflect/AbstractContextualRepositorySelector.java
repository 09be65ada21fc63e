package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;
import eu.zalsatro.digit.ecas.client.logging.log4j.RepositorySelectorHandler;
import eu.zalsatro.digit.ecas.util.Line;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * AbstractContextualRepositorySelector Computes Log4j loaded ClassLoader on a
 * per ContextClassLoader basis.
 * <p>
 * This implementation hosts a bag of RepositorySelectors, each attached to a
 * ContextClassLoader.
 * <p>
 * When a Logger is requested from Log4j API through
 * org.apache.log4j.LogManager, local ContextClassLoader is used to select the
 * adequate RepositorySelector an corresponding Hierarchy. If no such
 * Hierarchy does exist for this ContextClassLoader yet, a new one is created.
 *
 */
abstract class AbstractContextualRepositorySelector implements RepositorySelectorHandler,
		InvocationHandler {

	/**
	 * Default xml configuration file name.
	 */
	final static String DEFAULT_XML_CONFIGURATION_FILE = "log4j.xml";

	/**
	 * Bag supporting ContextClassLoaders.
	 */
	final Map repositorySelectors = new WeakHashMap();

	/**
	 * Bag supporting Hierarchy instances.
	 */
	final Map hierarchies = new WeakHashMap();

	/**
	 * Returns the classloader from which the given resource, resolved to the
	 * given URL, is loaded.
	 * <p>
	 * Algorithm:
	 * <ol>
	 * <li>Test ContextClassLoader and its hierarchy
	 * <li>Test the classloader which loaded the visible log4j Logger class
	 * <li>Test SystemClassLoader and its hierarchy
	 * </ol>
	 * <p>
	 * Steps 1 and 3 involve checking ancestor but also self.
	 *
	 * @return the matching classloader, null if none was found
	 */
	private ClassLoader findClassLoaderLoadingConfiguration(final String resource, final URL resolvedURL)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
		URL url = null;
		final ClassLoader classLoader = ClassLoaderHelper.getClassLoader(this);
		// Logger is loaded and initialised here, outside the try, so a log4j not visible from the
		// context loader throws ClassNotFoundException to the caller instead of being warned
		// about.
		final ClassLoader topParentClassLoader = getClass("org.apache.log4j.Logger", classLoader)
				.getClassLoader();
		try {
			// check ancestor or self
			if (null != classLoader) {
				url = classLoader.getResource(resource);
				if (url != null) {
					if (url.equals(resolvedURL)) {
						// A match in the context loader is narrowed to the top-most ancestor that
						// resolves the same URL and sees log4j. A null result is returned as is,
						// without trying the later steps.
						return this.ancestorOrSelf(classLoader, resource, resolvedURL,
								topParentClassLoader);
					}
				}
			}
			// check the log4j classloader
			if (null != topParentClassLoader) {
				url = topParentClassLoader.getResource(resource);
				if (url != null) {
					if (url.equals(resolvedURL)) {
						return topParentClassLoader;
					}
				}
			}
		} catch (Throwable t) {
			// Any failure in the first two steps is only warned about through LogLog. The search
			// then goes on with the system classloader.
			final Class logLogClass = getClass("org.apache.log4j.helpers.LogLog", classLoader);
			logLogClass.getMethod(
					"warn",
					new Class[] {
							stringClass == null ? (stringClass = classForName("java.lang.String"))
									: stringClass,
							throwableClass == null ? (throwableClass = classForName("java.lang.Throwable"))
									: throwableClass })
					.invoke(
							logLogClass,
							new Object[] {
									new StringBuffer().append("findClassLoaderLoadingConfiguration issue: ")
											.append(t).toString(), t });
		} // eo catch/try
		// check SystemClassLoader
		url = ClassLoader.getSystemResource(resource);
		// Reached when neither earlier step matched, or after a warned failure.
		if (url != null) {
			if (url.equals(resolvedURL)) {
				return ancestorOrSelf(ClassLoader.getSystemClassLoader(), resource, resolvedURL,
						topParentClassLoader);
			}
		}
		// No loader resolves the resource to the same URL.
		return null;
	}

	/**
	 * Search top down, from the classloader loading log4j to the given
	 * classloader, for the first classloader resolving the resource to the
	 * given URL and seeing log4j.
	 *
	 * @param classLoader a ClassLoader
	 * @param resource a resource to locate
	 * @param resolvedURL the resource URL known by the top parent classloader
	 * @param topParentClassLoader the classloader loading visible log4j
	 * @return either classLoader or one of its ancestor. null if not found
	 */
	private ClassLoader ancestorOrSelf(final ClassLoader classLoader, final String resource,
			final URL resolvedURL, final ClassLoader topParentClassLoader) {
		// Callers pass a non-null loader. The log4j loader itself needs no walk.
		if (classLoader.equals(topParentClassLoader)) {
			return classLoader;
		}
		// 1. browse hierarchy
		// 2. break if we found the log4j visible parent
		final List classLoaderHierachy = new LinkedList();
		ClassLoader parent = classLoader;
		while (null != parent) {
			// Inserting at the head builds the chain top-most first: for C -> P -> L, where L
			// loaded log4j, the list becomes [L, P, C]. If L is never met, the walk runs up to the
			// loader whose parent is null.
			classLoaderHierachy.add(0, parent);
			if (parent.equals(topParentClassLoader)) {
				break;
			}
			parent = parent.getParent();
		}
		/*
		 * Now iterate top down to find the first loader that both declares the
		 * configuration and matches with the log4j seen by the given
		 * classloader.
		 */
		for (final Iterator i = classLoaderHierachy.iterator(); i.hasNext();) {
			final ClassLoader ancestorOrSelf = (ClassLoader) i.next();
			final URL url = ancestorOrSelf.getResource(resource);
			if (null != url) {
				if (url.equals(resolvedURL)) {
					/*
					 * A classloader may see the configuration without seeing
					 * log4j itself, so log4j visibility is checked as well.
					 */
					if (isLog4jVisible(ancestorOrSelf)) {
						return ancestorOrSelf;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only ClassNotFoundException counts as not visible. Any other error from loading or
	 * initialising Logger propagates.
	 */
	private boolean isLog4jVisible(final ClassLoader classLoader) {
		try {
			getClass("org.apache.log4j.Logger", classLoader);
			return true;
		} catch (ClassNotFoundException cnfe) {
			return false;
		}
	}

	/**
	 * Look for the log4j configuration in the same order as
	 * org.apache.log4j.LogManager:
	 * 1. System property 2. log4j.xml 3. default configuration file
	 *
	 * @return the ClassLoader holding the configuration, or the ClassLoader
	 *         which loaded LogManager if no configuration was found
	 */
	ClassLoader findClassLoaderLoadingConfiguration() throws ClassNotFoundException,
			NoSuchMethodException, NoSuchFieldException, InvocationTargetException,
			IllegalAccessException {
		// order of search:
		// System property or TCCL resource
		final ClassLoader classLoader = ClassLoaderHelper.getClassLoader(this);
		// Stays null for a well-formed URL option, or when no loader resolves the found resource
		// to the same URL.
		ClassLoader result = null;
		final Class optionConverterClass = getClass("org.apache.log4j.helpers.OptionConverter",
				classLoader);
		final Class logManagerClass = getClass("org.apache.log4j.LogManager", classLoader);
		final Method getSystemPropertyMethod = optionConverterClass.getMethod(
				"getSystemProperty", new Class[] {
						stringClass == null ? (stringClass = classForName("java.lang.String"))
								: stringClass,
						stringClass == null ? (stringClass = classForName("java.lang.String"))
								: stringClass });
		// Static field and static methods: the class passed as target is not used by reflection.
		final Object DEFAULT_CONFIGURATION_KEY = logManagerClass.getField(
				"DEFAULT_CONFIGURATION_KEY").get(logManagerClass);
		final String configurationOptionStr = (String) getSystemPropertyMethod.invoke(
				optionConverterClass, new Object[] { DEFAULT_CONFIGURATION_KEY, null });
		URL url = null;
		// Same lookup order as LogManager: system property, then log4j.xml, then the LogManager
		// default file.
		if (configurationOptionStr == null) {
			url = ClassLoaderHelper.getResource(DEFAULT_XML_CONFIGURATION_FILE);
			if (url == null) {
				final Object DEFAULT_CONFIGURATION_FILE = logManagerClass.getField(
						"DEFAULT_CONFIGURATION_FILE").get(logManagerClass);
				url = ClassLoaderHelper.getResource((String) DEFAULT_CONFIGURATION_FILE);
				if (url != null) {
					result = findClassLoaderLoadingConfiguration((String) DEFAULT_CONFIGURATION_FILE,
							url);
				}
			} else {
				result = findClassLoaderLoadingConfiguration(DEFAULT_XML_CONFIGURATION_FILE, url);
			}
		} else { // else DEFAULT_CONFIGURATION_FILE is specified
			try {
				// A well-formed URL is taken as is and no classloader is searched, so result
				// remains null and null is returned.
				url = new URL(configurationOptionStr);
			} catch (MalformedURLException ex) {
				/*
				 * so, resource is not a URL: attempt to get the resource from
				 * the specified path
				 */
				url = ClassLoaderHelper.getResource(configurationOptionStr);
				if (null != url) {
					result = findClassLoaderLoadingConfiguration(configurationOptionStr, url);
				}
			}
		}
		// Nothing was found, so the configuration of the LogManager's own loader is reused.
		if (null == url) {
			result = logManagerClass.getClassLoader();
			logLogDebug(
					classLoader,
					new StringBuffer()
							.append(
									"findClassLoaderLoadingConfiguration: reusing configuration taken from the classLoader which loaded the visible org.apache.log4j.LogManager class : ")
							.append(result).append(" in classLoader hierarchy [")
							.append(formatClassLoaders(result)).append("]").toString());
		} else {
			logLogDebug(classLoader, new StringBuffer().append(
					"findClassLoaderLoadingConfiguration: configuration taken from URL: \"").append(
					url).append("\" found in classLoader: ").append(result).append(
					" in classLoader hierarchy [").append(formatClassLoaders(result)).append("]")
					.toString());
		}
		return result;
	} // end findClassLoaderLoadingConfiguration()

	/**
	 * Formats the given classloader and its parents, one per line.
	 */
	protected String formatClassLoaders(final ClassLoader classLoader) {
		// Loader C with parent P gives EOL "\t-ClassLoader hierarchy 0: C" EOL "\t-ClassLoader
		// hierarchy 1: P". A null loader gives "".
		final StringBuffer sb = new StringBuffer();
		int i = 0;
		for (ClassLoader parent = classLoader; null != parent; parent = parent.getParent()) {
			sb.append(Line.EOL).append("\t-ClassLoader hierarchy ").append(i++).append(": ").append(
					parent.toString());
		}
		return sb.toString();
	}

	/**
	 * Call LogLog.debug() on behalf of the given classLoader.
	 */
	protected void logLogDebug(final ClassLoader log4jClassLoader, final String message)
			throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		final Class logLogClass = getClass("org.apache.log4j.helpers.LogLog", log4jClassLoader);
		final Method logLogDebug = logLogClass.getMethod("debug", new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String"))
				: stringClass });
		logLogDebug.invoke(logLogClass, new Object[] { message });
	}

	/**
	 * Handles the RepositorySelector proxy calls, implemented by derivatives.
	 *
	 * @return a Hierarchy associated with the log4j ClassLoader being
	 *         discovered
	 */
	public abstract Object invoke(Object proxy, Method method, Object[] args) throws Throwable;

	/**
	 * Instantiate hierarchy for classLoader and set its default log4j
	 * initialisation.
	 */
	Object instantiateAndConfigureHierarchy(final ClassLoader classLoader)
			throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException,
			NoSuchMethodException, InstantiationException, InvocationTargetException {
		// Every reflective failure below is printed and rethrown wrapped in
		// IllegalLoggingStateException.
		try {
			final Class logLogClass = getClass("org.apache.log4j.helpers.LogLog", classLoader);
			final Method logLogDebug = logLogClass.getMethod("debug", new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String"))
					: stringClass });
			logLogDebug.invoke(logLogClass, new Object[] { new StringBuffer().append(
					"instantiating new Hierarchy for ").append(classLoader).append(
					" in classLoader hierarchy [").append(formatClassLoaders(classLoader)).append(
					"]").toString() });
			// All log4j classes come from the given loader. The same name loaded by two loaders
			// gives two distinct types, so lookups must not mix them.
			final Class hierarchyClass = getClass("org.apache.log4j.Hierarchy", classLoader);
			// fall back to RootCategory when RootLogger is not available
			Class rootLoggerClass;
			try {
				// RootCategory is the fallback when RootLogger cannot be loaded from this loader.
				rootLoggerClass = getClass("org.apache.log4j.spi.RootLogger", classLoader);
			} catch (ClassNotFoundException cnfe) {
				rootLoggerClass = getClass("org.apache.log4j.spi.RootCategory", classLoader);
			}
			final Class levelClass = getClass("org.apache.log4j.Level", classLoader);
			final Field debugField = levelClass.getField("DEBUG");
			final Object levelDebug = debugField.get(levelClass);
			// The new root logger starts at DEBUG level.
			final Constructor rootLoggerConstructor = rootLoggerClass.getConstructor(new Class[] { levelClass });
			final Object rootLoggerInstance = rootLoggerConstructor.newInstance(new Object[] { levelDebug });
			final Constructor hierarchyConstructor = hierarchyClass.getConstructor(new Class[] { getClass(
					"org.apache.log4j.Logger", classLoader) });
			final Object hierarchy = hierarchyConstructor
					.newInstance(new Object[] { rootLoggerInstance });
			// Configured before being returned, so callers only ever register a configured
			// hierarchy.
			configureHierarchy(hierarchy, classLoader);
			logLogDebug.invoke(logLogClass, new Object[] { new StringBuffer().append(
					"instantiated and configured new Hierarchy ").append(hierarchy).append(" for ")
					.append(classLoader).append(" in classLoader hierarchy [").append(
							formatClassLoaders(classLoader)).append("]").toString() });
			return hierarchy;
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			throw new IllegalLoggingStateException(ex);
		} catch (NoSuchFieldException ex) {
			ex.printStackTrace();
			throw new IllegalLoggingStateException(ex);
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
			throw new IllegalLoggingStateException(ex);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
			throw new IllegalLoggingStateException(ex);
		} catch (InstantiationException ex) {
			ex.printStackTrace();
			throw new IllegalLoggingStateException(ex);
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
			// The exception raised inside log4j is passed on instead of the reflective wrapper.
			Throwable target = ex.getTargetException();
			if (null == target) {
				target = ex;
			}
			throw new IllegalLoggingStateException(target);
		}
	}

	Class getClass(String className, ClassLoader classLoader)
			throws ClassNotFoundException {
		// initialize is true, so static initialisers of the class run in that loader on first
		// lookup.
		return Class.forName(className, true, classLoader);
	}

	/**
	 * Fetch log4j Logger classloader (usually ClassLoader). RepositorySelector
	 * class and Logger class are expected to be loaded from the same
	 * classloader.
	 *
	 * @return log4j ClassLoader
	 * @throws ClassNotFoundException
	 */
	ClassLoader getLog4jClassLoader() throws ClassNotFoundException {
		return getClass("org.apache.log4j.Logger", ClassLoaderHelper.getClassLoader(this))
				.getClassLoader();
	}

	/**
	 * Instantiate a new RepositorySelector.
	 *
	 * @param log4jClassLoader
	 * @param existingLoggerRepository
	 * @return a RepositorySelector
	 * @throws ClassNotFoundException
	 */
	Object newRepositorySelector(final ClassLoader log4jClassLoader,
			final Object existingLoggerRepository) throws ClassNotFoundException {
		final Class repositorySelectorClass = getClass("org.apache.log4j.spi.RepositorySelector",
				log4jClassLoader);
		// The proxy is defined in the loader of the RepositorySelector interface, so that loader's
		// LogManager accepts it as its own type.
		return Proxy
				.newProxyInstance(repositorySelectorClass.getClassLoader(),
						new Class[] { repositorySelectorClass },
						getInvocationHandler(log4jClassLoader, existingLoggerRepository));
	}

	/**
	 * Implementation-dependent.
	 *
	 * @param log4jClassLoader
	 * @param existingLoggerRepository
	 * @return InvocationHandler
	 */
	abstract InvocationHandler getInvocationHandler(final ClassLoader log4jClassLoader,
			final Object existingLoggerRepository);

	/**
	 * Configure the given hierarchy.
	 * <p>
	 * Traversal algorithm:<br>
	 * 1. If defaultInitOverride property is set to anything but false, abort.
	 * 2. If ContextClassLoader declares or system property configurationOption
	 * points to a resource then use OptionConverter to parse its URL as a
	 * log4j.properties or log4j.xml source. 3. The configurator defined by
	 * system property configuratorClass is passed to OptionConverter.
	 *
	 * @param hierarchy a hierarchy
	 * @param classLoader the classLoader holding default configuration.
	 */
	private void configureHierarchy(final Object hierarchy, final ClassLoader classLoader)
			throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException,
			InvocationTargetException, IllegalAccessException {
		final Class optionConverterClass = getClass("org.apache.log4j.helpers.OptionConverter",
				classLoader);
		final Class logManagerClass = getClass("org.apache.log4j.LogManager", classLoader);
		final Method getSystemPropertyMethod = optionConverterClass.getMethod(
				"getSystemProperty", new Class[] {
						stringClass == null ? (stringClass = classForName("java.lang.String"))
								: stringClass,
						stringClass == null ? (stringClass = classForName("java.lang.String"))
								: stringClass });
		final Object DEFAULT_INIT_OVERRIDE_KEY = logManagerClass.getField(
				"DEFAULT_INIT_OVERRIDE_KEY").get(logManagerClass);
		final String override = (String) getSystemPropertyMethod.invoke(optionConverterClass,
				new Object[] { DEFAULT_INIT_OVERRIDE_KEY, null });
		// Only an absent value or "false" (any case) lets default configuration run. Any other
		// value skips it entirely.
		if ((override == null) || "false".equalsIgnoreCase(override)) {
			final Object DEFAULT_CONFIGURATION_KEY = logManagerClass.getField(
					"DEFAULT_CONFIGURATION_KEY").get(logManagerClass);
			final String configurationOptionStr = (String) getSystemPropertyMethod.invoke(
					optionConverterClass, new Object[] { DEFAULT_CONFIGURATION_KEY, null });
			final Object CONFIGURATOR_CLASS_KEY = logManagerClass.getField("CONFIGURATOR_CLASS_KEY").get(
					logManagerClass);
			final String configuratorClassName = (String) getSystemPropertyMethod.invoke(
					optionConverterClass, new Object[] { CONFIGURATOR_CLASS_KEY, null });
			URL url = null;
			if (configurationOptionStr == null) {
				// Same resource order as findClassLoaderLoadingConfiguration(), but the resource
				// is only located, not traced to a loader.
				url = ClassLoaderHelper.getResource(DEFAULT_XML_CONFIGURATION_FILE);
				if (url == null) {
					final Object DEFAULT_CONFIGURATION_FILE = logManagerClass.getField(
							"DEFAULT_CONFIGURATION_FILE").get(logManagerClass);
					url = ClassLoaderHelper.getResource((String) DEFAULT_CONFIGURATION_FILE);
				}
			} else { // else DEFAULT_CONFIGURATION_FILE is specified
				try {
					url = new URL(configurationOptionStr);
				} catch (MalformedURLException ex) {
					url = ClassLoaderHelper.getResource(configurationOptionStr);
				}
			}
			final Class logLogClass = getClass("org.apache.log4j.helpers.LogLog", classLoader);
			final Method logLogDebug = logLogClass.getMethod("debug", new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String"))
					: stringClass });
			if (url != null) {
				logLogDebug.invoke(logLogClass, new Object[] { new StringBuffer().append(
						"Using URL [").append(url).append("] for automatic log4j configuration.")
						.toString() });
				try {
					final Method selectAndConfigureMethod = optionConverterClass.getMethod(
							"selectAndConfigure", new Class[] { urlClass == null ? (urlClass = classForName("java.net.URL"))
									: urlClass,
									stringClass == null ? (stringClass = classForName("java.lang.String"))
											: stringClass,
									getClass("org.apache.log4j.spi.LoggerRepository", classLoader) });
					selectAndConfigureMethod.invoke(optionConverterClass, new Object[] { url,
							configuratorClassName, hierarchy });
				} catch (InvocationTargetException ite) {
					// only a NoClassDefFoundError raised by the configuration is tolerated
					Throwable e = ite.getTargetException();
					// Only a NoClassDefFoundError raised inside the configurator is downgraded to
					// a warning. Everything else is rethrown.
					if (null == e || !(ite.getTargetException() instanceof NoClassDefFoundError)) {
						throw ite;
					}
					logLogClass.getMethod("warn", new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String"))
							: stringClass,
							throwableClass == null ? (throwableClass = classForName("java.lang.Throwable"))
									: throwableClass }).invoke(
							logLogClass,
							new Object[] { "Error during default initialization", e });
				} // eo try/catch NCDFE
			} else {
				// configurationOptionStr is null when the default files were looked up, so
				// "[null]" is logged then.
				logLogDebug.invoke(logLogClass, new Object[] { new StringBuffer().append(
						"Could not find resource: [").append(configurationOptionStr).append("].")
						.toString() });
			}
		} // eo override NOOP
	}

	/**
	 * Setup a RepositorySelector and set it as the current LogManager's
	 * Selector.
	 *
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @return the new active RepositorySelector
	 */
	Object setupRepositorySelector(final ClassLoader log4jClassLoader) throws ClassNotFoundException,
			NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// A fresh guard object, not kept anywhere. Once set, log4j rejects any later
		// setRepositorySelector call with a different guard, with the message checked in
		// checkRepositorySelector.
		final Object guard = new Object();
		final Class logManagerClass = getClass("org.apache.log4j.LogManager", log4jClassLoader);
		final Method getLoggerRepositoryMethod = logManagerClass.getMethod("getLoggerRepository",
				new Class[] {});
		// Read before the selector is replaced, so the handler can keep serving the repository
		// already in place.
		final Object existingLoggerRepository = getLoggerRepositoryMethod.invoke(logManagerClass,
				new Object[] {});
		final Class repositorySelectorClass = getClass("org.apache.log4j.spi.RepositorySelector",
				log4jClassLoader);
		final Method setRepositorySelector = logManagerClass.getMethod("setRepositorySelector",
				new Class[] { repositorySelectorClass,
						objectClass == null ? (objectClass = classForName("java.lang.Object"))
								: objectClass });
		final Object repositorySelector = newRepositorySelector(log4jClassLoader,
				existingLoggerRepository);
		setRepositorySelector.invoke(logManagerClass, new Object[] { repositorySelector, guard });
		logLogDebug(
				log4jClassLoader,
				new StringBuffer().append("set repository selector for ClassLoader: ").append(
						log4jClassLoader).append(" in classLoader hierarchy [").append(
						formatClassLoaders(log4jClassLoader)).append("]").append(Line.EOL).append(
						"and with existing LoggerRepository: ").append(existingLoggerRepository)
						.toString());
		return repositorySelector;
	}

	/**
	 * Perform logging state cleanup for the given classLoader.
	 *
	 * @param classLoader a ClassLoader
	 */
	public abstract void remove(final ClassLoader classLoader);

	public abstract void checkRepositorySelector(final ClassLoader log4jClassLoader);

	// resolves a class by name for the cached class references below
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Turns the checked exception into an error, so the inline cache fills need no
			// handling.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Lazily filled by the ternaries at each use. Two threads filling at once store the same
	 * Class.
	 */
	static Class stringClass;
	static Class throwableClass;
	static Class urlClass;
	static Class objectClass;
}
