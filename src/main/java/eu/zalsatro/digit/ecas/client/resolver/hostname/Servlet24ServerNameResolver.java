/*
 * Reports the backend host name by calling ServletRequest.getLocalName through reflection, a
 * method present only from Servlet 2.4 on. canResolve tells whether that method can be found, and
 * getConfiguredServerName invokes it on the request.
 */
package eu.zalsatro.digit.ecas.client.resolver.hostname;

import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet 2.4 compatible backend server hostname resolver.
 *
 */
public final class Servlet24ServerNameResolver implements ServerNameResolver {
    /**
     * Method handle that init resolves once per instance and that later calls reuse.
     */
    private Method getLocalName;
    static Class servletRequestClass = null;

    public boolean canResolve(final HttpServletRequest request) {
        try {
            init();
        } catch (Exception e) {
            // Only an Exception, such as NoSuchMethodException, yields false; a
            // NoClassDefFoundError from classForName is an Error and propagates.
            return false;
        }
        return true;
    }

    private void init() throws NoSuchMethodException {
        if (null == getLocalName) {
            getLocalName = (servletRequestClass == null ? (servletRequestClass = classForName("javax.servlet.ServletRequest")) : servletRequestClass
                ).getMethod("getLocalName", ArraysUtil.EMPTY_CLASS_ARRAY);
        }
    }

    /**
     * @inheritDoc
     */
    public String getConfiguredServerName(final HttpServletRequest request) {
        try {
            init();
            return (String) getLocalName.invoke(request, ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (Exception ex) {
            // Any lookup or invocation failure becomes an IllegalStateException whose message
            // embeds the exception text, with no cause set.
            throw new IllegalStateException(
                new StringBuffer()
                    .append("Servlet 2.4 request.getLocalName() failed: ")
                    .append(ex)
                    .toString()
            );
        }
    }

    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
