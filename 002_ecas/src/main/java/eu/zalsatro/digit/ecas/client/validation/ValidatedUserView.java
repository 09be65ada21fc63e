/*
 * Wraps another DetailedValidatedUser and answers each getter shown here by calling the wrapped
 * user at call time, so the view keeps no state beyond that one reference. getGroups() and
 * getExtraGroups() wrap a non-null list in Collections.unmodifiableList, so callers cannot change
 * those lists through the view. Every other value, including the strength and proxy lists and the
 * registration map, is passed back exactly as the wrapped user returns it.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ValidatedUserView is a read-only view onto an underlying ValidatedUser
 *
 */
final class ValidatedUserView implements DetailedValidatedUser {

    /**
     * The wrapped user that every getter reads. Nothing is cached, so any later change in the
     * wrapped user's values shows through this view.
     */
    private final DetailedValidatedUser validatedUser;

    /**
     * The reference is stored without a null check. Passing null makes each getter throw
     * NullPointerException on its first call.
     */
    ValidatedUserView(final DetailedValidatedUser validatedUser) {
        this.validatedUser = validatedUser;
    }

    @Override
    public List getGroups() {
        // A new unmodifiable wrapper is made on each call. A null list is returned as null rather
        // than wrapped, because Collections.unmodifiableList throws NullPointerException on null.
        // Writes made later to the underlying list still show through the wrapper.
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

    @Override
    public List getStrengths() {
        // Unlike groups, the strengths list is returned without a wrapper.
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
        final List extraGroups = validatedUser.getExtraGroups();
        // Same null handling and per-call wrapping as getGroups().
        return null == extraGroups ? null : Collections.unmodifiableList(extraGroups);
    }

    @Override
    public String toString() {
        // The text is identical to the wrapped user's, so the view cannot be told apart from it
        // when printed.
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
    public String getTokenId() {
        return validatedUser.getTokenId();
    }

    @Override
    public Map getRegistrationLevelVersions() {
        return validatedUser.getRegistrationLevelVersions();
    }

    @Override
    public String getDeviceName() {
        return validatedUser.getDeviceName();
    }

    @Override
    public String getUid() {
        // Uses the wrapped user's getUid(), which need not equal getUser().
        return validatedUser.getUid();
    }

    @Override
    public String getUnversionedUid() {
        return validatedUser.getUnversionedUid();
    }

    @Override
    public List getProxies() {
        // Returned without a wrapper, as the wrapped user gives it.
        return validatedUser.getProxies();
    }
}
