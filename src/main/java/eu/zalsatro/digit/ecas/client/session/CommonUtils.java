package eu.zalsatro.digit.ecas.client.session;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers for the single sign-out handlers.
 */
public final class CommonUtils
{
    private CommonUtils()
    {
    }

    /**
     * Reads a request parameter without consuming the body of a POST request: on a POST, the
     * parameter is only read when its name appears in the query string.
     */
    public static String safeGetParameter(final HttpServletRequest request, final String parameter)
    {
        final String queryString = request.getQueryString();
        if ("POST".equals(request.getMethod()) && (null == queryString || queryString.indexOf(parameter) < 0))
        {
            return null;
        }
        return request.getParameter(parameter);
    }
}
