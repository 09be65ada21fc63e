package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The Implementation of the DetailedUser Interface.
 *
 */
final class AuthenticatedDetailedUser implements DetailedUser, Serializable {

    /**
     * Builder for constructing instances of {@link AuthenticatedDetailedUser}.
     */
    static final class Builder {

        private String name;
        private TicketType ticketType;
        /**
         * The sub-builders are final and created in the String constructor, which every
         * constructor path runs through, so they are never null when a setter or build() uses
         * them.
         */
        private final BaseProxiedUser.Builder proxiedUser;
        private final BaseSsoUser.Builder ssoUser;
        private final BaseUserDetails.Builder userDetails;
        private ExtendedUserDetails extendedUserDetails;

        /**
         * this(getUser()) must run first: it creates the three sub-builders and sets name and uid
         * before any field is copied. The uid is then overwritten by getUid(), so if getUid()
         * differs from getUser(), build() fails in validate(). For example, getUser() "a" with
         * getUid() "b" throws "Name and uid must be equal".
         */
        Builder(final DetailedValidatedUser detailedValidatedUser) {
            this(detailedValidatedUser.getUser());
            this.ticketType = detailedValidatedUser.getTicketType();
            proxiedUser.proxies(detailedValidatedUser.getProxies());
            proxiedUser.proxyGrantingProtocol(detailedValidatedUser.getProxyGrantingProtocol());
            proxiedUser.pgtId(detailedValidatedUser.getPgtId());
            proxiedUser.pgtIou(detailedValidatedUser.getPgtIou());
            // Strengths are stored as strings via Strength.toStrings, not as Strength values.
            ssoUser.authenticationStrengths(eu.zalsatro.digit.ecas.client.constants.Strength.toStrings(
                    detailedValidatedUser.getStrengths()));
            ssoUser.authenticationTime(detailedValidatedUser.getLoginDate());
            ssoUser.fromSingleSignOn(detailedValidatedUser.isFromSingleSignOn());
            userDetails.departmentNumber(detailedValidatedUser.getDepartmentNumber());
            userDetails.email(detailedValidatedUser.getEmail());
            userDetails.employeeNumber(detailedValidatedUser.getEmployeeNumber());
            userDetails.employeeType(detailedValidatedUser.getEmployeeType());
            userDetails.firstName(detailedValidatedUser.getFirstName());
            userDetails.lastName(detailedValidatedUser.getLastName());
            userDetails.domain(detailedValidatedUser.getDomain());
            userDetails.domainUsername(detailedValidatedUser.getDomainUsername());
            userDetails.telephoneNumber(detailedValidatedUser.getTelephoneNumber());
            userDetails.teleworkingPriority(detailedValidatedUser.getTeleworkingPriority());
            userDetails.userManager(detailedValidatedUser.getUserManager());
            userDetails.timeZone(detailedValidatedUser.getTimeZone());
            userDetails.locale(detailedValidatedUser.getLocale());
            userDetails.assuranceLevel(detailedValidatedUser.getAssuranceLevel());
            userDetails.mobilePhoneNumber(detailedValidatedUser.getMobilePhoneNumber());
            userDetails.orgId(detailedValidatedUser.getOrgId());
            userDetails.eidasId(detailedValidatedUser.getEidasId());
            userDetails.tokenCramId(detailedValidatedUser.getTokenCramId());
            userDetails.tokenId(detailedValidatedUser.getTokenId());
            userDetails.registrationLevelVersions(detailedValidatedUser.getRegistrationLevelVersions());
            userDetails.deviceName(detailedValidatedUser.getDeviceName());
            userDetails.mobileDevice(detailedValidatedUser.getMobileDevice());
            userDetails.webAuthnDevice(detailedValidatedUser.getWebAuthnDevice());
            // This overwrites the uid set by user(); it must stay equal to the name for build() to
            // succeed.
            userDetails.uid(detailedValidatedUser.getUid());
            userDetails.extendedAttributes(detailedValidatedUser.getExtendedAttributes());
            // Extended details are kept as the same reference, not passed through a sub-builder.
            extendedUserDetails = detailedValidatedUser.getExtendedUserDetails();
        }

