/*
 * Resolves a request's ServletContext through its HTTP session, and reads a context's path by
 * reflection so that code built against Servlet 2.3 can still call getContextPath where the
 * container offers it. getInstance hands out one lazily created shared instance, and
 * deserialization is routed back to that instance.
 */
package eu.zalsatro.digit.ecas.client.resolver.context;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.io.ObjectStreamException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet 2.3 compatible ServletContext resolver implementation. Obtains the ServletContext from a HttpServletRequest.
 *
 */
public final class ServletContextResolver implements ServletContextResolverIntf {

    /**
     * Holder class: the JVM initializes it, and so creates INSTANCE, only on the first getInstance
     * call, and class initialization guarantees that creation happens once.
     */
    private static final class Instance {
        private static final ServletContextResolver INSTANCE = new ServletContextResolver();
    }

    private ServletContextResolver() {

    }

    public static ServletContextResolver getInstance() {
        return ServletContextResolver.Instance.INSTANCE;
    }

    /**
     * @inheritDoc
     */
    public ServletContext getServletContext(final HttpServletRequest request) throws SessionCreationRuntimeException {
        // The context comes from the session that HttpSessionHandlerStrategy returns for this
        // request, so this call depends on that strategy supplying a session.
        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
        return session.getServletContext();
    }

    /**
     * Compatibility with Servlet 2.4 for ServletContext:
     * <ul><li>javax.servlet.ServletContext - getContextPath() - not existent pre-2.5</li></ul>
     *
     * @inheritDoc
     */
    public String getContextPath(final ServletContext servletContext) {
        try {
            // getMethod on the runtime class finds the method only if it is public; a context
            // without it, as on a pre-2.5 container, makes this return null instead of failing.
            final Method getContextPath = servletContext.getClass().getMethod("getContextPath", ArraysUtil.EMPTY_CLASS_ARRAY);
            return (String) getContextPath.invoke(servletContext, ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (NoSuchMethodException ignore) {
            return null;
        } catch (InvocationTargetException ite) {
            // A failure inside the container's method, or an access failure, becomes an
            // IllegalStateException carrying the original's text, and the original is also passed
            // to ExceptionVersion.initCause.
            final IllegalStateException ex = new IllegalStateException(ite.toString());
            ExceptionVersion.initCause(ex, ite);
            throw ex;
        } catch (IllegalAccessException iae) {
            final IllegalStateException ex = new IllegalStateException(iae.toString());
            ExceptionVersion.initCause(ex, iae);
            throw ex;
        }
    }

    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }
}
