/*
 * Keeps one ECAS configuration per classloader by defining EcasConfigurationStaticReference from
 * its class bytes inside that loader and storing the configuration in the copy's static field.
 * CLASSLOADERS records which loaders have been given one. getEcasConfiguration walks from a loader
 * up through its parents under the read lock. setEcasConfigurationIfAbsent and
 * getOrSetEcasConfiguration check under the read lock, then swap to the write lock and check
 * again, so the Callable runs at most once per loader. The define step always precedes the put, so
 * a reader that sees a key also finds the defined field.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.StaticReferenceHelper;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <code>EcasConfigurationStaticReferenceHelper</code> is a helper class for <code>EcasConfigurationStaticReference</code>.
 * It is responsible for:
 * <ul>
 * <li>Loading the compiled <code>EcasConfigurationStaticReference&#46;class</code> byte-array</li>
 * <li>Recording the classloaders in which an ECAS Client configuration has been defined</li>
 * <li>Providing (lock-guarded) access to the EcasConfigurationIntf instances referenced by
 * <code>EcasConfigurationStaticReference&#46;staticReference</code> in those classloaders</li>
 * </ul>
 */
final class EcasConfigurationStaticReferenceHelper {

    /**
     * The one name both derives the resource path below and names the class defined in each
     * loader, so the two stay in step.
     */
    private static final String STATIC_REFERENCE_CLASS_NAME = EcasConfigurationStaticReference.class.getName();

    /**
     * Resource path of the <code>EcasConfigurationStaticReference</code> class file.
     */
    private static final String STATIC_REFERENCE_RESOURCE_PATH = '/' + STATIC_REFERENCE_CLASS_NAME.replace('.', '/') + ".class";

    /**
     * Must equal the static field declared in EcasConfigurationStaticReference, since it is read
     * and written by name in each loader's copy.
     */
    private static final String STATIC_REFERENCE_FIELD_NAME = "staticReference";

    /**
     * Softly cached class bytes, reloaded when cleared.
     */
    private static volatile SoftReference<byte[]> STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE = new SoftReference<byte[]>(StaticReferenceHelper.loadStaticReferenceClassBytes(STATIC_REFERENCE_RESOURCE_PATH));

    /**
     * Classloaders in which a configuration has been defined; the value is always <code>Boolean.TRUE</code>.
     */
    private static final Map<ClassLoader, Boolean> CLASSLOADERS = Collections.synchronizedMap(new WeakHashMap<ClassLoader, Boolean>());

    /**
     * ReentrantReadWriteLock cannot upgrade a held read lock to the write lock, which is why the
     * setters release the read lock before taking the write lock.
     */
    private static final ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();

    private static final Lock readLock = reentrantReadWriteLock.readLock();

    private static final Lock writeLock = reentrantReadWriteLock.writeLock();

    private static final Logger LOG = ClientFactory.getInstance().getLogger(EcasConfigurationStaticReferenceHelper.class);

    private EcasConfigurationStaticReferenceHelper() {
    }

    /**
     * Returns the class bytes, reloading them from the resource when the garbage collector has
     * cleared the soft reference.
     */
    private static byte[] getEcasConfigurationStaticReferenceClassBytes() {
        // Reading the reference once into a local keeps a strong reference, so the array cannot be
        // cleared between the null test and the return.
        byte[] staticReferenceClassBytes = STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE.get();

        if (null == staticReferenceClassBytes) {
            staticReferenceClassBytes = StaticReferenceHelper.loadStaticReferenceClassBytes(STATIC_REFERENCE_RESOURCE_PATH);
            STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE = new SoftReference<byte[]>(staticReferenceClassBytes);
        }

        return staticReferenceClassBytes;
    }

    /**
     * Defines the class in the given loader and stores the configuration in that loader's copy of
     * the static field.
     */
    private static void defineEcasConfiguration(final ClassLoader classLoader, final Object ecasConfigurationLoadedByThisClassLoader) {
        StaticReferenceHelper.defineStaticReference(classLoader,
                                                    ecasConfigurationLoadedByThisClassLoader,
                                                    getEcasConfigurationStaticReferenceClassBytes(),
                                                    STATIC_REFERENCE_CLASS_NAME,
                                                    STATIC_REFERENCE_FIELD_NAME);
    }

    /**
     * Reads the static field of the class copy defined in the given loader; the cast holds because
     * only configurations are ever stored there.
     */
    private static EcasConfigurationIntf getDefinedEcasConfiguration(final ClassLoader classLoader) {
        return (EcasConfigurationIntf) StaticReferenceHelper.getStaticReference(classLoader,
                                                                                STATIC_REFERENCE_CLASS_NAME,
                                                                                STATIC_REFERENCE_FIELD_NAME);
    }

