/*
 * Matches user agents against a Trie built once from the dictionary's entries at construction;
 * afterwards the parent's isRobotUserAgent lower-cases each input and this class answers with the
 * trie's first match. The dictionary is read only in the constructor and not kept.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import eu.zalsatro.digit.ecas.util.commons.collections.Trie;
import eu.zalsatro.digit.ecas.util.commons.collections.TrieBuilder;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * A user agent matcher which uses an instance of {@link Trie} to find matches.
 * The implementation is partial because it depends on its parent instance of {@link AbstractUserAgentMatcher}.
 *
 * @see AbstractUserAgentMatcher
 */
final class TrieUserAgentMatcher extends AbstractUserAgentMatcher implements Serializable {
    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = 5769552045370323234L;

    /**
     * Trie which is used by this object to get user agent matcher values.
     */
    private final Trie robotUserAgentTrie;

    /**
     * Constructor.
     *
     * @param robotUserAgentDictionary user agent strings. May not be null.
     * @throws IllegalArgumentException if the dictionary is null
     */
    TrieUserAgentMatcher(final UserAgentDictionary robotUserAgentDictionary) throws IllegalArgumentException {
        // The parent rejects a null dictionary before getUserAgents below could fail on it.
        super(robotUserAgentDictionary);

        final Collection robotUserAgents = robotUserAgentDictionary.getUserAgents();

        final TrieBuilder trieBuilder = new TrieBuilder(false);
        for (final Iterator i = robotUserAgents.iterator(); i.hasNext();) {
            final String userAgent = (String) i.next();
            // Entries are trimmed and lower-cased again because the dictionary passed in may hold
            // them in any form, and inputs arrive lower-cased, so both sides compare in lower
            // case.
            trieBuilder.add(userAgent.trim().toLowerCase(Locale.ENGLISH));
        }

        robotUserAgentTrie = trieBuilder.build();
    }

    /**
     * {@inheritDoc}
     */
    protected String findFirstMatch(final String userAgent) {
        return robotUserAgentTrie.findFirstMatch(userAgent);
    }
}
