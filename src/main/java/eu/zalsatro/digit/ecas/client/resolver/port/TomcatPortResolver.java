/*
 * Reads the listening port of the Tomcat connector that served a request. It unwraps the request
 * with EcasUtil, reads the wrapper's private "request" field by reflection, and calls getPort on
 * that request's connector. canResolve runs the same lookup and returns false on any exception,
 * while getRealServerPort rethrows any failure as IllegalStateException. The field and method
 * handles are found on first use and cached in instance fields.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import eu.zalsatro.digit.ecas.client.EcasUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;

/**
 * Resolves the real server port from the Tomcat connector behind the request facade.
 */
public class TomcatPortResolver implements ServerPortResolver {

    /**
     * Resolved from the class of the first unwrapped request and reused for every later request
     * without checking its class again.
     */
    private Field requestField;
    private Method getPort;

    @Override
    public boolean canResolve(final HttpServletRequest request) {
        try {
            initAndGetConnector(request);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    @Override
    public int getRealServerPort(final HttpServletRequest request) {
        try {
            org.apache.catalina.connector.Connector connector = initAndGetConnector(request);
            // Invoked reflectively on the connector, and the boxed Integer is unboxed to the port.
            return ((java.lang.Integer) (getPort.invoke(connector))).intValue();
        } catch (Exception ex) {
            throw new IllegalStateException("Tomcat request.getConnector().getPort() failed: " + ex);
        }
    }

    private Connector initAndGetConnector(final HttpServletRequest requestFacade) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, NoSuchFieldException {
        final HttpServletRequest originalRequestFacade = EcasUtil.getOriginalRequest(requestFacade);
        if (null == requestField) {
            requestField = originalRequestFacade.getClass().getDeclaredField("request");
            requestField.setAccessible(true); // NOSONAR
        }
        final Request request = (Request) requestField.get(originalRequestFacade);
        final Connector connector = request.getConnector();

        if (null == getPort) {
            getPort = connector.getClass().getMethod("getPort", (Class[]) null);
        }
        return connector;
    }

}
