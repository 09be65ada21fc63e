/*
 * Declares the single mapping step that turns a UserDetailsAccessible into an ExtendedUserDetails.
 * An implementation either returns the mapped object or throws TypeMappingException when it
 * cannot; EcasValidationConfig carries one instance as a setting.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.ExtendedUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.UserDetailsAccessible;

public interface ExtendedUserDetailsTypeMapper {

    /**
     * Maps a UserDetailsAccessible to an instance of type ExtendedUserDetails.
     *
     * @param userDetailsAccessible a UserDetailsAccessible that should provide the ExtendedUserDetails object when
     *                              this method is invoked by the implementing class.
     * @return an ExtendedUserDetails instance if the mapping succeeded
     * @throws TypeMappingException thrown if this mapping methods cannot accomplish the mapping
     */
    public ExtendedUserDetails map(UserDetailsAccessible userDetailsAccessible)
            throws TypeMappingException;
}
