package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementations of this interface can redirect HTTP Requests to ECAS login
 * url.
 * 
 * @see HttpServletRequest
 * @see HttpServletResponse
 */
public interface HttpRedirector {
    
	/**
     * Sets the configuration which is to be used by the redirector to determine
     * the ECAS redirection URLs.
     * 
	 * @param configuration
	 *            The configuration to set for this redirector.
	 */
	public void setConfiguration(final EcasConfigurationIntf configuration);	

    /**
     * Sends a redirect to the client using ECAS as the handling URL.
     * <p>
     * Eventual <code>request</code> HTTP parameters are used. These parameters
     * by decreasing order of priority are:
     * <li>GOTO HttpServletRequest attribute</li>
     * <li>GATEWAY HttpServletRequest attribute</li>
     * <li>PGT_TRACKING_TOKEN HttpServletRequest attribute</li>
     * </p>
     * 
     * @param request
     *            The HTTP request.
     * @param response
     *            The HTTP response.
     * @param loginParameters
     *            List of {@link LoginParameter ECAS login parameter}s.
     * @throws IOException
     *             Upon an I/O error using the <code>response</code> PrintWriter
     *             or OutputStream.
     * @throws ServletException
     *             Upon detecting a bad {@link RedirectionInterceptor} that
     *             committed the <code>response</code> to prevent the redirector
     *             to complete the redirection task.
     * @see HttpRedirector
     */
    public void sendRedirect(HttpServletRequest request,
            HttpServletResponse response, LoginParameters loginParameters)
            throws IOException, ServletException;
}
