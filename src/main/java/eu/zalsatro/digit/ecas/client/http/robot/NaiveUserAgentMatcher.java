/*
 * Copies the dictionary's user agents into an unmodifiable list at construction. Each lookup scans
 * that list in order and returns the first entry found anywhere inside the given User-Agent, or
 * null when none is.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.io.Serializable;
import java.util.List;

/**
 * User-Agent matcher that uses a straight lookup algorithm.
 * 
 */
final class NaiveUserAgentMatcher extends AbstractUserAgentMatcher implements Serializable {
    
    private final List userAgents;
    
    NaiveUserAgentMatcher(final UserAgentDictionary userAgentDictionary) throws IllegalArgumentException {
        super(userAgentDictionary);
        userAgents = Collections4.unmodifiableCopyAsList(userAgentDictionary.getUserAgents());
    }
    
    protected String findFirstMatch(final String lowerCaseUserAgent) {
        for (int i=0, n=userAgents.size(); i < n; i++) {
            final String userAgent = (String)userAgents.get(i);
            // Entries are tested exactly as stored, since unlike the trie matcher they are not
            // trimmed or lowercased.
            if(lowerCaseUserAgent.indexOf(userAgent) != -1) {
                return userAgent;
            }
        }
        return null;
    }
}
