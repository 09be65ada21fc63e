package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The <code>ClassLoaderLocalInvocationHandler</code> is a library-internal
 * {@link java.lang.reflect.InvocationHandler} for the
 * class loader local {@link EcasConfigurationIntf EcasConfiguration}.
 * The purpose of this class is to achieve class-loader local configuration.
 */
final class ClassLoaderLocalInvocationHandler implements InvocationHandler, Serializable {

    /**
     * Holder class: INSTANCE is created on the first getInstance() call. JVM class initialisation
     * ensures it is created only once, even under concurrent calls.
     */
    static final class Instance {
        private static final ClassLoaderLocalInvocationHandler INSTANCE = new ClassLoaderLocalInvocationHandler();
    }

    /** The serial version ID. */
    private static final long serialVersionUID = -5383837066636333804L;

    private static final Logger LOG = ClientFactory.getInstance().getLogger(ClassLoaderLocalInvocationHandler.class);

    /**
     * Returns the singleton instance.
     */
    static ClassLoaderLocalInvocationHandler getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Private, so getInstance() and readResolve() are the only ways to obtain an instance.
     */
    private ClassLoaderLocalInvocationHandler() {
    }

    /**
     * Lists the ancestors of the loader, not the loader itself, one line each, numbered from 1. A
     * loader with two ancestors gives lines [1] and [2]. A null loader, or one without a parent,
     * gives "".
     */
    static CharSequence formatClassLoaderHierarchy(final ClassLoader currentClassLoader) {
        if (null == currentClassLoader || null == currentClassLoader.getParent()) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();

        int level = 0;

        ClassLoader parentClassLoader = currentClassLoader;

        while (null != (parentClassLoader = parentClassLoader.getParent())) {
            sb.append(Line.EOL).append("-parent classLoader [").append(++level).append("]: \"").
                    append(parentClassLoader).append("\"");
        }

        return sb;
    }

    /**
     * Default {@link InvocationHandler} <code>invoke</code> implementation.
     * This implementation determines first the configuration of the thread context
     * class loader and invokes the delegate method with the delegate arguments.
     * <p>If no configuration is found for the thread context class loader,
     * then an {@link java.lang.IllegalStateException} is thrown.
     * </p>
     * @param proxy the proxy instance that the method was invoked on.
     * @param method the <code>Method</code> instance corresponding to the interface method invoked.
     * @param args  an array of objects containing the values of the arguments passed
     *              in the method invocation on the Proxy instance presented in the <code>proxy</code> parameter,
     *              <code>null</code> if interface method takes no arguments.
     * @return the result of the invocation.
     * @throws Throwable {@inheritDoc}
     * @see java.lang.reflect.InvocationHandler#invoke(Object, Method, Object[])
     */
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        try {
            // The configuration is resolved on every call, so one proxy answers with the
            // configuration of whichever context class loader the caller runs under.
            final EcasConfigurationIntf configuration = ClassLoaderLocal.getConfiguration();

            if (null == configuration) {
                final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                final IllegalStateException illegalStateException = new IllegalStateException("The ECAS Client configuration could not be found in classLoader: \"" + contextClassLoader +
                        "\"" + formatClassLoaderHierarchy(contextClassLoader));

                if (LOG.isFatalEnabled()) {
                    LOG.fatal(illegalStateException.getMessage(), illegalStateException);
                }

                throw illegalStateException;
            }

            // args may be null for no-argument methods, which Method.invoke accepts.
            return method.invoke(configuration, args);

        } catch (InvocationTargetException ite) {
            // Unwraps the reflection wrapper so callers see the exception the configuration method
            // threw. The IllegalStateException above is not wrapped and propagates as is.
            throw ite.getTargetException();
        }
    }

    /**
     * Implements the read resolve and returns the singleton instance from serialization / externalization.
     */
    private Object readResolve() throws ObjectStreamException {
        // Deserialization yields the singleton, never a second handler.
        return getInstance();
    }
}
