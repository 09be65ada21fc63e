package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

/**
 * Creates implementations of {@link SessionMappingStorage} dependent on the current platform.
 */
final class SessionMappingStorageFactory {

//--------------------------------------------------------------------------
// Static Constants
//--------------------------------------------------------------------------

    /**
     * The Java5 class name.
     */
    private static final String JAVA_5_CLASS_NAME =
            "eu.zalsatro.digit.ecas.client.session.ConcurrentSessionMappingStorage";

    /**
     * The Java5 class.
     */
    private static final Class JAVA_5_CLASS;

//--------------------------------------------------------------------------
// Static Initialiser
//--------------------------------------------------------------------------

    /** Try to load */
    static {
        // Loading by name means this class never links against the concurrent storage directly.
        // Only ClassNotFoundException selects the fallback; a linkage error fails class
        // initialisation.
        Class storageClass = null;
        try {
            // The true argument runs the loaded class's static initialiser now, not on first use.
            storageClass = Class.forName(JAVA_5_CLASS_NAME, true,
                    SessionMappingStorageFactory.class.getClassLoader());
        } catch (ClassNotFoundException cnfe) {
            // not available: the HashMap-backed storage is used instead
        }
        // This is decided once per class loader. If it is null, every call uses the HashMap
        // storage.
        JAVA_5_CLASS = storageClass;
    }

//--------------------------------------------------------------------------
// Public Methods
//--------------------------------------------------------------------------

    /**
     * Creates a new {@link SessionMappingStorage} implementation specific to the underlying platform.
     *
     * @return The initialised storage.
     */
    static SessionMappingStorage newSessionMappingStorage() {
        if (null == JAVA_5_CLASS) {
            // we have Java 1.4
            return new HashMapBackedSessionMappingStorage();
        }

        // we have Java 1.5+
        try {
            // Each call creates a fresh storage, which requires an accessible no-arg constructor.
            return (SessionMappingStorage) JAVA_5_CLASS.newInstance();
        } catch (InstantiationException ie) {
            final IllegalStateException illegalStateException
                    = new IllegalStateException(ie.toString());

            // The original exception is kept as the cause of the IllegalStateException.
            ExceptionVersion.initCause(illegalStateException, ie);
            throw illegalStateException;
        } catch (IllegalAccessException iae) {
            final IllegalStateException illegalStateException
                    = new IllegalStateException(iae.toString());

            ExceptionVersion.initCause(illegalStateException, iae);
            throw illegalStateException;
        }
    }

//--------------------------------------------------------------------------
// Private Methods
//--------------------------------------------------------------------------

    /**
     * This class cannot be instantiated.
     */
    private SessionMappingStorageFactory() {
    }

}
