package eu.zalsatro.digit.ecas.client.jaas;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents for a call back parameter for web site authentication.
 */
public interface WebCallbackIntf extends ValidationCallbackIntf {

    /**
     * Gets the request to be authenticated from the callback object.
     */
    public HttpServletRequest getRequest();

    /**
     * Sets the request to be authenticated to the callback.
     *
     * @param request a web call containing the ECAS data.
     */
    public void setRequest(HttpServletRequest request);
}
