/*
 * Wraps a Tomcat connector Request, exposing its servlet view through the holder interface and the
 * connector object to Tomcat-aware callers.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Request;

/**
 * This holder is for wrapping the Tomcat specific request
 */
public final class TomcatRequestHolder implements HttpServletRequestHolder {

    private final Request request;

    public TomcatRequestHolder(final Request request) {
        this.request = request;
    }

    @Override
    public HttpServletRequest getHttpServletRequest() {
        // Gives the HttpServletRequest view of the connector request.
        return request.getRequest();
    }

    public Request getRequest() {
        return request;
    }
}
