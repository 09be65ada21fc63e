/*
 * Gives callers one shared factory that forwards every operation of the logger factory interface,
 * including the nested diagnostic context calls and release, to the Log4jLoggerFactory singleton
 * without adding behaviour of its own.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;

import java.io.ObjectStreamException;

/**
 * log4j LoggerFactory
 * <p/>
 * Delegates to {@link Log4jLoggerFactory}.
 */
public final class ClientLog4jFactory implements LoggerFactoryIntf {

    private ClientLog4jFactory() {
        //Prevent instantiation
    }


    /**
     * The JVM initializes this holder, and so builds the instance, only on the first getInstance
     * call, and class initialization runs once even when several threads call at the same moment.
     */
    private static class Instance {
        private static final ClientLog4jFactory INSTANCE = new ClientLog4jFactory();
    }

    public static ClientLog4jFactory getInstance() {
        return Instance.INSTANCE;
    }

    public Logger getLogger(Class clazz) {
        return Log4jLoggerFactory.getInstance().getLogger(clazz);
    }

    public Logger getLogger(String name) {
        return Log4jLoggerFactory.getInstance().getLogger(name);
    }


    public void NDCPush(String message) {
        Log4jLoggerFactory.getInstance().NDCPush(message);
    }


    public String NDCPop() {
        return Log4jLoggerFactory.getInstance().NDCPop();
    }


    public void NDCRemove() {
        Log4jLoggerFactory.getInstance().NDCRemove();    
    }

    public void release(ClassLoader classLoader) {
        Log4jLoggerFactory.getInstance().release(classLoader);
    }


    /**
     * If an instance is ever deserialized, the copy that was read is swapped for the shared
     * instance, so only one instance stays in use.
     */
    private Object readResolve()
            throws ObjectStreamException {
        return getInstance();
    }
}
