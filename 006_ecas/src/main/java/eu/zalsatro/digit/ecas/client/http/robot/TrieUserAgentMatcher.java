/*
 * Builds a trie once, in the constructor, from every user-agent string the dictionary returns,
 * each trimmed and lowercased first. Each findFirstMatch call is then one lookup in that trie,
 * returning whatever the trie reports as the first match for the given User-Agent.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import eu.zalsatro.digit.ecas.util.commons.collections.Trie;
import eu.zalsatro.digit.ecas.util.commons.collections.TrieBuilder;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * User-Agent matcher that uses a Trie search algorithm.
 * 
 */
final class TrieUserAgentMatcher extends AbstractUserAgentMatcher implements Serializable {
    
	private static final long serialVersionUID = 5769552045370323234L;
    private final Trie robotUserAgentTrie;
    
    TrieUserAgentMatcher(final UserAgentDictionary userAgentDictionary) throws IllegalArgumentException {
        super(userAgentDictionary);
        final Collection userAgents = userAgentDictionary.getUserAgents();
        final TrieBuilder trieBuilder = new TrieBuilder(false);
		for(final Iterator i = userAgents.iterator(); i.hasNext();) {
			final String userAgentStr = (String)i.next();
			// Trimming and lowercasing each entry here lets it line up with the lowercased
			// User-Agent that findFirstMatch receives.
			trieBuilder.add(userAgentStr.trim().toLowerCase());
        }
        robotUserAgentTrie = trieBuilder.build();
    }
    
    protected String findFirstMatch(final String lowerCaseUserAgent) {
        return robotUserAgentTrie.findFirstMatch(lowerCaseUserAgent);
    }
}
