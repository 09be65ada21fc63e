/*
 * Read-only wrapper around another EcasSubjectIntf. Every getter reads from the wrapped subject,
 * and every setter throws AccessControlException with the same message, leaving the wrapped
 * subject unchanged. The two array getters hand out fresh copies, so a caller who alters a
 * returned array cannot change the wrapped subject's groups. toString delegates to the wrapped
 * subject.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import java.security.AccessControlException;
import java.util.Date;

/**
 * Read-only view of an EcasSubject
 */
public final class EcasSubjectView implements EcasSubjectIntf
{

    //--------------------------------------------------------------------------
    //	@Fields
    //--------------------------------------------------------------------------

    private static final String READ_ONLY_MESSAGE = "EcasSubject is read-only";
    /**
     * Not null-checked; with a null subject every getter and toString throws NullPointerException.
     */
    private final EcasSubjectIntf ecasSubject;

    //--------------------------------------------------------------------------
    //	@Constructors
    //--------------------------------------------------------------------------

    /**
     * POJO constructor.
     *
     * @param ecasSubject The subject exposed read-only by this view.
     */
    public EcasSubjectView
    (
        final EcasSubjectIntf ecasSubject)
    {
        this.ecasSubject = ecasSubject;
    }

    //--------------------------------------------------------------------------
    //	@Methods
    //--------------------------------------------------------------------------

    public String[] getGroups()
    {
        final String[] groups = ecasSubject.getGroups();
        // A null array stays null rather than becoming an empty one, so callers can still tell no
        // groups from an empty group list.
        if (null == groups)
        {
            return null;
        }

        // The copy is shallow, which suffices because the elements are immutable Strings.
        final String[] defensiveCopy = new String[groups.length];
        System.arraycopy(groups, 0, defensiveCopy, 0, groups.length);

        return defensiveCopy;
    }

    public void setGroups
    (
        final String[] groups)
    {
        // Throws unconditionally, even for null, so the view can never be used to write.
        throw new AccessControlException(READ_ONLY_MESSAGE);
    }


    public String getUser()
    {
        return ecasSubject.getUser();
    }

    public void setUser
    (
        final String user)
    {
        throw new AccessControlException(READ_ONLY_MESSAGE);
    }


    public Date getLoginDate()
    {
        return ecasSubject.getLoginDate();
    }

    public void setLoginDate
    (
        final Date loginDate)
    {
        throw new AccessControlException(READ_ONLY_MESSAGE);
    }


    public String getStrength()
    {
        return ecasSubject.getStrength();
    }

    public void setStrength
    (
        final String strength)
    {
        throw new AccessControlException(READ_ONLY_MESSAGE);
    }


    public String getPgtIou()
    {
        return ecasSubject.getPgtIou();
    }

    public void setPgtIou
    (
        final String pgtiou)
    {
        throw new AccessControlException(READ_ONLY_MESSAGE);
    }


    public String[] getExtraGroups()
    {
        // Same null handling and copying as getGroups, applied to the extra groups.
        final String[] groups = ecasSubject.getExtraGroups();
        if (null == groups)
        {
            return null;
        }

        final String[] defensiveCopy = new String[groups.length];
        System.arraycopy(groups, 0, defensiveCopy, 0, groups.length);

        return defensiveCopy;
    }

    public void setExtraGroups
    (
        final String[] extraGroups)
    {
        throw new AccessControlException(READ_ONLY_MESSAGE);
    }


    public String toString()
    {
        return ecasSubject.toString();
    }
}
