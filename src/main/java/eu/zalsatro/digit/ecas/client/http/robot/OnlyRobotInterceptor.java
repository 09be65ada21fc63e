package eu.zalsatro.digit.ecas.client.http.robot;

import java.io.Serializable;

/**
 * Concrete implementation of {@link AbstractRobotInterceptor} that
 * detects robots from their User-Agent header and uses the default
 * robot controller.
 * 
 */
public final class OnlyRobotInterceptor extends AbstractRobotInterceptor implements Serializable {
	
	private static final long serialVersionUID = -8034622557534508093L;

	/**
     * Constract a deault interceptor.
     * @throws IllegalArgumentException Should never happcen.
     */
    public OnlyRobotInterceptor() throws IllegalArgumentException {
        // The chain is fixed here: a User-Agent detector over a trie of the robot list, plus the
        // default controller. Callers cannot swap either part.
        super(
    		new UserAgentRobotDetector(new TrieUserAgentMatcher(new RobotUserAgentDictionary())),
            new DefaultRobotController()
        );
    }
}
