package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;

import java.util.Map;

/**
 * Interface used to store informations about an authenticated user.
 *
 */
public interface UserDetailsAccessible {
  /**
   * Returns the Assurance Level of the Principal.
   *
   * @return the Assurance Level of the Principal.
   */
  AssuranceLevel getAssuranceLevel();

  /**
   * Returns the Department Number of the Principal.
   *
   * @return the Department Number of the Principal.
   */
  String getDepartmentNumber();

  /**
   * Returns the Device Name of the Principal.
   *
   * @return the Device Name of the Principal.
   */
  String getDeviceName();

  /**
   * Returns the Mobile Device of the Principal.
   *
   * @return mobile device used.
   */
  MobileDevice getMobileDevice();

  /**
   * Returns the Domain of the Principal.
   *
   * @return the Domain of the Principal.
   */
  String getDomain();

  /**
   * Returns the Domain Username of the Principal.
   *
   * @return the Domain Username of the Principal.
   */
  String getDomainUsername();

  /**
   * Returns the Email of the Principal.
   *
   * @return the Email of the Principal.
   */
  String getEmail();

  /**
   * Returns the Employee Number of the Principal.
   *
   * @return the Employee Number of the Principal.
   */
  String getEmployeeNumber();

  /**
   * Returns the Employee Type of the Principal.
   *
   * @return the Employee Type of the Principal.
   */
  String getEmployeeType();

  /**
   * Returns the First name of the Principal.
   *
   * @return the First name of the Principal.
   */
  String getFirstName();

  /**
   * Returns Last name of the Principal.
   *
   * @return the Last name of the Principal.
   */
  String getLastName();

  /**
   * Returns the Locale of the Principal.
   *
   * @return the Locale of the Principal.
   */
  String getLocale();

  /**
   * Returns the Mobile Phone Number of the Principal.
   *
   * @return the Mobile Phone Number of the Principal.
   */
  String getMobilePhoneNumber();

  /**
   * Returns the Organization ID of the Principal.
   *
   * @return the Organization ID of the Principal.
   */
  String getOrgId();

  /**
   * Returns the Registration Level Versions of the Principal.
   *
   * @return the Registration Level Versions of the Principal.
   */
  Map getRegistrationLevelVersions();

  /**
   * Returns the Stork ID of the Principal.
   *
   * @return the Stork ID of the Principal.
   */
  String getStorkId();

  /**
   * Returns the Telephone Number of the Principal.
   *
   * @return the Telephone Number of the Principal.
   */
  String getTelephoneNumber();

  /**
   * Returns the Teleworking Priority of the Principal.
   *
   * @return the Teleworking Priority of the Principal.
   */
  Boolean getTeleworkingPriority();

  /**
   * Returns the Time Zone of the Principal.
   *
   * @return the Time Zone of the Principal.
   */
  String getTimeZone();

  /**
   * Returns the Token CRAM ID of the Principal.
   *
   * @return the Token CRAM ID of the Principal.
   */
  String getTokenCramId();

  /**
   * Returns the Token ID of the Principal.
   *
   * @return the Token ID of the Principal.
   */
  String getTokenId();

  /**
   * Returns the UID of the Principal.
   *
   * @return the UID of the Principal.
   */
  String getUid();

  /**
   * Returns the Unversioned UID of the Principal.
   *
   * @return the Unversioned UID of the Principal.
   */
  String getUnversionedUid();

  /**
   * Returns the User Manager of the Principal.
   *
   * @return the User Manager of the Principal.
   */
  String getUserManager();

  /**
   * Returns the Extended Attributes of the Principal.
   *
   * @return the Extended Attributes of the Principal.
   */
  Map getExtendedAttributes();
}
