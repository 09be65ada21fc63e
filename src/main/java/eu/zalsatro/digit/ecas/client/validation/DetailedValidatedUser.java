/*
 * Combines a validated user with user-details access and the extended user view, and tells
 * whether the user came from a Single Sign-On.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.ExtendedUser;
import eu.zalsatro.digit.ecas.client.jaas.UserDetailsAccessible;

public interface DetailedValidatedUser extends ValidatedUser, UserDetailsAccessible, ExtendedUser {

    boolean isFromSingleSignOn();
}
