/*
 * Immutable result of a successful service ticket validation, exposed through
 * DetailedAuthenticationSuccess. Callers fill a Builder whose setters spread values over three
 * nested builders (proxy data, single sign-on data and user details) plus its own user, ticket
 * type and groups. build validates first; the constructor then builds each nested part, hands the
 * user details and SSO data to BaseAuthenticatedUserFacade, and keeps the proxy part locally.
 * Getters delegate to those parts, and ProxyAuthenticationSuccess reuses this Builder and
 * constructor to give proxy results their own class.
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

/**
 * Holds information about a service ticket validation.
 */
class ServiceAuthenticationSuccess extends BaseAuthenticatedUserFacade implements DetailedAuthenticationSuccess {

    // ****************************************
    // Inner Classes
    // ****************************************

    /**
     * Builds instances of {@link ServiceAuthenticationSuccess}.
     */
    static class Builder {


        /**
         * Goes through user() so that the user field and the details uid start out equal, which
         * validate later requires.
         */
        Builder(final String user) {
            user(user);
        }

        /**
         * Keeps user and uid in step. Calling it again replaces both, so this builder never lets
         * them drift apart.
         */
        Builder user(final String user) {
            this.user = user;
            this.userDetails.uid(user);
            return this;
        }

        Builder ticketType(final TicketType ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        /**
         * Proxy data goes to the proxied-user builder, which the constructor builds separately
         * from the parts passed to the superclass.
         */
        Builder proxies(final List proxies) {
            this.proxiedUser.proxies(proxies);
            return this;
        }

        Builder proxyGrantingProtocol(final ProxyGrantingProtocol proxyGrantingProtocol) {
            this.proxiedUser.proxyGrantingProtocol(proxyGrantingProtocol);
            return this;
        }

        Builder pgtId(final String pgtId) {
            this.proxiedUser.pgtId(pgtId);
            return this;
        }

        Builder pgtIou(final String pgtIou) {
            this.proxiedUser.pgtIou(pgtIou);
            return this;
        }

        Builder authenticationStrengths(final Collection strengths) {
            this.ssoUser.authenticationStrengths(strengths);
            return this;
        }

        /**
         * The two overloads accept epoch milliseconds or a Date; loginDate forwards to the
         * millisecond form.
         */
        Builder authenticationTime(final long authenticationTimeMillis) {
            this.ssoUser.authenticationTime(authenticationTimeMillis);
            return this;
        }

        Builder authenticationTime(final Date authenticationTime) {
            this.ssoUser.authenticationTime(authenticationTime);
            return this;
        }

        Builder fromSingleSignOn(final boolean fromSingleSignOn) {
            this.ssoUser.fromSingleSignOn(fromSingleSignOn);
            return this;
        }

        /**
         * Stored as given until validate swaps in the result of
         * Collections4.unmodifiableCopyAsList.
         */
        Builder groups(final List groups) {
            this.groups = groups;
            return this;
        }

        /**
         * Alias for authenticationStrengths; getStrengths and getStrength read the same values
         * back.
         */
        Builder strengths(final List strengths) {
            return authenticationStrengths(strengths);
        }

        /**
         * Takes epoch milliseconds, for example date.getTime(); getLoginDate later returns the
         * value as the authentication time.
         */
        Builder loginDate(final long loginDate) {
            return authenticationTime(loginDate);
        }

        Builder departmentNumber(final String departmentNumber) {
            this.userDetails.departmentNumber(departmentNumber);
            return this;
        }

        Builder deviceName(final String deviceName) {
            this.userDetails.deviceName(deviceName);
            return this;
        }

        Builder mobileDevice(final MobileDevice mobileDevice) {
            this.userDetails.mobileDevice(mobileDevice);
            return this;
        }

        Builder email(final String email) {
            this.userDetails.email(email);
            return this;
        }

        Builder employeeNumber(final String employeeNumber) {
            this.userDetails.employeeNumber(employeeNumber);
            return this;
        }

        Builder employeeType(final String employeeType) {
            this.userDetails.employeeType(employeeType);
            return this;
        }

        Builder firstName(final String firstName) {
            this.userDetails.firstName(firstName);
            return this;
        }

        Builder lastName(final String lastName) {
            this.userDetails.lastName(lastName);
            return this;
        }

        Builder domain(final String domain) {
            this.userDetails.domain(domain);
            return this;
        }

        Builder domainUsername(final String domainUsername) {
            this.userDetails.domainUsername(domainUsername);
            return this;
        }

        Builder telephoneNumber(final String telephoneNumber) {
            this.userDetails.telephoneNumber(telephoneNumber);
            return this;
        }

        Builder teleworkingPriority(final Boolean teleworkingPriority) {
            this.userDetails.teleworkingPriority(teleworkingPriority);
            return this;
        }

        Builder userManager(final String userManager) {
            this.userDetails.userManager(userManager);
            return this;
        }

        Builder timeZone(final String timeZone) {
            this.userDetails.timeZone(timeZone);
            return this;
        }

        Builder locale(final String locale) {
            this.userDetails.locale(locale);
            return this;
        }

        /**
         * The assurance level belongs to the user details, not to the SSO data.
         */
        Builder assuranceLevel(final AssuranceLevel assuranceLevel) {
            this.userDetails.assuranceLevel(assuranceLevel);
            return this;
        }

        Builder mobilePhoneNumber(final String mobilePhoneNumber) {
            this.userDetails.mobilePhoneNumber(mobilePhoneNumber);
            return this;
        }

        Builder orgId(final String orgId) {
            this.userDetails.orgId(orgId);
            return this;
        }

        Builder storkId(final String storkId) {
            this.userDetails.storkId(storkId);
            return this;
        }

        Builder tokenCramId(final String tokenCramId) {
            this.userDetails.tokenCramId(tokenCramId);
            return this;
        }

        Builder tokenId(final String tokenId) {
            this.userDetails.tokenId(tokenId);
            return this;
        }

        /**
         * The registration-level versions and extended attributes maps go straight to the
         * user-details builder as passed.
         */
        Builder registrationLevelVersions(final Map registrationLevelVersions) {
            this.userDetails.registrationLevelVersions(registrationLevelVersions);
            return this;
        }

        Builder extendedAttributes(final Map extendedAttributes) {
            this.userDetails.extendedAttributes(extendedAttributes);
            return this;
        }

        /**
         * Return a new instance based on the builder configuration.
         * @return a new instance based on the builder configuration.
         */
        public ServiceAuthenticationSuccess build() {
            // Validation runs before any nested builder is built, so an invalid user fails before
            // an instance exists.
            validate();
            return new ServiceAuthenticationSuccess(this);
        }

        /**
         * Validate the builder properties.
         *
         * @throws IllegalArgumentException if any of the properties is invalid.
         */
        protected void validate() throws IllegalArgumentException {
            // Only null is rejected here. The uid check below needs a non-null user, because it
            // calls equals on it.
            if (null == user)
                throw new IllegalArgumentException("user cannot be null");

            // user and uid must match, because getUid returns user while the details keep their
            // own uid. Among the shown setters, only user() changes them, and it always sets both
            // together.
            if (!user.equals(userDetails.getUid()))
                throw new IllegalArgumentException("User and uid must be equal");

            // Replaces the builder's own groups field, so a later build of the same builder reuses
            // this list. validate is protected and changes builder state, so any build override
            // must still call it, as ProxyAuthenticationSuccess does.
            this.groups = Collections4.unmodifiableCopyAsList(this.groups);
        }

        private String user;

        private TicketType ticketType;

        private List groups;

        /**
         * The three nested builders are final and live as long as this builder; every build call
         * builds each of them again.
         */
        private final BaseProxiedUser.Builder proxiedUser = new BaseProxiedUser.Builder();

        private final BaseSsoUser.Builder ssoUser = new BaseSsoUser.Builder();

        private final BaseUserDetails.Builder userDetails = new BaseUserDetails.Builder();

    }   // Builder{}

