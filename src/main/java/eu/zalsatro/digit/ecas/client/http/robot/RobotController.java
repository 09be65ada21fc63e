package eu.zalsatro.digit.ecas.client.http.robot;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller deciding how requests coming from robots are handled.
 * 
 */
public interface RobotController {

	/**
	 * Implement robot behaviour for a specified
	 * request.
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param chain FilterChain
	 * @return true if robot processing hass been implement, false otherwaise.
	 * @throws IOException 
	 * @throws ServletException 
	 */
	boolean interceptRobot(
	    HttpServletRequest request, 
		HttpServletResponse response, 
		FilterChain chain) throws IOException, ServletException;
	
	/**
	 * Prevent robot indexing on any rediction destination.
	 * @param response HttpServletResponse
	 * @throws IOException 
	 * @throws ServletException 
	 */
	void preventRobotIndexingOnRedirection(final HttpServletResponse response) throws IOException, ServletException;
}
