/*
 * Merges the user agents of several dictionaries into one read-only list, taken once at
 * construction; later changes in the source dictionaries are not seen.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * User agent dictionary provides a list of known user agent values of robots and RSS feed readers.
 * The data is gathered at initialization from the dictionaries passed via the constructor.
 *
 * @see UserAgentDictionary
 */
final class DefaultUserAgentDictionary implements UserAgentDictionary {
    /**
     * List of raw read values inserted into the dictionary.
     */
    private final List/*<String>*/ userAgents;

    /**
     * Constructor.
     *
     * @param userAgentDictionaries may not be null.
     */
    DefaultUserAgentDictionary(final Collection userAgentDictionaries) {
        final List/*<String>*/result = new ArrayList/*<String>*/();

        // Dictionaries are read in the collection's iteration order and their entries appended
        // with duplicates kept; a non-UserAgentDictionary element raises ClassCastException and a
        // null collection NullPointerException.
        for (final Iterator/*<UserAgentDictionary>*/i = userAgentDictionaries.iterator(); i.hasNext();) {
            final UserAgentDictionary userAgentDictionary = (UserAgentDictionary) i.next();
            final Collection/*<String>*/userAgents = userAgentDictionary.getUserAgents();
            result.addAll(userAgents);
        }

        // Wrapping makes the list returned by getUserAgents read-only, so callers cannot alter the
        // shared entries.
        userAgents = Collections.unmodifiableList(result);
    }

    /**
     * Gets a list of all user agents for robots.
     *
     * @return list of robot user agents.
     * @see eu.zalsatro.digit.ecas.client.http.robot.UserAgentDictionary#getUserAgents()
     */
    public Collection/*<String>*/getUserAgents() {
        return userAgents;
    }
}
