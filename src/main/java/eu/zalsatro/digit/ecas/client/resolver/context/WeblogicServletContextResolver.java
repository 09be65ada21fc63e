/*
 * Finds the ServletContext behind an HTTP request on WebLogic, and reads a context's path by
 * casting it to WebLogic's WebAppServletContext. getServletContext first unwraps the request. It
 * then tries a direct cast to ServletRequestImpl, then a reflective Servlet 3.0 getServletContext
 * call, then a reflective getContext call on the request's own class, and stops at the first step
 * that yields a context. Failures in the reflective steps surface as IllegalStateException
 * messages naming the request's class. The Instance holder lazily creates the single shared
 * instance.
 */
package eu.zalsatro.digit.ecas.client.resolver.context;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.io.ObjectStreamException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * Implementation that resolves instances of ServletContext from HttpServletRequests on WebLogic.
 *
 */
public final class WeblogicServletContextResolver implements ServletContextResolverIntf {
    /**
     * Cached HttpServletRequest class for the Servlet 3.0 lookup; it stays null until the first
     * such lookup and is reused on later calls.
     */
    static Class httpServletRequestClass = null;

    /**
     * @return the single instance of this class
     */
    public static WeblogicServletContextResolver getInstance() {
        return WeblogicServletContextResolver.Instance.INSTANCE;
    }

    /**
     * On deserialization, puts the shared instance in place of the newly read object.
     */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }

    private WeblogicServletContextResolver() {
    }

    /**
     * Compatibility with Servlet 2.4 for ServletContext:
     * <ul><li>javax.servlet.ServletContext - getContextPath() - not existent pre-2.5</li></ul>
     * <p/>
     * For WebLogic we can cast to the WebAppServletContext and invoke this method directly - preferred.
     *
     * @inheritDoc
     */
    public String getContextPath(final ServletContext servletContext) {
        // Any ServletContext that is not a WebAppServletContext makes this cast throw
        // ClassCastException, so only contexts obtained on WebLogic may be passed.
        final WebAppServletContext wasc = (WebAppServletContext) servletContext;
        return wasc.getContextPath();
    }

    /**
     * @inheritDoc
     */
    public ServletContext getServletContext(final HttpServletRequest request) {
        // The request may arrive wrapped; the checks below apply to the object
        // EcasUtil.getOriginalRequest returns, while the passed request appears only in error
        // messages.
        final ServletRequest original = EcasUtil.getOriginalRequest(request);
        ServletContext webAppServletContext = null;

        if (original instanceof ServletRequestImpl) {
            webAppServletContext = ((ServletRequestImpl) original).getContext();
        } else {
            // Example: a request that is not a ServletRequestImpl but runs on a Servlet 3.0
            // container returns its context here; only a null result, as when getServletContext is
            // absent, leads to the reflective WebLogic getContext fallback.
            if (null == (webAppServletContext = getServletContextWithServletApi30(request, original))) {
                webAppServletContext = getServletContextWithWebLogicApi(request, original);
            }
        }

        return webAppServletContext;
    }

    private ServletContext getServletContextWithServletApi30(final HttpServletRequest request, final ServletRequest original) {
        try {
            // The method is looked up on the HttpServletRequest interface, not on the request's
            // class, so finding it shows the loaded Servlet API is 3.0 or later. A missing class
            // raises NoClassDefFoundError, which is an Error and escapes the Exception catch
            // below.
            final Method getServletContextMethod =
                (httpServletRequestClass == null ? (httpServletRequestClass = classForName("javax.servlet.http.HttpServletRequest")) : httpServletRequestClass)
                    .getMethod("getServletContext", ArraysUtil.EMPTY_CLASS_ARRAY);

            return (ServletContext) getServletContextMethod.invoke(original, ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (NoSuchMethodException notServlet30) {
            return null; // is probably just not Servlet 3
        } catch (final InvocationTargetException ite) {
            // The invoked method itself threw, so the message and the cause use the target
            // exception rather than the reflective wrapper.
            final IllegalStateException illegalStateException =
                new IllegalStateException(
                    new StringBuffer()
                        .append("HttpServletRequest cannot be cast to weblogic.servlet.internal.ServletRequestImpl but is probably Servlet-3.0: ")
                        .append(original.getClass().getName())
                        .append(" and failed with: ").append(ite.getTargetException().toString())
                        .append(" - ").append(request)
                        .toString());
            ExceptionVersion.initCause(illegalStateException, ite.getTargetException());
            throw illegalStateException;
        } catch (final Exception ex) {
            // Any other failure, such as IllegalAccessException or a ClassCastException from the
            // result cast, is reported as a request that is probably not Servlet 3.0.
            final IllegalStateException illegalStateException =
                new IllegalStateException(
                    new StringBuffer()
                        .append("HttpServletRequest cannot be cast to weblogic.servlet.internal.ServletRequestImpl and is probably not Servlet-3.0: ")
                        .append(original.getClass().getName())
                        .append(" and failed with: ").append(ex.toString())
                        .append(" - ").append(request)
                        .toString());
            ExceptionVersion.initCause(illegalStateException, ex);
            throw illegalStateException;
        }
    }

    private ServletContext getServletContextWithWebLogicApi(final HttpServletRequest request, final ServletRequest original) {
        try {
            // getContext is looked up on the request's runtime class. getMethod returns only
            // public methods, and setAccessible lets the call go ahead even when the declaring
            // class itself is not public.
            final Method getServletContextMethod = original.getClass().getMethod("getContext", ArraysUtil.EMPTY_CLASS_ARRAY);
            getServletContextMethod.setAccessible(true);
            return (ServletContext) getServletContextMethod.invoke(original, ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (NoSuchMethodException notWebLogicApi) {
            // Without getContext no way to reach the context remains, so this fails with no cause
            // attached.
            throw new IllegalStateException(
                new StringBuffer()
                    .append("HttpServletRequest cannot be cast to weblogic.servlet.internal.ServletRequestImpl: ")
                    .append(original.getClass().getName())
                    .append(" - ").append(request)
                    .toString());
        } catch (final InvocationTargetException ite) {
            final IllegalStateException illegalStateException =
                new IllegalStateException(
                    new StringBuffer()
                        .append("HttpServletRequest cannot be cast to weblogic.servlet.internal.ServletRequestImpl but seems to be able to access the context: ")
                        .append(original.getClass().getName())
                        .append(" and failed with: ").append(ite.getTargetException().toString())
                        .append(" - ").append(request)
                        .toString());
            ExceptionVersion.initCause(illegalStateException, ite.getTargetException());
            throw illegalStateException;
        } catch (final Exception ex) {
            final IllegalStateException illegalStateException =
                new IllegalStateException(
                    new StringBuffer()
                        .append("HttpServletRequest cannot be cast to weblogic.servlet.internal.ServletRequestImpl and seems not to be able to access the context: ")
                        .append(original.getClass().getName())
                        .append(" and failed with: ").append(ex.toString())
                        .append(" - ").append(request)
                        .toString());
            ExceptionVersion.initCause(illegalStateException, ex);
            throw illegalStateException;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so callers need no checked handling.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily initialized holder: INSTANCE is built on the first getInstance call.
     */
    private static final class Instance {
        private static final WeblogicServletContextResolver INSTANCE = new WeblogicServletContextResolver();
    }
}
