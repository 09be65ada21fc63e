package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;
import eu.zalsatro.digit.ecas.client.logging.log4j.Log4jStaticReferenceHelper;
import eu.zalsatro.digit.ecas.util.Line;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * ConcurrentContextualRepositorySelector Specialised contextual RepositorySelector
 * guarded by a read/write lock.
 * <p>
 * This implementation hosts a concurrent bag of RepositorySelectors, each
 * attached to a ContextClassLoader.
 * <p>
 * When a Logger is requested from Log4j API through
 * org.apache.log4j.LogManager, local ContextClassLoader is used to select the
 * adequate RepositorySelector an corresponding Hierarchy. If no such
 * Hierarchy does exist for this ContextClassLoader yet, a new one is created.
 * <p>
 */
class ConcurrentContextualRepositorySelector extends AbstractContextualRepositorySelector
		implements
			InvocationHandler {
	/**
	 * Thread-safe read/write lock for state instances access. Holds two locks:
	 * a read-lock and a write-lock.
	 */
	private final ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();

	private final Lock readLock = reentrantReadWriteLock.readLock();

	private final Lock writeLock = reentrantReadWriteLock.writeLock();

	/**
	 * Returns the Hierarchy of the current ClassLoader, creating it on first use.
	 * ${@inheritDoc}
	 */
	public Object invoke(final Object proxy, final Method method, final Object[] args)
			throws Throwable {
		final ClassLoader classLoader = ClassLoaderHelper.getClassLoader(this);
		Object hierarchy = null;
		// Every path must leave exactly one read hold for the outer finally to release.
		this.readLock.lock();
		try {
			// check Hierarchy map for a keeper.
			Boolean present = (Boolean) this.hierarchies.get(classLoader);
			if (null != present) {
				hierarchy = Log4jStaticReferenceHelper.getHierarchy(classLoader);
			}
			// ReentrantReadWriteLock cannot upgrade a read hold, so the read lock is dropped
			// first. Another thread may create the hierarchy in that gap.
			if (null == hierarchy) {
				/*
				 * NB: thread must release in order to upgrade its lock
				 */
				readLock.unlock();
				this.writeLock.lock();
				try {
					// Recheck for a keeper
					present = (Boolean) this.hierarchies.get(classLoader);
					if (null != present) {
						hierarchy = Log4jStaticReferenceHelper.getHierarchy(classLoader);
					}
					if (null == hierarchy) {
						logLogDebug(classLoader, "No existing Hierarchy for " + classLoader
								+ " in classLoader hierarchy ["
								+ formatClassLoaders(classLoader) + "]");
						boolean fromParent = false;
						final ClassLoader loadingClassLoader = findClassLoaderLoadingConfiguration();
						// When the configuration comes from another loader, its hierarchy is
						// shared. It is created at most once and recorded under that loader as
						// well.
						if (null != loadingClassLoader && !loadingClassLoader.equals(classLoader)) {
							// check the configuration loading ClassLoader for a keeper
							present = (Boolean) this.hierarchies.get(loadingClassLoader);
							if (null != present) {
								hierarchy = Log4jStaticReferenceHelper.getHierarchy(loadingClassLoader);
							}
							if (null == hierarchy) {
								hierarchy = instantiateAndConfigureHierarchy(loadingClassLoader);
                                Log4jStaticReferenceHelper.defineHierarchy(loadingClassLoader, hierarchy);
								this.hierarchies.put(loadingClassLoader, Boolean.TRUE);
							}
							fromParent = true;
						} else {
							hierarchy = instantiateAndConfigureHierarchy(classLoader);
						}
                        // Recorded for the context loader too, so later calls take the read-only
                        // path.
                        Log4jStaticReferenceHelper.defineHierarchy(classLoader, hierarchy);
						this.hierarchies.put(classLoader, Boolean.TRUE);
						/*
						 * NB: log the Hierarchy we actually use for the ContextClassLoader for
						 * debugging
						 */
						logLogDebug(classLoader, "Using Hierarchy " + hierarchy + " for "
								+ classLoader + " in classLoader hierarchy ["
								+ formatClassLoaders(classLoader) + "]" + Line.EOL
								+ (fromParent
										? "This hierarchy was instatiated for parent: "
												+ loadingClassLoader
										: "This hierarchy was instantiated for itself"));
					} // eo double check
				} finally {
					/*
					 * NB: granting back the read lock before releasing the write
					 * lock in order to ensure atomicity among lock transition
					 * (downgrade)
					 */
					this.readLock.lock();
					writeLock.unlock();
				} // eo thread atomicity
			} // eo double check for retrieving hierarchy outside write lock
		} finally {
			// Releases either the original read hold or the one re-taken after the downgrade.
			readLock.unlock();
		} // eo thread atomicity
		return hierarchy;
	} // end invoke

	/**
	 * Returns an InvocationHandler to service this RepositorySelector's methods.
	 * ${@inheritDoc}
	 */
	InvocationHandler getInvocationHandler(final ClassLoader log4jClassLoader,
			final Object existingLoggerRepository) {
		// The repository that was active before the selector was installed becomes the hierarchy
		// of the log4j loader itself.
		if (null != existingLoggerRepository) {
			this.writeLock.lock();
			try {
				// use the encapsulated Log4j helper
				Log4jStaticReferenceHelper.defineHierarchy(log4jClassLoader, existingLoggerRepository);
				this.hierarchies.put(log4jClassLoader, Boolean.TRUE);
			} finally {
				this.writeLock.unlock();
			}
		}
		// This same instance serves every proxy, so all selectors share both maps.
		return this;
	} // end getInvocationHandler

	/**
	 * ${@inheritDoc}
	 */
	public void remove(final ClassLoader classLoader) {
		this.writeLock.lock();
		try {
			this.hierarchies.remove(classLoader);
			this.repositorySelectors.remove(classLoader);
		} finally {
			this.writeLock.unlock();
		}
	} // end remove

	/**
	 * Check whether a RepositorySelector has been already defined, initialize
	 * it if needed. ${@inheritDoc}
	 */
	public void checkRepositorySelector(final ClassLoader log4jClassLoader) {
		/*
		 * Initialization: create one RepositorySelector for the given
		 * Log4jClassLoader. There is a pattern here: by lack of CaS, we use
		 * double-check then wrap to ensure atomicity among a critical section.
		 */
		this.readLock.lock();
		try {
			// TRUE means our selector is installed. FALSE means another guarded selector was
			// found. Either way the key stops further attempts.
			if (!this.repositorySelectors.containsKey(log4jClassLoader)) {
				readLock.unlock();
				this.writeLock.lock();
				try {
					// recheck after having upgraded
					if (!this.repositorySelectors.containsKey(log4jClassLoader)) {
						/*
						 * Create a new RepositoySelector holding initialized
						 * Log4j hierarchy
						 */
						final Object repositorySelector = setupRepositorySelector(log4jClassLoader);
                        // use the helper
                        Log4jStaticReferenceHelper.defineRepositorySelector(log4jClassLoader, repositorySelector);
						this.repositorySelectors.put(log4jClassLoader, Boolean.TRUE);
					}
				} catch (ClassNotFoundException ex) {
					// No class have been loaded yet
					throw new IllegalLoggingStateException(ex);
				} catch (NoSuchMethodException ex) {
					/*
					 * No getLoggerRepository and/or setRepositorySelector method
					 * available yet
					 */
					throw new IllegalLoggingStateException(ex);
				} catch (IllegalAccessException ex) {
					throw new IllegalLoggingStateException(ex);
				} catch (InvocationTargetException ite) {
					final Throwable targetException = ite.getTargetException();
					// Another guarded selector already owns LogManager. It is recorded as FALSE
					// and left in place rather than failing.
					if ((targetException instanceof IllegalArgumentException)
							&& "Attempted to reset the LoggerFactory without possessing the guard."
									.equals(targetException.getMessage())) {
						/*
						 * We keep track the fact that there already is some
						 * foreign contextual selector on board and do nothing
						 * about it.
						 */
						this.repositorySelectors.put(log4jClassLoader, Boolean.FALSE);
						targetException.printStackTrace();
					} else {
						throw new IllegalLoggingStateException(targetException);
					}
				} finally {
					/*
					 * NB: granting back the read lock before releasing the
					 * write lock in order to ensure atomicity among lock
					 * transition (downgrade)
					 */
					this.readLock.lock();
					this.writeLock.unlock();
				} // eo acquisitions
			} // eo double check for existing RepositorySelector
		} finally {
			this.readLock.unlock();
		} // eo read lock
	} // end checkRepositorySelector()

	/**
	 * Formats the given classloader and its parents, one per line.
	 */
	protected String formatClassLoaders(final ClassLoader classLoader) {
		// Same output as the base class formatter.
		final StringBuilder sb = new StringBuilder();
		int i = 0;
		for (ClassLoader parent = classLoader; null != parent; parent = parent
				.getParent()) {
			sb.append(Line.EOL).append("\t-ClassLoader hierarchy ").append(i++).append(": ")
					.append(parent.toString());
		}
		return sb.toString();
	}
} // end ConcurrentContextualRepositorySelector
