/*
 * Declares a check on a user's login date that returns a boolean or throws
 * InvalidLoginDateException.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;

import java.util.Date;

public interface LoginDateValidatorIntf {

    public boolean validate(final Date loginDate)
            throws InvalidLoginDateException;
}
