package eu.zalsatro.digit.ecas.client.http;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An interception executor
 * stops the natural flow of the request by whatever means it deems necessary:
 * <ul>
 * <li>redirecting to a login screen</li>
 * <li>denying access</li>
 * </ul>
 */
public interface InterceptionExecutor extends Serializable {

	/**
	 * Execute the interception, for example, deny access, redirect to authentication, etc.
	 * @param request Request.
	 * @param response Response.
	 * @param filterChain Filter chain.
         * @throws java.io.IOException in case of an I/O error.
         * @throws javax.servlet.ServletException in case of a servlet error.
	 */
	void executeInterception(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException;

}
