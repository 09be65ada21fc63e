/*
 * Joins the authentication-success data with access to user details and adds no members.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.UserDetailsAccessible;

public interface DetailedAuthenticationSuccess extends AuthenticationSuccess, UserDetailsAccessible {

}
