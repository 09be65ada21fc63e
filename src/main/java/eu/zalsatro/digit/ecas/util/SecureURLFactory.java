/*
 * Hands out a SecureURLIntf per configuration. Each is made on first request by the instantiator
 * chosen at class load and kept in a static map that this class never clears. A read-write lock
 * lets lookups run in parallel while a creation runs alone.
 */
package eu.zalsatro.digit.ecas.util;

import eu.zalsatro.digit.ecas.client.resolver.CommonStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.CommonVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.Java5SecureURLInstantiator;
import eu.zalsatro.digit.ecas.client.resolver.SecureURLInstantiator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *  SecureURLFactory creates and caches SecureURLIntf instances per configuration.
 */
public final class SecureURLFactory {

    private static final ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
    private static final Lock readLock = reentrantReadWriteLock.readLock();
    private static final Lock writeLock = reentrantReadWriteLock.writeLock();
    private static final Map<SecureURLConfigIntf,SecureURLIntf> CACHE = new HashMap<SecureURLConfigIntf,SecureURLIntf>();

    private static SecureURLInstantiator SECURE_URL_INSTANTIATOR;

    static {
        // The resolver's strategy is used only if it reports itself available; otherwise
        // Java5SecureURLInstantiator is used.
        SecureURLInstantiator si = (SecureURLInstantiator)
            CommonVersionResolver.getInstance().getNewStrategyInstance(CommonStrategyName.SECURE_URL, SecureURLFactory.class.getClassLoader());

        if (si.isAvailable()) {
            SECURE_URL_INSTANTIATOR = si;
        } else {
            SECURE_URL_INSTANTIATOR = new Java5SecureURLInstantiator();
        }
    }

    /**
     * Private constructor for static utility class
     */
    private SecureURLFactory()
    {
    }

    public static SecureURLIntf getSecureURL(SecureURLConfigIntf config) {
        readLock.lock();
        try {
            SecureURLIntf rv = CACHE.get(config);
            if (null == rv) {
                // A ReentrantReadWriteLock read lock cannot be upgraded, so it is released before
                // taking the write lock. The map is then checked again because another thread may
                // have filled it in between.
                readLock.unlock();
                writeLock.lock();
                try {
                    rv = CACHE.get(config);
                    if (null == rv) {
                        rv = SECURE_URL_INSTANTIATOR.newSecureURL(config);
                        CACHE.put(config, rv);
                    }
                } finally {
                    // downgrade to the read lock before releasing the write lock
                    readLock.lock();
                    writeLock.unlock();
                }
            }
            return rv;
        } finally {
            // Releases either the read lock taken at entry or the one re-taken during the
            // downgrade, on both paths.
            readLock.unlock();
        }
    }
}
