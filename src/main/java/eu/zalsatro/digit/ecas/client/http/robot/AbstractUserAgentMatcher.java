/*
 * Decides whether a user agent string belongs to a robot by lower-casing it and asking the
 * subclass's findFirstMatch; any non-null match means robot. The constructor only validates the
 * dictionary and does not store it, so a subclass must build its own lookup structure from it in
 * its constructor.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.Serializable;
import java.util.Locale;

/**
 * Parent class which provides the base for subclasses to tests if a user agent is a robot.
 */
abstract class AbstractUserAgentMatcher implements UserAgentMatcher, Serializable {
    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = -1849343061812452774L;

    /**
     * The logger for the current class.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(AbstractUserAgentMatcher.class);

    /**
     * Constructor.
     *
     * @param userAgentDictionary dictionary of user agent strings which may not be null.
     * @throws IllegalArgumentException if the dictionary is null.
     */
    protected AbstractUserAgentMatcher(final UserAgentDictionary userAgentDictionary) throws IllegalArgumentException {
        // This check runs before any subclass constructor body, so a subclass can use the
        // dictionary right after calling super.
        if (null == userAgentDictionary) {
            throw new IllegalArgumentException("userAgentDictionary cannot be null");
        }
    }

    /**
     * Tests if the given user agent string is found in the robot user agent dictionary and returns the string if it does.
     * <p/>
     * This method should return as soon as possible the first value found according as much as possible to the order
     * of inclusion of user agent strings into the dictionary.
     * The definition of "match" is left open to the implementer of this interface.
     *
     * @param userAgent normalized user agent string to test.
     * @return <CODE>null</CODE> if the user agent does not match a known robot, the matched value otherwise.
     */
    protected abstract String findFirstMatch(String userAgent);

    /**
     * Indicates whether the given string is a known robot user agent.
     * <p/>
     * This method implementation is based on the lower-cased <CODE>userAgentStr</CODE>.
     * <p/>
     *
     * @param userAgentStr the user agent string to test.
     * @return true if the given user agent string is a known robot user agent.
     * @see UserAgentMatcher#isRobotUserAgent(String)
     */
    public final boolean isRobotUserAgent(final String userAgentStr) {
        // Canonize the user agent string to lowercase for case insensitive matching

        final String lowerCaseUserAgent = userAgentStr.toLowerCase(Locale.ENGLISH);

        // Input reaches findFirstMatch already lower-cased with Locale.ENGLISH, so lower-case
        // entries match whatever casing the caller used; a null argument has already failed with
        // NullPointerException.
        final String matchedRobotUserAgent = findFirstMatch(lowerCaseUserAgent);

        final boolean matched = (null != matchedRobotUserAgent);

        // Only matches are logged, and the log shows the string as received, not lower-cased.
        if (matched && LOG.isDebugEnabled()) {
            LOG.debug("Robot Detected: User-Agent \"" + userAgentStr + "\"");
        }

        return matched;
    }
}
