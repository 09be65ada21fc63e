package eu.zalsatro.digit.ecas.client.http.robot;

import java.util.Collection;

/**
 * Common interface for User-Agent dictionnaries.
 * The return value of getUserAgents() method should be
 * safe across multiple thread calls.
 * 
 */
interface UserAgentDictionary {

	/**
	 * Return a collection of String represents User-Agents.
	 * @return Collection
	 */
    Collection getUserAgents();
}
