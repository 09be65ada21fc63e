package eu.zalsatro.digit.ecas.client.jaas;

import java.util.Date;

/**
 * Interface detailing the main contract for all implementations
 */
public interface EcasSubjectIntf
{

    /**
     * Get the groups that this user has for permissions
     * at the resource to which they are authenticating. This is the actual
     * value returned by ECAS in its ticket's extra attributes.
     *
     * @return The list of groups
     */
    public String[] getGroups();

    /**
     * Set the groups that this user has for
     * permissions at the resource to which they are authenticating. This is
     * the actual value returned by ECAS in its ticket's extra attributes.
     *
     * @param groups The list of groups provided by ECAS
     */
    public void setGroups
    (
        String[] groups);

    /**
     * Get the unique identifier (username) that ECAS has asserted in its ticket.
     *
     * @return the user name provided by ECAS
     */
    public String getUser();

    /**
     * Set the unique identifier (username) that ECAS has asserted in its ticket.
     * This is the actual user name returned in the ticket.
     *
     * @param user the user ID asserted by ECAS
     */
    public void setUser
    (
        String user);

    /**
     * Get the time and date when the  ECAS ticket was responded as valid by
     * ECAS.
     *
     * @return the time and date the ECAS ticket was found valid
     */
    public Date getLoginDate();

    /**
     * Set the time and date when the user logged in to ECAS. Even if
     * the ticket was found to be valid, this may, in some implementations of
     * the client, not be set if that value has not been returned by ECAS
     * in the ticket.
     *
     * @param logDate the time and date sent by ECAS
     */
    public void setLoginDate
    (
        Date logDate);

    /**
     * Get the login strength as asserted in the validated ECAS ticket. This allows distinguishing
     * between strong and weak logins.  If the ticket was not generated from a strong login then this
     * value will be <code>null</code>. If it does reflect a strong login then the strength value will
     * be returned.
     *
     * @return the login strength of the ECAS ticket
     */
    public String getStrength();

    /**
     * Set the login strength found in the validated ECAS ticket. This allows distinguishing
     * between strong and weak logins. If the ticket was not generated from a strong login then this
     * value will be <code>null</code>. If it does reflect a strong login then the strength value will
     * be returned.
     */
    public void setStrength
    (
        String strength);

    /**
     * Get the PGT IOU from the validated ECAS ticket.  If the ticket was not
     * requested for proxying, then this will be null, otherwise it will be a
     * key string for use as a reference in later proxy validations.
     */
    public String getPgtIou();

    /**
     * Sets the PGT IOU from the validated ECAS ticket.  If the ticket was not
     * requested for proxying, then this will be null, otherwise it will be a
     * key string for use as a reference in later proxy validations.
     */
    public void setPgtIou
    (
        String pgtiou);

    /**
     * Get the extraGroups that this user has for permissions
     * at the resource to which they are authenticating. This is the actual
     * value returned by ECAS in its ticket's extra attributes.
     *
     * @return The list of extraGroups
     */
    public String[] getExtraGroups();

    /**
     * Set the extraGroups that this user has for
     * permissions at the resource to which they are authenticating. This is
     * the actual value returned by ECAS in its ticket's extra attributes.
     *
     * @param extraGroups The list of groups provided by ECAS
     */
    public void setExtraGroups
    (
        String[] extraGroups);

}
