/*
 * Reports the SSL port for a request by reaching Tomcat's connector Request behind the servlet
 * request. A secure connector returns its own port; otherwise the port it redirects to is
 * returned.
 */
package eu.zalsatro.digit.ecas.client.resolver.sslport;

import eu.zalsatro.digit.ecas.client.j2ee.tomcat.ConnectorRequestAccessor;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;

public final class TomcatSslPortResolver implements SslPortResolver {

    @Override
    public int getConfiguredSslPort(final HttpServletRequest httpServletRequest) {
        final Request request = ConnectorRequestAccessor.INSTANCE
                .getConnectorRequest(httpServletRequest);
        final Connector connector = request.getConnector();
        // For example, a plain connector on 8080 with redirect port 8443 yields 8443.
        if (connector.getSecure()) {
            return connector.getPort();
        }
        return connector.getRedirectPort();
    }

}
