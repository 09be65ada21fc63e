/*
 * Wraps a Tomcat connector Response, exposing its servlet view through the holder interface and
 * the connector object to Tomcat-aware callers.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Response;

/**
 * This holder is for wrapping the Tomcat specific response
 */
public final class TomcatResponseHolder implements HttpServletResponseHolder {

    private final Response response;

    public TomcatResponseHolder(final Response response) {
        this.response = response;
    }

    @Override
    public HttpServletResponse getHttpServletResponse() {
        // Gives the HttpServletResponse view of the connector response.
        return response.getResponse();
    }

    public Response getResponse() {
        return response;
    }
}
