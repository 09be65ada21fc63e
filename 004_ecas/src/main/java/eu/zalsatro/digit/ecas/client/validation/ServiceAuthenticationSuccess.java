/*
 * Holds the outcome of a successful ticket validation as an immutable value assembled by its
 * nested Builder. The builder keeps the user, ticket type and groups itself and forwards every
 * other setting to three part-builders, for proxy data, SSO data and user details. build()
 * validates first; the constructor then builds those parts, handing the user-details and SSO parts
 * to the BaseAuthenticatedUserFacade superclass and keeping the proxy part in a field. Accessors
 * read from these parts, several under a second name, and equals, hashCode and toString combine
 * the superclass state with the four fields declared here.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.BaseAuthenticatedUserFacade;
import eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseSsoUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ServiceAuthenticationSuccess extends BaseAuthenticatedUserFacade implements
        DetailedAuthenticationSuccess {

    /**
     * Setters return this for chaining and may be called in any order before build(); the three
     * part-builders are created once per Builder and are built only inside the outer constructor.
     */
    static class Builder {
        private String user;
        private TicketType ticketType;
        private List groups;

        private final BaseProxiedUser.Builder proxiedUser = new BaseProxiedUser.Builder();
        private final BaseSsoUser.Builder ssoUser = new BaseSsoUser.Builder();
        private final BaseUserDetails.Builder userDetails = new BaseUserDetails.Builder();

        Builder(final String user) {
            user(user);
        }

        /**
         * The user is stored twice, here and as the uid of the user details, which is what
         * validate() compares; since only this method sets the uid, calling it again keeps the two
         * in step.
         */
        Builder user(final String user) {
            this.user = user;
            userDetails.uid(user);
            return this;
        }

        Builder ticketType(final TicketType ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        Builder proxies(final List proxies) {
            proxiedUser.proxies(proxies);
            return this;
        }

        Builder proxyGrantingProtocol(final ProxyGrantingProtocol proxyGrantingProtocol) {
            proxiedUser.proxyGrantingProtocol(proxyGrantingProtocol);
            return this;
        }

        Builder pgtId(final String pgtId) {
            proxiedUser.pgtId(pgtId);
            return this;
        }

        Builder pgtIou(final String pgtIou) {
            proxiedUser.pgtIou(pgtIou);
            return this;
        }

        Builder authenticationStrengths(final Collection strengths) {
            ssoUser.authenticationStrengths(strengths);
            return this;
        }

        Builder authenticationTime(final long authenticationTimeMillis) {
            ssoUser.authenticationTime(authenticationTimeMillis);
            return this;
        }

        @SuppressWarnings("SameParameterValue")
        Builder authenticationTime(final Date authenticationTime) {
            ssoUser.authenticationTime(authenticationTime);
            return this;
        }

        Builder fromSingleSignOn(final boolean fromSingleSignOn) {
            ssoUser.fromSingleSignOn(fromSingleSignOn);
            return this;
        }

        Builder groups(final List groups) {
            this.groups = groups;
            return this;
        }

        /**
         * Alias of authenticationStrengths, just as loginDate below is an alias of
         * authenticationTime(long), matching the names of the getters getStrengths and
         * getLoginDate.
         */
        Builder strengths(final List strengths) {
            return authenticationStrengths(strengths);
        }

        Builder loginDate(final long loginDate) {
            return authenticationTime(loginDate);
        }

        Builder departmentNumber(final String departmentNumber) {
            userDetails.departmentNumber(departmentNumber);
            return this;
        }

        Builder deviceName(final String deviceName) {
            userDetails.deviceName(deviceName);
            return this;
        }

        Builder mobileDevice(final MobileDevice mobileDevice) {
            userDetails.mobileDevice(mobileDevice);
            return this;
        }

        Builder email(final String email) {
            userDetails.email(email);
            return this;
        }

        Builder employeeNumber(final String employeeNumber) {
            userDetails.employeeNumber(employeeNumber);
            return this;
        }

        Builder employeeType(final String employeeType) {
            userDetails.employeeType(employeeType);
            return this;
        }

        Builder firstName(final String firstName) {
            userDetails.firstName(firstName);
            return this;
        }

        Builder lastName(final String lastName) {
            userDetails.lastName(lastName);
            return this;
        }

        Builder domain(final String domain) {
            userDetails.domain(domain);
            return this;
        }

        Builder domainUsername(final String domainUsername) {
            userDetails.domainUsername(domainUsername);
            return this;
        }

        Builder telephoneNumber(final String telephoneNumber) {
            userDetails.telephoneNumber(telephoneNumber);
            return this;
        }

        Builder teleworkingPriority(final Boolean teleworkingPriority) {
            userDetails.teleworkingPriority(teleworkingPriority);
            return this;
        }

        Builder userManager(final String userManager) {
            userDetails.userManager(userManager);
            return this;
        }

        Builder timeZone(final String timeZone) {
            userDetails.timeZone(timeZone);
            return this;
        }

        Builder locale(final String locale) {
            userDetails.locale(locale);
            return this;
        }

        Builder assuranceLevel(final AssuranceLevel assuranceLevel) {
            userDetails.assuranceLevel(assuranceLevel);
            return this;
        }

        Builder mobilePhoneNumber(final String mobilePhoneNumber) {
            userDetails.mobilePhoneNumber(mobilePhoneNumber);
            return this;
        }

        Builder orgId(final String orgId) {
            userDetails.orgId(orgId);
            return this;
        }

        Builder storkId(final String storkId) {
            userDetails.storkId(storkId);
            return this;
        }

        Builder tokenCramId(final String tokenCramId) {
            userDetails.tokenCramId(tokenCramId);
            return this;
        }

        Builder tokenId(final String tokenId) {
            userDetails.tokenId(tokenId);
            return this;
        }

        Builder registrationLevelVersions(final Map registrationLevelVersions) {
            userDetails.registrationLevelVersions(registrationLevelVersions);
            return this;
        }

        Builder extendedAttributes(final Map extendedAttributes) {
            userDetails.extendedAttributes(extendedAttributes);
            return this;
        }

        /**
         * A subclass that overrides build() must also call validate() first, as
         * ProxyAuthenticationSuccess.Builder does.
         */
        public ServiceAuthenticationSuccess build() {
            validate();
            return new ServiceAuthenticationSuccess(this);
        }

        /**
         * Throws IllegalArgumentException for a null user or when user and uid differ, before any
         * part is built; on success groups is replaced by what Collections4.unmodifiableCopyAsList
         * returns, and that is the list the constructor stores.
         */
        protected void validate() throws IllegalArgumentException {
            if (null == user) {
                throw new IllegalArgumentException("user cannot be null");
            }
            if (!user.equals(userDetails.getUid())) {
                throw new IllegalArgumentException("User and uid must be equal");
            }
            groups = Collections4.unmodifiableCopyAsList(groups);
        }

    }

    private final String user;
    private final TicketType ticketType;
    private final List groups;
    private final BaseProxiedUser proxiedUser;

    /**
     * Builds the user-details and SSO parts for the superclass, then the proxy part, from the
     * builder's state at this moment; no validation happens here, only in build().
     */
    ServiceAuthenticationSuccess(final Builder builder) {
        super(builder.userDetails.build(), builder.ssoUser.build());

        this.user = builder.user;
        this.ticketType = builder.ticketType;
        this.groups = builder.groups;
        this.proxiedUser = builder.proxiedUser.build();
    }

    public boolean isSuccessful() {
        return true;
    }

    public String getUser() {
        return this.user;
    }

    public TicketType getTicketType() {
        return this.ticketType;
    }

    public List getProxies() {
        return this.proxiedUser.getProxies();
    }

    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return proxiedUser.getProxyGrantingProtocol();
    }

    public String getPgtIou() {
        return proxiedUser.getPgtIou();
    }

    public String getPgtId() {
        return proxiedUser.getPgtId();
    }

    public List getGroups() {
        return this.groups;
    }

    /**
     * Same value as getAuthenticationTime(), which is the time set through authenticationTime or
     * loginDate on the builder.
     */
    public Date getLoginDate() {
        return getAuthenticationTime();
    }

    /**
     * Returns the first authentication strength in the list's iteration order, or null when the
     * list is empty; for strengths [X, Y] it returns X. The entry is cast to String.
     */
    public String getStrength() {
        List strengths = getAuthenticationStrengths();
        if (strengths.isEmpty()) {
            return null;
        }
        return (String) strengths.iterator().next();
    }

    public List getStrengths() {
        return getAuthenticationStrengths();
    }

    /**
     * uid and user are the same value here, as validate() required at build time.
     */
    public String getUid() {
        return getUser();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The exact class comparison means a ServiceAuthenticationSuccess never equals a
        // ProxyAuthenticationSuccess, even with identical data.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        // Each field compares with null equal only to null; proxiedUser is compared through its
        // own equals.
        final ServiceAuthenticationSuccess that = (ServiceAuthenticationSuccess) o;

        if (groups != null ? !groups.equals(that.groups) : that.groups != null) {
            return false;
        }
        if (ticketType != null ? !ticketType.equals(that.ticketType) : that.ticketType != null) {
            return false;
        }
        if (user != null ? !user.equals(that.user) : that.user != null) {
            return false;
        }
        if (proxiedUser != null ? !proxiedUser.equals(that.proxiedUser) : that.proxiedUser != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines with multiplier 31 the same state equals uses (user, superclass hash,
        // ticketType, groups, proxiedUser), so equal objects get equal hashes; a null field counts
        // as 0.
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + super.hashCode();
        result = 31 * result + (ticketType != null ? ticketType.hashCode() : 0);
        result = 31 * result + (groups != null ? groups.hashCode() : 0);
        result = 31 * result + (proxiedUser != null ? proxiedUser.hashCode() : 0);
        return result;
    }

    /**
     * Called from within the {@link #toString()} method to allow the subclasses to
     * output their specific properties.
     *
     * @param buffer the string buffer to append to.
     */
    protected void appendToString(@SuppressWarnings("UnusedParameters") final StringBuffer buffer) {
    }

    /**
     * Output order: superclass toString() and an opening brace, then user and ticketType on
     * tab-indented lines, then the superclass and proxy parts through toStringBuffer, then groups,
     * then whatever appendToString adds, and a closing brace on its own line.
     */
    public String toString() {
        final StringBuffer buffer = new StringBuffer(super.toString()).append("{");
        buffer.append(Line.EOL).append('\t');
        buffer.append("user=\"").append(user).append("\"");
        buffer.append(Line.EOL).append('\t');
        buffer.append("ticketType=\"").append(ticketType).append("\"");
        buffer.append(Line.EOL);
        super.toStringBuffer(buffer);
        proxiedUser.toStringBuffer(buffer);
        buffer.append('\t');
        buffer.append("groups=\"").append(groups).append("\"");
        buffer.append(Line.EOL);
        // Empty in this class; text from a subclass override lands just before the closing brace.
        appendToString(buffer);
        buffer.append(Line.EOL);
        buffer.append("}");
        return buffer.toString();
    }
}
