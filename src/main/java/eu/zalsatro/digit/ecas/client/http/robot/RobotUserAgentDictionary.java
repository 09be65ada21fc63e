/*
 * Supplies robot user agents by handing the properties resource name below to the inherited
 * loadProperties(String).
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import java.util.Properties;

/**
 * Dictionary containing all known robot User-Agents.
 * 
 */
final class RobotUserAgentDictionary extends AbstractUserAgentDictionary {
    
    
	private static final String ROBOT_USER_AGENTS_FILE = "robot-user-agents.properties";
    
    /**
     * {@inheritDoc}
     */
    protected Properties loadProperties() {
        return loadProperties(ROBOT_USER_AGENTS_FILE);
    }
    
}