        Builder(final String user) {
            this.proxiedUser = new BaseProxiedUser.Builder();
            this.ssoUser = new BaseSsoUser.Builder();
            this.userDetails = new BaseUserDetails.Builder();
            user(user);
        }

        /**
         * Sets name and uid together so the two stay equal. This class has no separate uid setter,
         * so this is the only way to change the uid after construction.
         */
        Builder user(final String user) {
            this.name = user;
            this.userDetails.uid(user);
            return this;
        }

        Builder ticketType(final TicketType ticketType) {
            this.ticketType = ticketType;
            return this;
        }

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

        Builder authenticationStrengths(final Collection authenticationStrengths) {
            this.ssoUser.authenticationStrengths(authenticationStrengths);
            return this;
        }

        /**
         * Two overloads: epoch milliseconds or a Date, both forwarded to the SSO sub-builder.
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

        Builder departmentNumber(final String departmentNumber) {
            this.userDetails.departmentNumber(departmentNumber);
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

        Builder assuranceLevel(AssuranceLevel assuranceLevel) {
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

        /**
         * Alias for eidasId(): both write the same field, so whichever of the two is called last
         * wins.
         */
        Builder storkId(final String storkId) {
            return this.eidasId(storkId);
        }

        Builder eidasId(final String eidasId) {
            this.userDetails.eidasId(eidasId);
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

        Builder registrationLevelVersions(final Map registrationLevelVersions) {
            this.userDetails.registrationLevelVersions(registrationLevelVersions);
            return this;
        }

        Builder deviceName(final String deviceName) {
            this.userDetails.deviceName(deviceName);
            return this;
        }

        /**
         * Mobile device and WebAuthn device have no setter in this builder; they are filled only
         * by the DetailedValidatedUser constructor.
         */
        Builder extendedAttributes(final Map attrs) {
            this.userDetails.extendedAttributes(attrs);
            return this;
        }

        Builder extendedUserDetails(final ExtendedUserDetails extendedUserDetails) {
            this.extendedUserDetails = extendedUserDetails;
            return this;
        }

        AuthenticatedDetailedUser build() {
            validate();
            return new AuthenticatedDetailedUser(this);
        }

        /**
         * Precondition for build(): name must be non-null and equal to the sub-builder's uid.
         * Either failure throws IllegalArgumentException and no object is created.
         */
        private void validate() throws IllegalArgumentException {
            if (null == name) {
                throw new IllegalArgumentException("name cannot be null");
            } else if (!name.equals(userDetails.getUid())) {
                throw new IllegalArgumentException("Name and uid must be equal");
            }
        }

    }

    /**
     * A fixed serialVersionUID keeps earlier serialised forms readable. Changing the field layout
     * without considering it can break reading stored or transmitted instances.
     */
    private static final long serialVersionUID = -711902104691397217L;
    private final String name;
    private final TicketType ticketType;
    private final BaseProxiedUser proxiedUser;
    private final BaseSsoUser ssoUser;
    private final BaseUserDetails userDetails;
    private final ExtendedUserDetails extendedUserDetails;

    /**
     * Private, so instances exist only through Builder.build(), which always runs validate()
     * first. Sub-objects are built here from the builder's current state.
     */
    private AuthenticatedDetailedUser(final Builder builder) {
        this.name = builder.name;
        this.ticketType = builder.ticketType;
        this.proxiedUser = builder.proxiedUser.build();
        this.ssoUser = builder.ssoUser.build();
        this.userDetails = builder.userDetails.build();
        this.extendedUserDetails = builder.extendedUserDetails;
    }

    /**
     * Gets the user name.
     * Same as method call getUid().
     *
     * @return The user name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the proxies.
     *
     * @return the proxies.
     */
    public List getProxies() {
        return proxiedUser.getProxies();
    }

    /**
     * gets the Proxy Granting Protocol.
     *
     * @return the proxy granting protocol.
     */
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return proxiedUser.getProxyGrantingProtocol();
    }

    /**
     * Gets the ID of the Proxy Granting Ticket.
     *
     * @return the PGT id.
     */
    public String getPgtId() {
        return proxiedUser.getPgtId();
    }

    /**
     * gets the Proxy Granting Ticket IOU.
     *
     * @return the PGT IOU.
     */
    public String getPgtIou() {
        return proxiedUser.getPgtIou();
    }

