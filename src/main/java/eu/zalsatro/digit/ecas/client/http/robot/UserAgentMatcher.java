package eu.zalsatro.digit.ecas.client.http.robot;

/**
 * Implementation of this class are able to detect if an specified user agent
 * is a known robot.
 *
 */
interface UserAgentMatcher {

	/**
	 * Returns true if specified user agent corresponds
	 * to a robot, perfom a lookup that does not take care of case-sensitivity,
	 * method must be thread safe.
	 * @param userAgent String the user agent.
	 * @return boolean
	 */
	boolean isRobotUserAgent(final String userAgent);
}
