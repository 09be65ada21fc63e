/*
 * Mutable holder for what a validated ticket asserted about a user: user name, groups, login
 * strength, login date, pgtIou and extra groups. Every field starts null and is set either all at
 * once by the full constructor or one at a time through setters. Arrays and the Date are stored
 * and returned by reference, so a change to one of them is seen by every holder of it. toString
 * builds a multi-line description.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.util.Line;

import java.util.Date;

/**
 * Package-private, so outside code can only use it as an EcasSubjectIntf.
 */
final class EcasSubject implements EcasSubjectIntf
{

    ///////////////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////////////

    private String user = null;
    private String[] groups = null;
    private String strength = null;
    private Date loginDate = null;
    private String pgtIou = null;
    private String[] extraGroups = null;


    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    EcasSubject()
    {

    }

    /**
     * Parameter order differs from the assignment order below, but each value goes to its
     * same-named field; no argument is checked, so any may be null.
     */
    EcasSubject
    (
        final String user,
        final String[] groups,
        final String strength,
        final Date loginDate,
        final String pgtIou,
        final String[] extraGroups)

    {
        this.groups = groups;
        this.user = user;
        this.strength = strength;
        this.loginDate = loginDate;
        this.pgtIou = pgtIou;
        this.extraGroups = extraGroups;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////


    public String[] getGroups()
    {
        return groups;
    }


    public void setGroups
    (
        final String[] groups)
    {
        this.groups = groups;
    }


    public String getUser()
    {
        return user;
    }


    public void setUser
    (
        final String user)
    {
        this.user = user;
    }


    public Date getLoginDate()
    {
        return loginDate;
    }


    public void setLoginDate
    (
        final Date loginDate)
    {
        this.loginDate = loginDate;
    }


    public String getStrength()
    {
        return strength;
    }


    public void setStrength
    (
        final String strength)
    {
        this.strength = strength;
    }


    public String getPgtIou()
    {
        return pgtIou;
    }


    public void setPgtIou
    (
        final String pgtIou)
    {
        this.pgtIou = pgtIou;
    }

    public String[] getExtraGroups()
    {
        return extraGroups;
    }


    public void setExtraGroups
    (
        final String[] extraGroups)
    {
        this.extraGroups = extraGroups;
    }


    public String toString()
    {
        final StringBuffer sbuff = new StringBuffer();

        sbuff.append(super.toString()).append(" :").append(Line.EOL);
        sbuff.append("\t-user: ").append(this.user).append(Line.EOL);
        sbuff.append("\t-loginDate: ").append(this.loginDate).append(Line.EOL);
        sbuff.append("\t-strength: ").append(this.strength).append(Line.EOL);

        //
        // Groups.
        //
        if (null != this.groups
            && this.groups.length > 0)
        {
            // Groups are numbered from 1, so {"A","B"} gives "-group (1): A" and "-group (2): B"
            // on separate lines; a null or empty array gives a single "-groups: none" line
            // instead.
            for (int i = 0; i < this.groups.length; i++)
            {
                sbuff.append("\t-group (").append(i + 1).append("): ").append(this.groups[i]).append(Line.EOL);
            }
        }
        else
        {
            sbuff.append("\t-groups: none").append(Line.EOL);
        }

        //
        // Extra groups.
        //
        if (null != this.extraGroups
            && this.extraGroups.length > 0)
        {
            // Extra groups follow the same numbering and the same "none" rule as groups.
            for (int i = 0; i < this.extraGroups.length; i++)
            {
                sbuff.append("\t-extraGroups (").append(i + 1).append("): ").append(this.extraGroups[i]).append(Line.EOL);
            }
        }
        else
        {
            sbuff.append("\t-extraGroups: none").append(Line.EOL);
        }

        return sbuff.toString();
    }

}