    /**
     * gets the user authentication strengths.
     *
     * @return the list of authentication strengths.
     */
    public List getAuthenticationStrengths() {
        return ssoUser.getAuthenticationStrengths();
    }

    /**
     * gets the last time of authentication.
     *
     * @return the authentication time.
     */
    public Date getAuthenticationTime() {
        return ssoUser.getAuthenticationTime();
    }

    /**
     * indicates if the authentication occured as part of SSO login.
     *
     * @return true: means part of SSO login.
     */
    public boolean isFromSingleSignOn() {
        return ssoUser.isFromSingleSignOn();
    }

    /**
     * gets user's department Number.
     *
     * @return the department number, null if not present
     */
    public String getDepartmentNumber() {
        return userDetails.getDepartmentNumber();
    }

    /**
     * gets user's email.
     *
     * @return the email, null if not present
     */
    public String getEmail() {
        return userDetails.getEmail();
    }

    /**
     * gets user's employee number.
     *
     * @return the employeeNumber, null if not present
     */
    public String getEmployeeNumber() {
        return userDetails.getEmployeeNumber();
    }

    /**
     * gets user's employee type.
     *
     * @return the employee type, null if not present
     */
    public String getEmployeeType() {
        return userDetails.getEmployeeType();
    }

    /**
     * gets user's First Name.
     *
     * @return the First Name, null if not present
     */
    public String getFirstName() {
        return userDetails.getFirstName();
    }

    /**
     * gets user's Last Name.
     *
     * @return the last Name, null if not present
     */
    public String getLastName() {
        return userDetails.getLastName();
    }

    /**
     * gets user's domain.
     *
     * @return the domain, null if not present
     */
    public String getDomain() {
        return userDetails.getDomain();
    }

    /**
     * gets user's domain Username.
     *
     * @return the domain Username, null if not present
     */
    public String getDomainUsername() {
        return userDetails.getDomainUsername();
    }

    /**
     * gets user's telephone Number.
     *
     * @return the telephone Number, null if not present
     */
    public String getTelephoneNumber() {
        return userDetails.getTelephoneNumber();
    }

    /**
     * Indicates if teleworking is in priority mode.
     *
     * @return The boolean value representing the priority/mode.
     */
    public Boolean getTeleworkingPriority() {
        return userDetails.getTeleworkingPriority();
    }

    /**
     * gets user's user Manager.
     *
     * @return the user Manager, null if not present
     */
    public String getUserManager() {
        return userDetails.getUserManager();
    }

    /**
     * gets user's time Zone.
     *
     * @return the time Zone, null if not present
     */
    public String getTimeZone() {
        return userDetails.getTimeZone();
    }

    /**
     * gets user's locale.
     *
     * @return the locale, null if not present
     */
    public String getLocale() {
        return userDetails.getLocale();
    }

    /**
     * gets user's type of ticket.
     *
     * @return the ticket type
     */
    public TicketType getTicketType() {
        return ticketType;
    }

    /**
     * Gets the user assurance level.
     *
     * @return the assurance level.
     */
    public AssuranceLevel getAssuranceLevel() {
        return userDetails.getAssuranceLevel();
    }

    /**
     * Gets user's phone number if available.
     *
     * @return user's phone number or null.
     */
    public String getMobilePhoneNumber() {
        return userDetails.getMobilePhoneNumber();
    }

    /**
     * Gets user's organisation ID only available for detailed authentication mechanism.
     *
     * @return organisation ID registered for the user else null.
     */
    public String getOrgId() {
        return userDetails.getOrgId();
    }

    /**
     * Gets user's storkId ID only available for detailed authentication mechanism.
     *
     * @return storkId registered for the user else null.
     */
    public String getStorkId() {
        // Alias: returns the eIDAS id, the same value set by storkId() or eidasId().
        return getEidasId();
    }

    /**
     * Gets user's eIDAS ID only available for detailed authentication mechanism.
     *
     * @return eIDAS ID registered for the user else null.
     */
    public String getEidasId() {
        return userDetails.getEidasId();
    }

