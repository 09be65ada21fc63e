package eu.zalsatro.digit.ecas.client.http.robot;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Robot detector that relies on User-Agent client provided header.
 * This detector is secure in terms of sutainability: detection
 * algorithm stay efficient even if the number of known robot is very high.
 * In a general behaviour thi is the most reliable robot detector.
 * 
 */
final class UserAgentRobotDetector implements RobotDetector, Serializable {
    
	private static final long serialVersionUID = -290737746130828483L;
	private final UserAgentMatcher userAgentMatcher;
    
    UserAgentRobotDetector(final UserAgentMatcher userAgentMatcher) throws IllegalArgumentException {
        // Rejecting null here means isRobot never reaches a null matcher.
        if(null == userAgentMatcher) {
            throw new IllegalArgumentException("userAgentMatcher cannot be null");
        }
        
        this.userAgentMatcher = userAgentMatcher;
    }
    
    /**
     * {@inheritDoc}
     * 
     * This implementation consider that all client without User-Agent
     * are robots.
     * All user agent are processed with java.lang.String.trim() method.
	 */
    public final boolean isRobot(final HttpServletRequest request) {
        String userAgent = request.getHeader("User-Agent");
        
        // The trimmed value replaces userAgent inside the condition. A missing header, or one that
        // is only whitespace, skips the matcher and counts as a robot.
        if((null != userAgent) && (userAgent = userAgent.trim()).length() > 0) {
            // Only the trimmed agent is passed on; case handling is left to the matcher.
            return isRobotUserAgent(userAgent);
        }
        else {
            return true;
        }
    }
    
    private boolean isRobotUserAgent(final String userAgent) {
        return userAgentMatcher.isRobotUserAgent(userAgent);
    }
}
