/*
 * Builds the standard robot interceptor: the robot and feed reader dictionaries are merged, turned
 * into a trie matcher, wrapped in a user agent detector and paired with DefaultRobotController.
 * Construction reads both properties resources, so it throws IllegalStateException if either is
 * missing or unreadable.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is the default implementation of {@link RobotInterceptor} through {@link AbstractRobotInterceptor}.
 *
 * @see RobotInterceptor
 * @see AbstractRobotInterceptor
 */
public final class DefaultRobotInterceptor extends AbstractRobotInterceptor implements Serializable {
    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = -2237026319042824991L;

    /**
     * Constructs the robot interceptor with a detector matching the robot and feed reader user agents.
     *
     * @throws IllegalArgumentException the matcher or the controller provided is
     *                                  not valid.
     * @throws IllegalStateException    if an error is detected while reading
     *                                  some internal files.
     */
    public DefaultRobotInterceptor() throws IllegalArgumentException {
        // The anonymous ArrayList subclass fills itself in an instance initializer; robot agents
        // are added before feed reader agents, and the merged list keeps that order.
        super(new UserAgentRobotDetector(new TrieUserAgentMatcher(new DefaultUserAgentDictionary(new ArrayList/*<UserAgentDictionary>*/() {
            {
                add(new RobotUserAgentDictionary());
                add(new FeedReaderUserAgentDictionary());
            }
        }))), new DefaultRobotController());
    }
}
