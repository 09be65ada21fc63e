package eu.zalsatro.digit.ecas.client.jaas;

import java.io.Serializable;

/**
 * A marker interface for the additional user details returned by ExtendedUser.
 * 
 */
public interface ExtendedUserDetails extends Serializable {
}
