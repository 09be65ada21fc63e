/*
 * Reads the container's local port through HttpServletRequest.getLocalPort, looked up by
 * reflection so the class still loads where the method is absent. canResolve and getRealServerPort
 * share the lazily resolved Method, so once the lookup succeeds it is not repeated for this
 * instance.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * This class gets the real port of server in case of F5 redirection (Servlet container 2.4+).
 *
 *
 */
public final class Servlet24PortResolver implements ServerPortResolver {

    /**
     * Null until init first finds the method.
     */
    private Method getLocalPort;

    /**
     * Tries to get the value of the <code>getLocalPort()</code> method using reflection. <br> It is
     * expected that this method is available only in Servlet 2.4+ containers.
     *
     * @param request the request
     * @return the HTTP port
     * @see eu.zalsatro.digit.ecas.client.resolver.port.ServerPortResolver#getRealServerPort(javax.servlet.http.HttpServletRequest)
     */
    public int getRealServerPort(final HttpServletRequest request) {
        try {
            init();
            // The reflective call returns a boxed Integer that is unwrapped here. Any failure,
            // including a missing method, becomes an IllegalStateException.
            return ((Integer) getLocalPort.invoke(request, ArraysUtil.EMPTY_OBJECT_ARRAY)).intValue();
        } catch (final Exception ex) {
            throw new IllegalStateException("Servlet 2.4 request.getLocalPort() failed: " +
                    ex);
        }
    }

    public boolean canResolve(final HttpServletRequest request) {
        try {
            init();
        } catch (final Exception e) {
            // A missing getLocalPort means this container cannot use the strategy, so the factory
            // moves on to the next one.
            return false;
        }
        return true;
    }

    /**
     * Initializes the <code>getLocalPort()</code> method instance. Uses lazy initialization.
     *
     * @throws NoSuchMethodException if the method does not exists
     */
    private void init() throws NoSuchMethodException {
        if (getLocalPort == null) {
            getLocalPort = HttpServletRequest.class.getMethod("getLocalPort", ArraysUtil.EMPTY_CLASS_ARRAY);
        }
    }

}