    /**
     * Returns the configuration defined in the given classloader or the nearest of its parents, else <code>null</code>.
     */
    static EcasConfigurationIntf getEcasConfiguration(final ClassLoader classLoader) {
        final Logger log = LOG;
        final boolean debugEnabled = log.isDebugEnabled();

        readLock.lock();

        try {
            // Counts the steps from the given loader for the debug message: 0 is the loader
            // itself, 1 its parent, and so on.
            int level = 0;

            // traverse the classloader hierarchy outward, from current to parent, until either:
            // - no more parents, or,
            // - we find a classloader with a defined configuration

            for (ClassLoader matchingClassLoader = classLoader; null != matchingClassLoader; matchingClassLoader = matchingClassLoader.getParent()) {

                // The map's weak keys let an unreferenced classloader be collected, after which
                // its entry drops out.
                if (CLASSLOADERS.containsKey(matchingClassLoader)) {

                    final EcasConfigurationIntf configuration = getDefinedEcasConfiguration(matchingClassLoader);

                    if (debugEnabled) {

                        final CharSequence hierarchy = ClassLoaderLocalInvocationHandler.formatClassLoaderHierarchy(classLoader);

                        log.debug(new StringBuilder("Retrieved ECAS Client configuration from ").append(classLoader == matchingClassLoader
                                                                                                        ? "current"
                                                                                                        : "parent").append(" classLoader: \"").append(matchingClassLoader).append("\", at level [").append(level).append("] in hierarchy: ").append(hierarchy).toString());

                    }

                    return configuration;
                }

                level += 1;
            }
        } finally {
            readLock.unlock();
        }

        // Reached when no loader in the chain has a configuration, including when the given loader
        // is null, because the loop body never runs.
        return null;
    }

    static void setEcasConfigurationIfAbsent(final ClassLoader classLoader, final Callable<EcasConfigurationIntf> ecasConfigurationCallable) {

        readLock.lock();

        try {
            Object stored = CLASSLOADERS.get(classLoader);

            if (null == stored) {
                // The read lock is released here because acquiring the write lock while still
                // holding it would block forever.
                readLock.unlock();

                writeLock.lock();

                try {

                    // re-check, another thread may have defined it meanwhile
                    stored = CLASSLOADERS.get(classLoader);

                    // Another thread may have defined the configuration between releasing the read
                    // lock and taking the write lock.
                    if (null == stored) {
                        try {
                            final EcasConfigurationIntf ecasConfiguration = ecasConfigurationCallable.call();

                            defineEcasConfiguration(classLoader, ecasConfiguration);

                            CLASSLOADERS.put(classLoader, Boolean.TRUE);
                        } catch (final Exception ex) {
                            // A failing Callable or define step leaves CLASSLOADERS unchanged, so
                            // a later call tries again.
                            throw new IllegalStateException(ex);
                        }
                    }
                } finally {
                    // Taking the read lock before releasing the write lock is a downgrade, which
                    // ReentrantReadWriteLock permits. It also keeps the outer finally's unlock
                    // balanced; without it that unlock would throw IllegalMonitorStateException.
                    readLock.lock(); // downgrade from write to read lock
                    writeLock.unlock();
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Unlike getEcasConfiguration, this looks only at the given loader and not its parents, and
     * returns either the stored configuration or the newly created one.
     */
    static EcasConfigurationIntf getOrSetEcasConfiguration(final ClassLoader classLoader, final Callable<EcasConfigurationIntf> ecasConfigurationCallable) {

        readLock.lock();

        try {
            Object stored = CLASSLOADERS.get(classLoader);

            if (null == stored) {
                readLock.unlock();

                EcasConfigurationIntf ecasConfiguration = null;

                writeLock.lock();

                try {

                    // re-check, another thread may have defined it meanwhile
                    stored = CLASSLOADERS.get(classLoader);

                    if (null == stored) {
                        try {
                            ecasConfiguration = ecasConfigurationCallable.call();

                            defineEcasConfiguration(classLoader, ecasConfiguration);

                            CLASSLOADERS.put(classLoader, Boolean.TRUE);

                            return ecasConfiguration;
                        } catch (final Exception ex) {
                            throw new IllegalStateException(ex);
                        }
                    } else {
                        // Another thread created the configuration while this one waited for the
                        // write lock.
                        return getDefinedEcasConfiguration(classLoader);
                    }
                } finally {
                    readLock.lock(); // downgrade from write to read lock
                    writeLock.unlock();
                }
            } else {
                // Fast path: the configuration already exists, so only the read lock is held.
                return getDefinedEcasConfiguration(classLoader);
            }
        } finally {
            readLock.unlock();
        }
    }

}