    /**
     * Gets user's registered Token CRAM ID only available for detailed authentication mechanism.
     *
     * @return Token CRAM ID registered for the user else null.
     */
    public String getTokenCramId() {
        return userDetails.getTokenCramId();
    }

    /**
     * Gets user's registered Token ID only available for detailed authentication mechanism.
     *
     * @return Token ID registered for the user else null.
     */
    public String getTokenId() {
        return userDetails.getTokenId();
    }

    /**
     * Gets user's registration level versions.
     *
     * @return the registration level versions.
     */
    public Map getRegistrationLevelVersions() {
        return userDetails.getRegistrationLevelVersions();
    }

    /**
     * Gets the name of user's registered device.
     *
     * @return the device name.
     */
    public String getDeviceName() {
        return userDetails.getDeviceName();
    }

    /**
     * Gets user's registered mobile device.
     *
     * @return the mobile device.
     */
    public MobileDevice getMobileDevice() {
        return userDetails.getMobileDevice();
    }

    /**
     * Gets user's registered WebAuthN data only available for detailed authentication mechanism.
     *
     * @return WebAuthN data for the registered token if registered else null.
     */
    public WebAuthnDevice getWebAuthnDevice() {
        return userDetails.getWebAuthnDevice();
    }

    /**
     * Gets user's extended attributes only available for detailed authentication mechanism.
     *
     * @return All extended information attributes registered for the user.
     */
    public Map getExtendedAttributes() {
        return userDetails.getExtendedAttributes();
    }

    /**
     * Gets user's extra information only available for detailed authentication mechanism.
     *
     * @return Extended information for the user.
     */
    public ExtendedUserDetails getExtendedUserDetails() {
        return extendedUserDetails;
    }

    @Override
    public String getUid() {
        //Delegate to the name
        return getName();
    }

    @Override
    public String getUnversionedUid() {
        return userDetails.getUnversionedUid();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() comparison; because the class is final, this behaves like instanceof apart
        // from the null check.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AuthenticatedDetailedUser that = (AuthenticatedDetailedUser) o;

        // equals compares exactly the six fields that hashCode combines; adding a field to one
        // without the other breaks the equals/hashCode contract.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (ticketType != null ? !ticketType.equals(that.ticketType) : that.ticketType != null) {
            return false;
        }
        if (ssoUser != null ? !ssoUser.equals(that.ssoUser) : that.ssoUser != null) {
            return false;
        }
        if (proxiedUser != null ? !proxiedUser.equals(that.proxiedUser) : that.proxiedUser != null) {
            return false;
        }
        if (userDetails != null ? !userDetails.equals(that.userDetails) : that.userDetails != null) {
            return false;
        }
        if (extendedUserDetails != null ? !extendedUserDetails.equals(that.extendedUserDetails) : that.extendedUserDetails != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier combination, where a null field contributes 0. With all six
        // fields null the result is 0; with only name "a" (hash 97) it is 97 multiplied by 31 five
        // times.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (ticketType != null ? ticketType.hashCode() : 0);
        result = 31 * result + (ssoUser != null ? ssoUser.hashCode() : 0);
        result = 31 * result + (proxiedUser != null ? proxiedUser.hashCode() : 0);
        result = 31 * result + (userDetails != null ? userDetails.hashCode() : 0);
        result = 31 * result + (extendedUserDetails != null ? extendedUserDetails.hashCode() : 0);
        return result;
    }

    public String toString() {
        // Starts from Object.toString(), the class name and identity hash, then writes name and
        // ticket type. The SSO, proxy and user-detail parts are written by their own
        // toStringBuffer methods.
        StringBuffer buffer = new StringBuffer(super.toString()).append("{");
        buffer.append(Line.EOL).append('\t').append("user=\"").append(name).append("\"");
        buffer.append(Line.EOL).append('\t').append("ticketType=\"").append(ticketType).append("\"");
        buffer.append(Line.EOL);
        ssoUser.toStringBuffer(buffer);
        proxiedUser.toStringBuffer(buffer);
        userDetails.toStringBuffer(buffer);
        buffer.append(Line.EOL).append('\t').append("extendedUserDetails=\"").append(extendedUserDetails).append("\"");
        buffer.append(Line.EOL);
        buffer.append("}");
        return buffer.toString();
    }
}