    // ****************************************
    // Constructors and Initializers & Finalizers
    // ****************************************

    ServiceAuthenticationSuccess(final Builder builder) {
        // The nested parts are built here, after validate, in argument order: user details first,
        // then SSO data, then the proxy part.
        super(builder.userDetails.build(), builder.ssoUser.build());
        this.user = builder.user;
        this.ticketType = builder.ticketType;
        this.groups = builder.groups;
        this.proxiedUser = builder.proxiedUser.build();
    }

    // ****************************************
    // Methods Implementations
    // ****************************************

    public boolean isSuccessful() {
        // Instances represent only a successful validation, so this value is constant.
        return true;
    }

    public String getUser() {
        return user;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    public List getProxies() {
        // All proxy getters read from the built proxied-user part.
        return proxiedUser.getProxies();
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
        return groups;
    }

    public Date getLoginDate() {
        return getAuthenticationTime();
    }

    /**
     * Returns the first strength, or null when there are none; for example, [s1, s2] gives s1.
     */
    public String getStrength() {
        final List strengths = getAuthenticationStrengths();
        return strengths.isEmpty() ? null : ((String)strengths.iterator().next());
    }

    public List getStrengths() {
        return getAuthenticationStrengths();
    }

    /**
     * Returns user rather than the details uid; validate made the two equal at build time.
     */
    public String getUid() {
        return getUser();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing runtime classes keeps a proxy result from ever equalling a service result that
        // holds the same data.
        if (o == null || getClass() != o.getClass()) return false;

        final ServiceAuthenticationSuccess that = (ServiceAuthenticationSuccess)o;

        // Parent state is compared first, then groups, ticket type, user and the proxy part.
        if (!super.equals(that)) return false;

        if (groups != null ? !groups.equals(that.groups) : that.groups != null) return false;
        if (ticketType != null ? !ticketType.equals(that.ticketType) : that.ticketType != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;

        if (proxiedUser != null ? !proxiedUser.equals(that.proxiedUser) : that.proxiedUser != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds user, the parent hash, ticket type, groups and the proxy part with the usual
        // multiplier of 31, covering the same state that equals compares.
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + super.hashCode();
        result = 31 * result + (ticketType != null ? ticketType.hashCode() : 0);
        result = 31 * result + (groups != null ? groups.hashCode() : 0);
        result = 31 * result + (proxiedUser != null ? proxiedUser.hashCode() : 0);
        return result;
    }

    /**
     * Empty hook that toString calls after groups; a subclass can override it to add lines before
     * the closing brace.
     */
    protected void appendToString(final StringBuffer buffer) {
    }

    @Override
    public String toString() {
        // Layout: the parent text, then a brace block with user and ticket type, the
        // toStringBuffer output of the parent and of the proxy part, groups, any hook output, and
        // a closing brace.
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

        appendToString(buffer);

        buffer.append(Line.EOL);
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Fields are final and set once from the builder; groups holds the list that validate
     * produced.
     */
    private final String user;

    private final TicketType ticketType;

    private final List groups;

    private final BaseProxiedUser proxiedUser;


}   // ServiceAuthenticationSuccess{}
