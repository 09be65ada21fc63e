package eu.zalsatro.digit.ecas.client.resolver;

import javax.servlet.http.HttpServletResponse;

/**
 * HttpServletResponseHolder Interface to indicate that multiply nested proxy objects refer to a common inner HTTP (Servlet)
 * response object.
 * 
 */
public interface HttpServletResponseHolder {

    /**
     * Returns the held HttpServletResponse.
     * 
     * @return The HttpServlet response.
     */
    public HttpServletResponse getHttpServletResponse();
}
