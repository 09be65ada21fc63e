package eu.zalsatro.digit.ecas.client.http.robot;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementations decide from the request alone. See UserAgentRobotDetector for the header rules.
 */
public interface RobotDetector {

	/**
	 * Detecte if request correspond to a known robot.
	 * @param request HttpServletRequest
	 * @return true if robot detected, false otherwise.
	 */
	boolean isRobot(final HttpServletRequest request);
}
