/*
 * Provides the single logging factory for reflective Log4j access. It hands out a new
 * ContextualLog4jLogger for each request and forwards release to that class's shared selector. It
 * also calls Log4j's static NDC push, pop and remove methods by reflection. NDC is loaded through
 * the loader ClassLoaderHelper returns for the factory, and every failure is rethrown as
 * IllegalLoggingStateException.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.LoggerFactoryIntf;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.io.ObjectStreamException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Contextual reflective Log4j Logger factory. With this factory, reflection is used to access the Log4j framework.
 *
 */
public final class Log4jLoggerFactory implements LoggerFactoryIntf {

    static Class stringClass;

    private Log4jLoggerFactory() {
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily, and
     * JVM class initialisation makes that thread-safe.
     */
    public static Log4jLoggerFactory getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Each call builds a new wrapper; nothing is cached per class or name.
     */
    public Logger getLogger(Class aClass) {
        return new ContextualLog4jLogger(aClass);
    }

    public Logger getLogger(String s) {
        return new ContextualLog4jLogger(s);
    }

    Class getClass(String cn) throws ClassNotFoundException {
        return Class.forName(cn, true, ClassLoaderHelper.getClassLoader(this));
    }

    Class getNDCClass() throws ClassNotFoundException {
        return getClass("org.apache.log4j.NDC");
    }

    public void NDCPush(String s) {
        try {
            Class ndcClass = getNDCClass();
            final Method pushMethod =
                    ndcClass.getMethod(
                            "push",
                            (stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));
            // push is static, so the target passed to invoke is ignored.
            pushMethod.invoke(ndcClass, s);

        } catch (InvocationTargetException ite) {
            // Rethrows the exception NDC.push itself raised; all other failures, including a
            // missing NDC class, are wrapped as-is below.
            throw new IllegalLoggingStateException(ite.getTargetException());
        } catch (Exception ex) {
            throw new IllegalLoggingStateException(ex);
        }
    }

    public String NDCPop() {
        String result;
        try {
            Class ndcClass = getNDCClass();
            final Method pushMethod = ndcClass.getMethod("pop", ArraysUtil.EMPTY_CLASS_ARRAY);
            // Reflection returns Object, so the result is cast back to String.
            result = (String) pushMethod.invoke(ndcClass, ArraysUtil.EMPTY_OBJECT_ARRAY);

            return result;

        } catch (InvocationTargetException ite) {
            throw new IllegalLoggingStateException(ite.getTargetException());
        } catch (Exception ex) {
            throw new IllegalLoggingStateException(ex);
        }
    }

    public void NDCRemove() {
        try {
            Class ndcClass = getNDCClass();
            final Method pushMethod = ndcClass.getMethod("remove", ArraysUtil.EMPTY_CLASS_ARRAY);
            // Log4j's NDC.remove discards the diagnostic context of the current thread.
            pushMethod.invoke(ndcClass, ArraysUtil.EMPTY_OBJECT_ARRAY);

        } catch (InvocationTargetException ite) {
            throw new IllegalLoggingStateException(ite.getTargetException());
        } catch (Exception ex) {
            throw new IllegalLoggingStateException(ex);
        }
    }

    public void release(ClassLoader classLoader) {
        // Removes the given loader's entry from the selector that all ContextualLog4jLogger
        // instances share.
        ContextualLog4jLogger.release(classLoader);
    }

    private Object readResolve() throws ObjectStreamException {
        // If an instance is deserialized, it is replaced with the singleton.
        return getInstance();
    }

    private static class Instance {
        private static final Log4jLoggerFactory INSTANCE = new Log4jLoggerFactory();
    }

    static Class classForName(String clazz) {
        try {
            // Resolves through this class's own loader; a missing class becomes
            // NoClassDefFoundError.
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
