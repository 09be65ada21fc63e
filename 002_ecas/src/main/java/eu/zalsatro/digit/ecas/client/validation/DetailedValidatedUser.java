/*
 * Combines a validated user with user-details access and the extended user view, and declares no
 * members of its own.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.ExtendedUser;
import eu.zalsatro.digit.ecas.client.jaas.UserDetailsAccessible;

public interface DetailedValidatedUser extends ValidatedUser, UserDetailsAccessible, ExtendedUser {

}
