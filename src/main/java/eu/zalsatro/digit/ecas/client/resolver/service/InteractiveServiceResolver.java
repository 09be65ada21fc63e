package eu.zalsatro.digit.ecas.client.resolver.service;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Specification for a stateful service resolver which even supports <i>interactive</i> acquisition
 * of a service-url.
 */
public interface InteractiveServiceResolver extends StatefulServiceResolver {

	/**
	 * Retrieves the service URL for a login process. 
	 * @param request
	 * @param response
	 * @return the service URL for the login process
	 * @throws IOException
	 * @throws ServletException
	 */
	public String getServiceForLogin(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException;

	/**
	 * Retrieves the service URL for a validation process. 
	 * @param request
	 * @param response
	 * @return the service URL for the validation process
	 * @throws IOException
	 * @throws ServletException
	 */
	public String getServiceForValidation(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException;

	/**
	 * Clears any <i>cached</i> state of this resolver (if ever stored at all).
	 * @param request
	 */
	public void clearState(final HttpServletRequest request);

	/**
	 * Clears any <i>cached</i> state of this resolver (if ever stored at all).
	 * @param request
	 * @param response
	 */
	public void clearState(final HttpServletRequest request, final HttpServletResponse response);
	
}
