/*
 * Extends the validation configuration with the user-details request flag, the login-date
 * validator, single sign-out and the extended user-details type mapper.
 */
package eu.zalsatro.digit.ecas.client.validation;

public interface DetailedValidationConfigIntf extends EcasValidationConfigIntf {

    public boolean isRequestingUserDetails();

    public LoginDateValidatorIntf getLoginDateValidator();

    public boolean isSingleSignOutEnabled();

  public abstract ExtendedUserDetailsTypeMapper getExtendedUserDetailsTypeMapper();

}
