/*
 * Wraps a Tomcat connector Request so callers can reach it either through the servlet
 * HttpServletRequest view or as the Catalina object itself.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Request;

public class TomcatRequestHolder implements HttpServletRequestHolder {
    private final Request request;

    public TomcatRequestHolder(final Request request) {
        this.request = request;
    }

    @Override
    public HttpServletRequest getHttpServletRequest() {
        return request.getRequest();
    }

    public Request getRequest() {
        return request;
    }
}
