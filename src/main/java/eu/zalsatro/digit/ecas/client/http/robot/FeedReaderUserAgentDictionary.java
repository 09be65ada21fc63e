/*
 * Supplies the feed and blog reader user agents by loading feed-reader-user-agents.properties
 * through the parent, which resolves the name against this class's package and throws
 * IllegalStateException if it is absent.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import java.util.Properties;

/**
 * Loads the set of rss reader user agents via {@link AbstractUserAgentDictionary#loadProperties(String)}.
 *
 * @see UserAgentDictionary
 * @see eu.zalsatro.digit.ecas.client.http.robot.RobotUserAgentDictionary
 */
final class FeedReaderUserAgentDictionary extends AbstractUserAgentDictionary {
    /**
     * Rss and blog reader user agent resource name.
     */
    private static final String FEED_READER_AGENTS_FILE = "feed-reader-user-agents.properties";

    /**
     * Loads the properties via {@link #loadProperties(String)} with the internal constant representing the file name of feed readers.
     *
     * @return Properties set as loaded.
     * @throws IllegalStateException if the file does not exist or in case of error encountered while attempting
     *                               to load the properties from a resource.
     */
    protected Properties loadProperties() {
        // Each call reads the file anew, since the parent's getUserAgents calls this every time it
        // runs.
        return loadProperties(FEED_READER_AGENTS_FILE);
    }
}
