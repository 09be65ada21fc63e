/*
 * Hands out ContextualLog4jLogger instances by class or name and drives log4j's NDC stack through
 * reflection, without referring to log4j types directly. A single instance lives in the nested
 * holder, built on the first getInstance call. Each NDC call loads org.apache.log4j.NDC through
 * the loader resolved for this factory, then looks up and invokes a static method. An exception
 * thrown inside NDC is rethrown as IllegalLoggingStateException wrapping that exception; any other
 * failure wraps the reflective exception itself.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;

import java.io.ObjectStreamException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Log4jLoggerFactory implements LoggerFactoryIntf {

    private Log4jLoggerFactory() { }

    public static Log4jLoggerFactory getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * A new logger object is created on each call, and none are cached here.
     */
    public Logger getLogger(Class aClass) {
        return new ContextualLog4jLogger(aClass);
    }

    public Logger getLogger(String s) {
        return new ContextualLog4jLogger(s);
    }

    // Loads the class through the class loader resolved for this instance
    Class getClass(String className) throws ClassNotFoundException {
        // The class is initialized when loaded, and a ClassNotFoundException reaches the NDC
        // callers, which wrap it.
        return Class.forName(className, true, ClassLoaderHelper.getClassLoader(this));
    }

    Class getNDCClass() throws ClassNotFoundException {
        return getClass("org.apache.log4j.NDC");
    }

    public void NDCPush(String message) {
        try {
            Class ndcClass = getNDCClass();
            // stringClass is filled lazily in a shared static field, and a race between threads
            // only loads String twice.
            Method push = ndcClass.getMethod("push", new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass });

            // push is static, so reflection ignores the target argument.
            push.invoke(ndcClass, new Object[] { message });
        } catch (InvocationTargetException ite) {
            throw new IllegalLoggingStateException(ite.getTargetException());
        } catch (Exception ex) {
            throw new IllegalLoggingStateException(ex);
        }
    }

    public String NDCPop() {
        try {
            Class ndcClass = getNDCClass();
            Method pop = ndcClass.getMethod("pop", new Class[] {});
            return (String) pop.invoke(ndcClass, new Object[] {});
        } catch (InvocationTargetException ite) {
            throw new IllegalLoggingStateException(ite.getTargetException());
        } catch (Exception ex) {
            throw new IllegalLoggingStateException(ex);
        }
    }

    public void NDCRemove() {
        try {
            Class ndcClass = getNDCClass();
            Method remove = ndcClass.getMethod("remove", new Class[] {});
            remove.invoke(ndcClass, new Object[] {});
        } catch (InvocationTargetException ite) {
            throw new IllegalLoggingStateException(ite.getTargetException());
        } catch (Exception ex) {
            throw new IllegalLoggingStateException(ex);
        }
    }

    public void release(ClassLoader classLoader) {
        // Forwards to the shared repository selector's remove, which does nothing when the no-op
        // handler is in use.
        ContextualLog4jLogger.release(classLoader);
    }

    /**
     * Returning the singleton keeps deserialization from creating a second factory.
     */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }

    static Class stringClass;

    /**
     * Convenience method to mimic: java.lang.String.class.
     * 
     * @param className the fully qualified class name
     * @return the loaded class
     * @throws NoClassDefFoundError if the class could not be found
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // --------------------------------------------------------- Nested Singleton Instance Holder

    /** Instance holder */
    private static class Instance {

        private static final Log4jLoggerFactory INSTANCE = new Log4jLoggerFactory();
    }
}
