package eu.zalsatro.digit.ecas.client.resolver;

import javax.servlet.http.HttpServletRequest;

/**
 * HttpServletRequestHolder Interface to indicate that multiply nested proxy objects refer to a common inner HTTP Servlet
 * request object.
 * 
 */
public interface HttpServletRequestHolder {

    /**
     * Returns the held HttpServletRequest.
     * 
     * @return The HttpServlet request.
     */
    public HttpServletRequest getHttpServletRequest();
}
