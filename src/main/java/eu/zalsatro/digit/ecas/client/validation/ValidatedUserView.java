/*
 * Wraps a DetailedValidatedUser and exposes it through the same interface, forwarding every call
 * to the wrapped instance. The two group lists are handed out as unmodifiable views, so callers
 * cannot add or remove entries through this wrapper. Every other getter returns whatever the
 * wrapped user returns. The class is final and package-private, so only code in this package can
 * create it and nothing can subclass it.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.ExtendedUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * {@link DetailedValidatedUser} immutable decorator.
 */
final class ValidatedUserView implements DetailedValidatedUser {

    /**
     * The wrapped user is set once in the constructor and read by every method, so each call
     * reflects that object's current state.
     */
    private final DetailedValidatedUser validatedUser;

    /**
     * No null check is made here; a null argument is stored, and every later call then fails with
     * a NullPointerException.
     */
    ValidatedUserView(final DetailedValidatedUser validatedUser) {
        this.validatedUser = validatedUser;
    }

    @Override
    public List getGroups() {
        // A null list stays null, because Collections.unmodifiableList would throw a
        // NullPointerException if given null. A non-null list gets a new read-only view on each
        // call: writes through it throw UnsupportedOperationException, while later changes to the
        // underlying list still show through.
        final List groups = validatedUser.getGroups();
        return null == groups ? null : Collections.unmodifiableList(groups);
    }

    @Override
    public String getUser() {
        return validatedUser.getUser();
    }

    @Override
    public Date getLoginDate() {
        return validatedUser.getLoginDate();
    }

    @Override
    public String getStrength() {
        return validatedUser.getStrength();
    }

    /**
     * Unlike getGroups, this list is returned unwrapped, exactly as the wrapped user supplies it.
     */
    @Override
    public List getStrengths() {
        return validatedUser.getStrengths();
    }

    @Override
    public String getPgtIou() {
        return validatedUser.getPgtIou();
    }

    @Override
    public String getPgtId() {
        return validatedUser.getPgtId();
    }

    @Override
    public List getExtraGroups() {
        // Uses the same null-preserving wrapping as getGroups, so null stays null and any other
        // list becomes a read-only view.
        final List extraGroups = validatedUser.getExtraGroups();
        return null == extraGroups ? null : Collections.unmodifiableList(extraGroups);
    }

    /**
     * Only toString is forwarded; equals and hashCode are inherited from Object, so a view is
     * equal only to itself.
     */
    @Override
    public String toString() {
        return validatedUser.toString();
    }

    @Override
    public String getDepartmentNumber() {
        return validatedUser.getDepartmentNumber();
    }

    @Override
    public String getEmail() {
        return validatedUser.getEmail();
    }

    @Override
    public String getEmployeeNumber() {
        return validatedUser.getEmployeeNumber();
    }

    @Override
    public String getEmployeeType() {
        return validatedUser.getEmployeeType();
    }

    @Override
    public String getFirstName() {
        return validatedUser.getFirstName();
    }

    @Override
    public String getLastName() {
        return validatedUser.getLastName();
    }

    @Override
    public String getDomain() {
        return validatedUser.getDomain();
    }

    @Override
    public String getDomainUsername() {
        return validatedUser.getDomainUsername();
    }

    @Override
    public String getTelephoneNumber() {
        return validatedUser.getTelephoneNumber();
    }

    /**
     * The result is a boxed Boolean, so it can be null as well as true or false, depending on the
     * wrapped user.
     */
    @Override
    public Boolean getTeleworkingPriority() {
        return validatedUser.getTeleworkingPriority();
    }

    @Override
    public String getUserManager() {
        return validatedUser.getUserManager();
    }

    @Override
    public String getTimeZone() {
        return validatedUser.getTimeZone();
    }

    @Override
    public String getLocale() {
        return validatedUser.getLocale();
    }

    @Override
    public TicketType getTicketType() {
        return validatedUser.getTicketType();
    }

    @Override
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return validatedUser.getProxyGrantingProtocol();
    }

    @Override
    public AssuranceLevel getAssuranceLevel() {
        return validatedUser.getAssuranceLevel();
    }

    @Override
    public String getMobilePhoneNumber() {
        return validatedUser.getMobilePhoneNumber();
    }

    @Override
    public String getOrgId() {
        return validatedUser.getOrgId();
    }

    @Override
    public String getStorkId() {
        return validatedUser.getStorkId();
    }

    @Override
    public String getTokenCramId() {
        return validatedUser.getTokenCramId();
    }

    @Override
    public String getTokenId() {
        return validatedUser.getTokenId();
    }

    /**
     * Maps are passed through without wrapping, as are the Date, MobileDevice and
     * ExtendedUserDetails results.
     */
    @Override
    public Map getRegistrationLevelVersions() {
        return validatedUser.getRegistrationLevelVersions();
    }

    @Override
    public String getDeviceName() {
        return validatedUser.getDeviceName();
    }

    @Override
    public MobileDevice getMobileDevice() {
        return validatedUser.getMobileDevice();
    }

    @Override
    public Map getExtendedAttributes() {
        return validatedUser.getExtendedAttributes();
    }

    @Override
    public ExtendedUserDetails getExtendedUserDetails() {
        return validatedUser.getExtendedUserDetails();
    }

    @Override
    public String getUid() {
        return validatedUser.getUid();
    }

    @Override
    public String getUnversionedUid() {
        return validatedUser.getUnversionedUid();
    }

    @Override
    public List getProxies() {
        // The proxies list is returned unwrapped, like getStrengths.
        return validatedUser.getProxies();
    }

    @Override
    public boolean isFromSingleSignOn() {
        return validatedUser.isFromSingleSignOn();
    }
}
