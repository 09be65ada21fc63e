/*
 * Presents one user's single-sign-on data and personal details as a single object by forwarding
 * each getter to one of two held parts. Authentication strengths, authentication time and the
 * single-sign-on flag come from the BaseSsoUser, and every other value comes from the
 * BaseUserDetails. Subclasses supply the two parts through a protected constructor, or share them
 * with another facade through the copy constructor. equals, hashCode and toStringBuffer are built
 * from the same two parts, and the name is the uid of the details part.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Base implementation of the <code>UserDetailsAccessible</code> and <code>SsoUser</code> interfaces.
 * </p>
 * <p>
 * This is a facade that delegates all method calls to a decorated <code>UserDetails</code> and a <code>SsoUser</code> instance.
 * </p>
 */
public abstract class BaseAuthenticatedUserFacade implements SsoUser, UserDetailsAccessible, Serializable {

    /**
     * Source of the strengths, the authentication time and the single-sign-on flag; it is stored
     * as passed in, with no null check.
     */
    private final BaseSsoUser ssoUser;

    /**
     * Source of every other getter, including the uid that getName also returns.
     */
    private final BaseUserDetails userDetails;


    /**
     * Constructor.
     *
     * @param baseUserDetails Base user details instance.
     * @param baseSsoUser     SSO user instance.
     */
    protected BaseAuthenticatedUserFacade(final BaseUserDetails baseUserDetails,
                                          final BaseSsoUser baseSsoUser) {
        super();
        // Neither part is checked for null here; a null part only shows up when a getter or
        // toStringBuffer forwards a call to it.
        this.ssoUser = baseSsoUser;
        this.userDetails = baseUserDetails;
    }


    /**
     * <p>Constructor for BaseAuthenticatedUserFacade.</p>
     *
     * @param baseAuthenticatedUserFacade a {@link eu.zalsatro.digit.ecas.client.jaas.BaseAuthenticatedUserFacade} object.
     */
    protected BaseAuthenticatedUserFacade(final BaseAuthenticatedUserFacade baseAuthenticatedUserFacade) {
        super();
        // The copy takes the same two part objects as the source facade rather than new ones, so
        // both facades report the same data.
        this.ssoUser = baseAuthenticatedUserFacade.ssoUser;
        this.userDetails = baseAuthenticatedUserFacade.userDetails;
    }


    /**
     * {@inheritDoc}
     */
    public AssuranceLevel getAssuranceLevel() {
        // Each getter below forwards to exactly one part and adds no logic of its own.
        return this.userDetails.getAssuranceLevel();
    }


    /**
     * {@inheritDoc}
     */
    public List getAuthenticationStrengths() {
        return this.ssoUser.getAuthenticationStrengths();
    }


    /**
     * {@inheritDoc}
     */
    public Date getAuthenticationTime() {
        return this.ssoUser.getAuthenticationTime();
    }


    /**
     * {@inheritDoc}
     */
    public String getDepartmentNumber() {
        return this.userDetails.getDepartmentNumber();
    }


    /**
     * {@inheritDoc}
     */
    public String getDeviceName() {
        return this.userDetails.getDeviceName();
    }


    /**
     * {@inheritDoc}
     */
    public MobileDevice getMobileDevice() {
        return this.userDetails.getMobileDevice();
    }


    /**
     * {@inheritDoc}
     */
    public String getDomain() {
        return this.userDetails.getDomain();
    }


    /**
     * {@inheritDoc}
     */
    public String getDomainUsername() {
        return this.userDetails.getDomainUsername();
    }


    /**
     * {@inheritDoc}
     */
    public String getEmail() {
        return this.userDetails.getEmail();
    }


    /**
     * {@inheritDoc}
     */
    public String getEmployeeNumber() {
        return this.userDetails.getEmployeeNumber();
    }


    /**
     * {@inheritDoc}
     */
    public String getEmployeeType() {
        return this.userDetails.getEmployeeType();
    }


    /**
     * {@inheritDoc}
     */
    public Map getExtendedAttributes() {
        return this.userDetails.getExtendedAttributes();
    }


    /**
     * {@inheritDoc}
     */
    public String getFirstName() {
        return this.userDetails.getFirstName();
    }


