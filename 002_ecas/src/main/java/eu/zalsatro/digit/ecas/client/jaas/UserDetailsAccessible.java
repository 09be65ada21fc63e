package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;

import java.util.Map;

/**
 * Read-only view of the directory attributes of an authenticated user; it declares getters only.
 * The authenticated-user classes here answer getUid with the user's name, while getUnversionedUid
 * comes from the stored details, so callers should not treat the two as interchangeable.
 */
public interface UserDetailsAccessible {
	/**
     * <p>Returns the department number of the authenticated user.</p>
     *
     * @return  The department number of the authenticated user.
     */
    String getDepartmentNumber();

    /**
     * <p>Returns the email address of the authenticated user.</p>
     *
     * @return  The email address of the authenticated user.
     */
    String getEmail();

    /**
     * <p>Returns the employee number of authenticated user.</p>
     *
     * @return  The employee number of authenticated user.
     */
    String getEmployeeNumber();

    /**
     * <p>Returns the employee type of authenticated user.</p>
     *
     * @return  The employee type of authenticated user.
     */
    String getEmployeeType();

    /**
     * <p>Returns the first name of authenticated user.</p>
     *
     * @return  The first name of authenticated user.
     */
    String getFirstName();

    /**
     * <p>Returns the last name of authenticated user.</p>
     *
     * @return  The last name of authenticated user.
     */
    String getLastName();
    
	/**
     * <p>Returns the domain of the authenticated user.</p>
     *
     * @return  The domain of the authenticated user.
     */
    String getDomain();

    /**
     * <p>Returns the domain user name of the authenticated user.</p>
     *
     * @return  The domain user name of the authenticated user.
     */
    String getDomainUsername();
    /**
     * <p>Returns the telephone number of the authenticated user.</p>
     *
     * @return  The telephone number of the authenticated user.
     */
    String getTelephoneNumber();

    /**
     * <p>Returns the user manager of authenticated user.</p>
     *
     * @return  The user manager of authenticated user.
     */
    String getUserManager();

    /**
     * <p>Returns the time zone of authenticated user.</p>
     *
     * @return  The time zone of authenticated user.
     */
    String getTimeZone();

    /**
     * <p>Returns the locale of authenticated user.</p>
     *
     * @return  The locale of authenticated user.
     */
    String getLocale();

  
    /**
     * <p>Returns the assurance level of authenticated user.</p>
     *
     * @return  The assurance level of authenticated user.
     */
    AssuranceLevel getAssuranceLevel();

    /**
     * <p>Returns the mobile phone number of the authenticated user.</p>
     *
     * @return  The mobile phone number of the authenticated user.
     */
    String getMobilePhoneNumber();

    /**
     * <p>Returns the Organizational Id of the authenticated user.</p>
     *
     * @return  The Organizational Id of the authenticated user.
     */
    String getOrgId();

    /**
     * <p>Returns the Stork Id of the authenticated user.</p>
     *
     * @return  The Stork Id of the authenticated user.
     */
    String getStorkId();

    /**
     * <p>Returns the Token Id of the authenticated user.</p>
     *
     * @return  The Token Id of the authenticated user.
     */
    String getTokenId();

    /**
     * <p>Returns the Registration Level Versions of the authenticated user.</p>
     *
     * @return  The Registration Level Versions of the authenticated user.
     */
    Map getRegistrationLevelVersions();

    /**
     * <p>Returns the Device Name of the authenticated user.</p>
     *
     * @return  The Device Name of the authenticated user.
     */
    String getDeviceName();

    /**
     * <p>Returns the Uid of the authenticated user.</p>
     *
     * @return  The Uid of the authenticated user.
     */
    String getUid();

    /**
     * <p>Returns the unversioned Uid of the authenticated user.</p>
     *
     * @return  The unversioned Uid of the authenticated user.
     */
    String getUnversionedUid();

}
