package eu.zalsatro.digit.ecas.client.jaas;

import java.security.Principal;

/**
 * The user is the caller within the ECAS domain.
 */
public interface User extends Principal {

}
