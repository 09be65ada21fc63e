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
 * Helper class for setting/retrieval of the static reference in the ClassLoader.
 */
final class EcasConfigurationStaticReferenceHelper
{
    // ------------------------------ FIELDS ------------------------------

    /** The EcasConfiguration StaticReference class name. */
    private static final String STATIC_REFERENCE_CLASS_NAME = EcasConfigurationStaticReference.class.getName();

    /** The EcasConfiguration StaticReference class resource path. */
    private static final String STATIC_REFERENCE_RESOURCE_PATH = "/" + STATIC_REFERENCE_CLASS_NAME.replace('.', '/') +
                                                                 ".class";

    private static final String STATIC_REFERENCE_FIELD_NAME = "staticReference";

    /** Cached reference to the EcasConfiguration StaticReference class byte array. */
    private static volatile SoftReference<byte[]> STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE =
        new SoftReference<byte[]>(StaticReferenceHelper.loadStaticReferenceClassBytes(STATIC_REFERENCE_RESOURCE_PATH));

    /**
     * Keyed weakly so that marking a ClassLoader does not keep it alive. TRUE means a
     * configuration has been defined in that loader. The map is accessed only under the read or
     * write lock.
     */
    private static final Map<ClassLoader, Boolean> CLASSLOADERS = Collections.synchronizedMap(new WeakHashMap<ClassLoader, Boolean>());

    private static final ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
    private static final Lock readLock = reentrantReadWriteLock.readLock();
    private static final Lock writeLock = reentrantReadWriteLock.writeLock();

    /** The Logger used by the class */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(EcasConfigurationStaticReferenceHelper.class);


    // --------------------------- CONSTRUCTORS ---------------------------

    /** Default private constructor. */
    private EcasConfigurationStaticReferenceHelper() {}



    // --------------------------- PRIVATE STATIC METHODS ---------------------------

    /**
     * Retrieve the EcasConfiguration StaticReference class file bytes.  This method maintains a cached
     * {@link java.lang.ref.SoftReference} to the class bytes, so may return null if the class file was not
     * found in the classpath.
     *
     * @return The EcasConfiguration static reference class file bytes, or null if class file was not
     *         found.
     */
    private static byte[] getEcasConfigurationStaticReferenceClassBytes()
    {
        // If the reference was cleared, the bytes are loaded again. The result can be null when
        // the class file is not on the classpath.
        byte[] staticReferenceClassBytes = STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE.get();

        if (null == staticReferenceClassBytes)
        {
            staticReferenceClassBytes = StaticReferenceHelper.loadStaticReferenceClassBytes(STATIC_REFERENCE_RESOURCE_PATH);
            STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE = new SoftReference<byte[]>(staticReferenceClassBytes);
        }

        return staticReferenceClassBytes;
    }

    /**
     * Use byte array of the EcasConfiguration StaticReference class file to define an EcasConfiguration
     * StaticReference class in the specified classloader and set the supplied
     * configuration to its static <code>staticReference</code> field.
     *
     * @param classLoader                              The classloader to define the new class in.
     * @param ecasConfigurationLoadedByThisClassLoader The configuration to set into the new StaticReference
     *                                                 class.
     */
    private static void defineEcasConfiguration(final ClassLoader classLoader,
                                                final Object ecasConfigurationLoadedByThisClassLoader) {
        StaticReferenceHelper.defineStaticReference(classLoader,
                                                    ecasConfigurationLoadedByThisClassLoader,
                                                    getEcasConfigurationStaticReferenceClassBytes(),
                                                    STATIC_REFERENCE_CLASS_NAME,
                                                    STATIC_REFERENCE_FIELD_NAME);
    }

    /**
     * Retrieve the EcasConfigurationIntf from the StaticReference class defined in a particular ClassLoader.
     * Note that this may return references to objects from other ClassLoaders.
     *
     * @param classLoader The ClassLoader from which the EcasConfiguration StaticReference is to be retrieved.
     * @return The EcasConfigurationIntf defined in the StaticReference class in the ClassLoader.
     */
    private static EcasConfigurationIntf getDefinedEcasConfiguration(final ClassLoader classLoader)
    {
        return (EcasConfigurationIntf) StaticReferenceHelper.getStaticReference(classLoader, STATIC_REFERENCE_CLASS_NAME,
                                                                                STATIC_REFERENCE_FIELD_NAME);
    }

