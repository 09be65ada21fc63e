package eu.zalsatro.digit.ecas.client.validation;

import java.util.List;

/**
 * A "getGroups" interface that accepts a <pre>DetailAuthenticationSuccess</pre> to be used for group
 * assignment.
 */
public interface UserDetailsExtraGroupHandlerIntf extends ExtraGroupHandlerIntf
{
    /**
     * Gets the groups for a user passing user details bundled in a authenticationSuccess object.
     *
     * @param detailedAuthenticationSuccess a bundle of user details
     * @return a list of groups assigned to the user
     * @throws ExtraGroupHandlingException if the groups could not be assigned
     */
    List getGroups(DetailedAuthenticationSuccess detailedAuthenticationSuccess)
            throws ExtraGroupHandlingException;
}
