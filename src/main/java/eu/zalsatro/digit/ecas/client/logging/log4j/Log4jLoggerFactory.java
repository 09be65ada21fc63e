/*
 * Has the same single-instance pattern as ClientLog4jFactory, but forwards every call to the
 * Log4jLoggerFactory in the reflect subpackage, which is a different class with the same simple
 * name. The full names written throughout are what keep the two classes apart.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;

import java.io.ObjectStreamException;

/**
 * log4j LoggerFactory
 * <p/>
 * Delegates to the reflect Factory.
 */
public final class Log4jLoggerFactory implements LoggerFactoryIntf {

    private Log4jLoggerFactory() {
        //Prevent instantiation
    }


    /**
     * The holder is initialized only on the first getInstance call, and class initialization runs
     * it once, even across threads.
     */
    private static class Instance {
        private static final Log4jLoggerFactory INSTANCE = new Log4jLoggerFactory();
    }

    public static Log4jLoggerFactory getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The full package name is needed here, because inside this file the simple name
     * Log4jLoggerFactory means this class itself.
     */
    public Logger getLogger(Class clazz) {
        return eu.zalsatro.digit.ecas.client.logging.log4j.reflect.Log4jLoggerFactory.getInstance().getLogger(clazz);
    }

    public Logger getLogger(String name) {
        return eu.zalsatro.digit.ecas.client.logging.log4j.reflect.Log4jLoggerFactory.getInstance().getLogger(name);
    }


    public void NDCPush(String message) {
        eu.zalsatro.digit.ecas.client.logging.log4j.reflect.Log4jLoggerFactory.getInstance().NDCPush(message);
    }


    public String NDCPop() {
        return eu.zalsatro.digit.ecas.client.logging.log4j.reflect.Log4jLoggerFactory.getInstance().NDCPop();
    }


    public void NDCRemove() {
        eu.zalsatro.digit.ecas.client.logging.log4j.reflect.Log4jLoggerFactory.getInstance().NDCRemove();
    }

    public void release(ClassLoader classLoader) {
        eu.zalsatro.digit.ecas.client.logging.log4j.reflect.Log4jLoggerFactory.getInstance().release(classLoader);
    }


    /**
     * Makes sure any deserialized copy is replaced by the shared instance.
     */
    private Object readResolve()
            throws ObjectStreamException {
        return getInstance();
    }
}
