/*
 * Reports the port of the Tomcat connector that received a request, found by mapping the servlet
 * request to its connector Request; canResolve should pass before getRealServerPort is called.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import eu.zalsatro.digit.ecas.client.j2ee.tomcat.ConnectorRequestAccessor;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;

/**
 * This {@link ServerPortResolver} implementation is only for Tomcat.
 */
public final class TomcatPortResolver implements ServerPortResolver {

    @Override
    public boolean canResolve(HttpServletRequest request) {
        try {
            return (null != ConnectorRequestAccessor.INSTANCE.getConnectorRequest(request));
        } catch (Exception e) {
            // Any failure during the lookup counts as unresolvable instead of being thrown.
            return false;
        }
    }

    @Override
    public int getRealServerPort(HttpServletRequest httpServletRequest) {
        final Request request = ConnectorRequestAccessor.INSTANCE.getConnectorRequest(httpServletRequest);
        final Connector connector = request.getConnector();
        // This is the connector's configured listen port, not a value derived from request
        // headers.
        return connector.getPort();
    }
}
