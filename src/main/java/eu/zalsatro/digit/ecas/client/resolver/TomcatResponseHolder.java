/*
 * Wraps a Tomcat connector Response so callers can reach it either through the servlet
 * HttpServletResponse view or as the Catalina object itself.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Response;

public class TomcatResponseHolder implements HttpServletResponseHolder {
    private final Response response;

    public TomcatResponseHolder(final Response response) {
        this.response = response;
    }

    @Override
    public HttpServletResponse getHttpServletResponse() {
        return response.getResponse();
    }

    public Response getResponse() {
        return response;
    }
}