    /**
     * {@inheritDoc}
     */
    public String getLastName() {
        return this.userDetails.getLastName();
    }


    /**
     * {@inheritDoc}
     */
    public String getLocale() {
        return this.userDetails.getLocale();
    }


    /**
     * {@inheritDoc}
     */
    public String getMobilePhoneNumber() {
        return this.userDetails.getMobilePhoneNumber();
    }


    /**
     * {@inheritDoc}
     */
    public String getName() {
        // Name and uid are the same value here, so a subclass that overrides getUid also changes
        // getName.
        return getUid();
    }


    /**
     * {@inheritDoc}
     */
    public String getOrgId() {
        return this.userDetails.getOrgId();
    }


    /**
     * {@inheritDoc}
     */
    public Map getRegistrationLevelVersions() {
        return this.userDetails.getRegistrationLevelVersions();
    }


    /**
     * {@inheritDoc}
     */
    public BaseSsoUser getSsoUser() {
        // Returns the held part object itself, for callers that need the whole SSO part at once.
        return this.ssoUser;
    }


    /**
     * {@inheritDoc}
     */
    public String getStorkId() {
        return this.userDetails.getStorkId();
    }


    /**
     * {@inheritDoc}
     */
    public String getTelephoneNumber() {
        return this.userDetails.getTelephoneNumber();
    }


    /**
     * {@inheritDoc}
     */
    public Boolean getTeleworkingPriority() {
        return this.userDetails.getTeleworkingPriority();
    }


    /**
     * {@inheritDoc}
     */
    public String getTimeZone() {
        return this.userDetails.getTimeZone();
    }


    /**
     * {@inheritDoc}
     */
    public String getTokenCramId() {
        return this.userDetails.getTokenCramId();
    }


    /**
     * {@inheritDoc}
     */
    public String getTokenId() {
        return this.userDetails.getTokenId();
    }


    /**
     * {@inheritDoc}
     */
    public String getUid() {
        return this.userDetails.getUid();
    }


    /**
     * {@inheritDoc}
     */
    public String getUnversionedUid() {
        // The unversioned form is computed inside the details part; this class does not derive it
        // from getUid.
        return this.userDetails.getUnversionedUid();
    }


    /**
     * {@inheritDoc}
     */
    public BaseUserDetails getUserDetails() {
        return this.userDetails;
    }


    /**
     * {@inheritDoc}
     */
    public String getUserManager() {
        return this.userDetails.getUserManager();
    }


    /**
     * {@inheritDoc}
     */
    public boolean isFromSingleSignOn() {
        return this.ssoUser.isFromSingleSignOn();
    }


    /**
     * <p>equals.</p>
     *
     * @param o a {@link java.lang.Object} object.
     * @return a boolean.
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final BaseAuthenticatedUserFacade that = (BaseAuthenticatedUserFacade) o;
        // Each part is compared null-safely: two null parts match, while one null and one set part
        // do not.
        if ((this.ssoUser != null) ? !this.ssoUser.equals(that.ssoUser) : that.ssoUser != null) {
            return false;
        }
        if ((this.userDetails != null) ? !this.userDetails.equals(that.userDetails) : that.userDetails != null) {
            return false;
        }
        return true;
    }


    /**
     * <p>hashCode.</p>
     *
     * @return a int.
     */
    public int hashCode() {
        // Combines the same two parts as equals, in the same order, so equal facades hash alike,
        // and a null part counts as 0. For example, with an ssoUser hash of 2 and a userDetails
        // hash of 5, the result is 31 * 2 + 5 = 67.
        int result = this.ssoUser != null ? this.ssoUser.hashCode() : 0;
        result = 31 * result + (this.userDetails != null ? this.userDetails.hashCode() : 0);
        return result;
    }


    /**
     * <p>toStringBuffer.</p>
     *
     * @param buffer a {@link java.lang.StringBuffer} object.
     */
    public void toStringBuffer(final StringBuffer buffer) {
        // Appends the SSO part first and then the details part to the caller's buffer. Both parts
        // are called directly, so both must be set.
        this.ssoUser.toStringBuffer(buffer);
        this.userDetails.toStringBuffer(buffer);
    }
}