    /**
     * Return the ECAS client configuration set into a static reference accessible from the specified
     * class loader, i.e. defined in that ClassLoader or one of its parents.
     *
     * @param classLoader The ClassLoader to obtain the configuration from.
     * @return The configuration accessible from the specified ClassLoader, or null if no configuration could
     *         be obtained.
     */
    static EcasConfigurationIntf getEcasConfiguration(final ClassLoader classLoader)
    {
        EcasConfigurationIntf result = null;
        int level = 0;

        readLock.lock();

        ClassLoader classLoaderObject = classLoader;
        try {
            // Walks from the given loader up through its parents, and the first marked loader
            // wins, so a child's configuration shadows its parent's. level 0 is the given loader
            // itself. Reaching a null parent ends the walk with a null result.
            while (null != classLoaderObject) {
                if (CLASSLOADERS.containsKey(classLoaderObject))
                {
                    result = getDefinedEcasConfiguration(classLoaderObject);
                    if (LOG.isDebugEnabled()) {
                        // The hierarchy string is built only when debug logging is on.
                        final CharSequence hierarchy =
                                ClassLoaderLocalInvocationHandler.formatClassLoaderHierarchy(classLoader);
                        LOG.debug("Retrieved ECAS Client configuration from "
                                + ((classLoader==classLoaderObject)? "current" : "parent") + " classLoader: \""
                                + classLoaderObject + "\", at level [" + level + "] in hierarchy: " + hierarchy);
                    }
                    break;
                }
                classLoaderObject = classLoaderObject.getParent();
                level++;
            }
        } finally {
            readLock.unlock();
        }


        return result;
    }

    /**
     * Creates the ECAS client configuration with the given callable and stores it in the given ClassLoader,
     * unless one is already stored there.
     *
     * @param contextClassLoader The ClassLoader to store the configuration in.
     * @param ecasConfigurationCallable Creates the configuration.
     */
    static void setEcasConfigurationIfAbsent(final ClassLoader contextClassLoader,
                                             final Callable<EcasConfigurationIntf> ecasConfigurationCallable)
    {
        EcasConfigurationIntf result = null;

        readLock.lock();
        try {
            Object classLoaderObject = CLASSLOADERS.get(contextClassLoader);
            if (null == classLoaderObject) {
                // A ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so the read
                // lock is released first. The map is re-checked below because another thread may
                // have defined the configuration in the gap.
                readLock.unlock();
                writeLock.lock();

                try {
                   classLoaderObject = CLASSLOADERS.get(contextClassLoader);
                   if (null == classLoaderObject) {
                       // we cannot handle checked exceptions
                       try {
                           // The callable runs while the write lock is held, blocking every reader
                           // and writer. Checked and unchecked exceptions alike are rethrown as
                           // IllegalStateException.
                           result = ecasConfigurationCallable.call();
                           defineEcasConfiguration(contextClassLoader, result);
                           // The marker is set only after the define succeeds, so a failure leaves
                           // the loader unmarked and the next call tries again.
                           CLASSLOADERS.put(contextClassLoader, Boolean.TRUE); // means set
                       } catch (Exception ex) {
                           throw new IllegalStateException(ex);
                       }
                   }
                } finally {
                    // Downgrades by taking the read lock before releasing the write lock, which
                    // the lock permits. This keeps the outer finally's unlock balanced.
                    readLock.lock();
                    writeLock.unlock();
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the ECAS client configuration stored in the given ClassLoader, creating and storing it with the
     * given callable if absent.
     *
     * @param contextClassLoader The ClassLoader holding the configuration.
     * @param ecasConfigurationCallable Creates the configuration if absent.
     * @return The stored or newly created configuration.
     */
    static EcasConfigurationIntf getOrSetEcasConfiguration(final ClassLoader contextClassLoader,
                                                  final Callable<EcasConfigurationIntf> ecasConfigurationCallable)
    {
        EcasConfigurationIntf result = null;

        readLock.lock();
        try {
            Object classLoaderObject = CLASSLOADERS.get(contextClassLoader);
            if (null == classLoaderObject) {
                readLock.unlock();
                writeLock.lock();

                try {
                   classLoaderObject = CLASSLOADERS.get(contextClassLoader);
                   // Another thread defined it between the two locks, so the stored configuration
                   // is returned instead of creating a second one.
                   if (null != classLoaderObject) {
                       // if already added to class loader pick up an object from the cache
                       result = getDefinedEcasConfiguration(contextClassLoader);
                   } else {
                       // we cannot handle checked exceptions
                       try {
                           result = ecasConfigurationCallable.call();
                           defineEcasConfiguration(contextClassLoader, result);
                           CLASSLOADERS.put(contextClassLoader, Boolean.TRUE); // means set
                       } catch (Exception ex) {
                           throw new IllegalStateException(ex);
                       }
                   }
                } finally {
                    readLock.lock();
                    writeLock.unlock();
                }
            } else {
                // if already added to class loader pick up an object from the cache
                result = getDefinedEcasConfiguration(contextClassLoader);
            }
        } finally {
            readLock.unlock();
        }

        return result;
    }
}
