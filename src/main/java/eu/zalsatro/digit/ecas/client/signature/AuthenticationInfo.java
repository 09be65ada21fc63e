package eu.zalsatro.digit.ecas.client.signature;

import java.util.List;

/**
 * Represents information relating to an authentication.
 */
public interface AuthenticationInfo extends UserInfo {
    /**
     * The list of groups to which the user belongs.
     *
     * @return the list of groups.
     */
    List getGroups();

    /**
     * Gets the current list of proxies associated with the user.
     *
     * @return the list of proxies.
     */
    List getProxies();
}
