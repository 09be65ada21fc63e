/*
 * Supplies loggers whose backing factory is chosen per class loader: Log4j's when its Logger class
 * loads through that loader, otherwise WebLogic's. Chosen factories are cached in a map keyed
 * weakly by class loader that holds soft references, guarded by a read-write lock. getLogger hands
 * out ContextualLogger objects, which call getContextFactory on every use, and the NDC calls and
 * release also go through getContextFactory.
 */
package eu.zalsatro.digit.ecas.client.resolver.logging;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;
import eu.zalsatro.digit.ecas.client.logging.log4j.reflect.ContextualLog4jLogger;
import eu.zalsatro.digit.ecas.client.logging.log4j.reflect.Log4jLoggerFactory;
import eu.zalsatro.digit.ecas.client.logging.weblogic.WebLogic9LoggerFactory;

import java.io.ObjectStreamException;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WebLogic9LoggerStrategy implements LoggerFactoryIntf {

    private static class Instance {
        private static WebLogic9LoggerStrategy INSTANCE;

        static {
            // When the LOG4J_DISABLED property is "true" in any letter case, the subclass that
            // always uses WebLogic's factory becomes the instance; otherwise this class is used
            // and ContextualLogger's name is registered with ContextualLog4jLogger.
            final String log4jDisabledStr = System.getProperty(SystemProperty.LOG4J_DISABLED.toString());
            final boolean log4jDisabled = "true".equalsIgnoreCase(log4jDisabledStr);
            if (log4jDisabled) {
                INSTANCE = new WebLogic9OnlyLoggerStrategy();
            } else {
                INSTANCE = new WebLogic9LoggerStrategy();
                ContextualLog4jLogger.setFQCN(ContextualLogger.class.getName());
            }
        }
    }

    private final ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = reentrantReadWriteLock.readLock();
    private final Lock writeLock = reentrantReadWriteLock.writeLock();
    /**
     * Weak keys let an entry disappear once its class loader is collected. Soft values let a
     * factory be reclaimed under memory pressure, after which getContextFactory creates and caches
     * a new one.
     */
    final Map<ClassLoader, SoftReference<LoggerFactoryIntf>> loggerFactories = new WeakHashMap<ClassLoader, SoftReference<LoggerFactoryIntf>>();

    WebLogic9LoggerStrategy() {
    }

    public static WebLogic9LoggerStrategy getInstance() {
        return Instance.INSTANCE;
    }

    public LoggerFactoryIntf getContextFactory() {
        LoggerFactoryIntf loggerFactory = null;
        final ClassLoader classLoader = ClassLoaderHelper.getClassLoader(this);
        readLock.lock();
        try {
            SoftReference<LoggerFactoryIntf> softReference = loggerFactories.get(classLoader);
            if (null != softReference) {
                loggerFactory = softReference.get();
            }

            if (null == loggerFactory) {
                // ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so the read
                // lock is released first. Another thread may fill the entry in that gap, which is
                // why the lookup is repeated below.
                readLock.unlock();
                writeLock.lock();
                try {
                    softReference = loggerFactories.get(classLoader);
                    if (null != softReference) {
                        loggerFactory = softReference.get();
                    }

                    if (null == loggerFactory) {
                        try {
                            tryLoadingLog4J(classLoader);
                            loggerFactory = Log4jLoggerFactory.getInstance();
                        } catch (ClassNotFoundException log4jNotPresent) {
                            loggerFactory = WebLogic9LoggerFactory.getInstance();
                        }
                        softReference = new SoftReference<LoggerFactoryIntf>(loggerFactory);
                        loggerFactories.put(classLoader, softReference);
                    }
                } finally {
                    // Taking the read lock before releasing the write lock downgrades the lock,
                    // which keeps the outer finally's readLock.unlock balanced.
                    readLock.lock();
                    writeLock.unlock();
                }
            }
        } finally {
            readLock.unlock();
        }

        return loggerFactory;
    }

    private void tryLoadingLog4J(final ClassLoader classLoader) throws ClassNotFoundException {
        Class.forName("org.apache.log4j.Logger", true, classLoader);
    }

    public Logger getLogger(final Class aClass) {
        return new ContextualLogger(aClass);
    }

    public Logger getLogger(final String s) {
        return new ContextualLogger(s);
    }

    public void NDCPush(final String message) {
        getContextFactory().NDCPush(message);
    }

    public String NDCPop() {
        return getContextFactory().NDCPop();
    }


    public void NDCRemove() {
        getContextFactory().NDCRemove();
    }

    public void release(final ClassLoader classLoader) {
        // The factory released is the one for the current class loader; after that, the entry for
        // the passed loader is removed under the write lock.
        getContextFactory().release(classLoader);
        writeLock.lock();
        try {
            loggerFactories.remove(classLoader);
        } finally {
            writeLock.unlock();
        }
    }

    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }
}
