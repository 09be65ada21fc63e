/*
 * Lets a listener written against the local HttpSessionIdListener copy be registered as the
 * servlet API's own session-id-change listener where that API has one. The servlet interface and
 * its sessionIdChanged method are looked up by name once, when the class loads.
 * addServlet31Interface wraps a listener in a dynamic proxy implementing both interfaces, and
 * Delegate forwards calls to the wrapped listener. isSessionIdChangeSupported reports whether the
 * servlet interface was found; without it the interface array holds null and the proxy cannot be
 * built.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EventListener;

import javax.servlet.http.HttpSessionEvent;

/**
 * Proxy-adapter delegating calls to HttpSessionIdListener which was added in Servlet spec 3.1.
 * Supports spec 3.0. It is needed to get methods compiled properly in java source.
 */
class SessionIdChangeListenerProxy {

    private static final Logger LOG = ClientFactory.getInstance().getLogger(SingleSignOutHttpSessionListener.class);

    /**
     * Must stay declared before ORIGINAL_METHOD, whose initialiser reads it; in the reverse order
     * the method would always be null.
     */
    private static final Class ORIGINAL_INTERFACE = getOriginalInterface();
    private static final Method ORIGINAL_METHOD = getOriginalMethod();

    public static HttpSessionIdListener addServlet31Interface(HttpSessionIdListener original) {
        // The servlet interface comes first so that, for the sessionIdChanged signature both
        // interfaces declare, the proxy hands Delegate the servlet interface's Method, whichever
        // interface the caller used.
        final Class[] interfaces =
                new Class[]{ORIGINAL_INTERFACE, HttpSessionIdListener.class};
        // The context class loader must see both interfaces, or proxy creation fails.
        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

        return (HttpSessionIdListener) Proxy.newProxyInstance(contextClassLoader, interfaces, new Delegate(original));
    }

    private static Class getOriginalInterface() {
        try {
            // Any Throwable, including a missing class or linkage error, leaves the interface
            // null.
            return Class.forName("javax.servlet.http.HttpSessionIdListener");
        } catch (Throwable e) {
            LOG.info("javax.servlet.http.HttpSessionIdListener is not available on this platform");
        }
        return null;
    }

    private static Method getOriginalMethod() {
        if (null != ORIGINAL_INTERFACE) {
            try {
                return ORIGINAL_INTERFACE.getMethod("sessionIdChanged",
                        new Class[]{HttpSessionEvent.class, String.class});
            } catch (Throwable e) {
                LOG.error("javax.servlet.http.HttpSessionIdListener#sessionIdChanged not found", e);
            }
        }
        return null;
    }

    public static boolean isSessionIdChangeSupported() {
        return null != ORIGINAL_INTERFACE;
    }

    /**
     * Proxy-interface adapter delegating calls to HttpSessionIdListener which was added in Servlet spec 3.1.
     */
    public static interface HttpSessionIdListener extends EventListener {
        void sessionIdChanged(HttpSessionEvent httpSessionEvent, String oldSessionId);
    }

    /**
     * Delegate for invocation handling.
     */
    private static class Delegate implements InvocationHandler {
        private HttpSessionIdListener original;

        public Delegate(HttpSessionIdListener original) {
            this.original = original;
        }

        public Object invoke(Object proxy, Method method,
                             Object[] args) throws Throwable {
            // Matches calls made through either interface, given the interface order above.
            if (method.equals(ORIGINAL_METHOD)) {
                original.sessionIdChanged((HttpSessionEvent) args[0], (String) args[1]);
                return null;
            }
            // equals, hashCode and toString are answered by the wrapped listener.
            if (method.getDeclaringClass().equals(Object.class)) {
                return method.invoke(original, args);
            }
            throw new IllegalArgumentException("Unknown method " + method);
        }
    }
}
