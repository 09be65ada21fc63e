package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventListener;

import javax.servlet.ServletContext;

/**
 * Registry for {@link EventListener}s wrapping the {@link ServletContext#addListener(EventListener)}
 * method.
 */
final class ServletContext3DynamicListenerRegistry implements ServletContextListenerRegistry {
    /**
     * The {@link Logger} for this class.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(BaseSingleSignOutHttpSessionListener.class);

    /**
     * The context is fetched from the reference on every addListener call.
     */
    private final ServletContextReference servletContextRef;
    private final Method addListenerMethod;

    /**
     * The method is resolved reflectively so this class still loads against Servlet 2.x API jars
     * that lack addListener.
     */
    private static Method getAddListenerMethod() throws NoSuchMethodException {
        return ServletContext.class.getMethod("addListener", new Class[]{EventListener.class});
    }

    /**
     * getMethod never returns null, so true means only that the method exists.
     */
    public static boolean isServlet3() {
        try {
            return null != getAddListenerMethod();
        } catch (final NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Creates the adapter for {@link EventListener} wrapping {@link ServletContext#addListener(EventListener)}
     * method.
     *
     * @param servletContextRef The {@link ServletContextReference}.
     *
     * @throws UnsupportedOperationException Thrown if {@link ServletContext#addListener(EventListener)} is unavailable.
     */
    public ServletContext3DynamicListenerRegistry(final ServletContextReference servletContextRef) {
        this.servletContextRef = servletContextRef;

        try {
            this.addListenerMethod = getAddListenerMethod();
        } catch (NoSuchMethodException e) {
            LOG.error("Failed to get method ServletContext.addListener", e);

            // Construction fails on Servlet 2.x, so callers should check isServlet3 first.
            throw new UnsupportedOperationException("We can not register Listener programmatically on Servlet 2.x.");
        }
    }

    /**
     * Registers an {@link EventListener} using the {@link ServletContext#addListener(java.util.EventListener)} method if
     * available.
     *
     * @param listener The {@link EventListener} to register.
     */
    public void addListener(final EventListener listener) {
        try {
            // Servlet 3.0 containers throw IllegalStateException here once the context has
            // finished initialising.
            addListenerMethod.invoke(servletContextRef.getServletContext(), new Object[]{listener});
        } catch (IllegalAccessException e) {
            // This exception is only logged, and the listener stays unregistered.
            LOG.error("Failed to access method ServletContext.addListener", e);
        } catch (final InvocationTargetException e) {
            LOG.error("Failed to invoke method ServletContext.addListener", e);

            // The target is rethrown unwrapped. addListener declares no checked exceptions, so it
            // is an Error or a RuntimeException.
            if (e.getTargetException() instanceof Error) {
                throw (Error) e.getTargetException();
            }

            throw (RuntimeException) e.getTargetException();
        }
    }

}
