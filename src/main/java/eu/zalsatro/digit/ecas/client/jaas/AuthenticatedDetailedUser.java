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
 * <p>
 * Represents an ECAS <strong>authenticated</strong> user with full user details.
 * </p>
 */
final class AuthenticatedDetailedUser implements DetailedUser, Serializable {

    private static final long serialVersionUID = -711902104691397217L;

    /**
     * Always equal to the uid held in userDetails: build() refuses any other combination, which is
     * why getUid() can simply return this field.
     */
    private final String name;
    private final TicketType ticketType;
    private final BaseProxiedUser proxiedUser;
    private final BaseSsoUser ssoUser;
    private final BaseUserDetails userDetails;
    private final ExtendedUserDetails extendedUserDetails;


    /**
     * <p>
     * Small helper class that should make construction of immutable instances of the enclosing class easier.
     * </p>
     */
    static final class Builder {
        private String name;
        private TicketType ticketType;
        /**
         * These part builders are final and created with the builder, so the setters below fill
         * them in place and build() turns them into the immutable parts.
         */
        private final BaseProxiedUser.Builder proxiedUser = new BaseProxiedUser.Builder();
        private final BaseSsoUser.Builder ssoUser = new BaseSsoUser.Builder();
        private final BaseUserDetails.Builder userDetails = new BaseUserDetails.Builder();
        private ExtendedUserDetails extendedUserDetails;


        /**
         * Copies every field of the validated user. The this(...) call first sets both name and
         * uid from getUser(), before the other fields are filled in.
         */
        Builder(final DetailedValidatedUser detailedValidatedUser) {
            this(detailedValidatedUser.getUser());
            this.ticketType = detailedValidatedUser.getTicketType();
            this.proxiedUser.proxies(detailedValidatedUser.getProxies());
            this.proxiedUser.proxyGrantingProtocol(detailedValidatedUser.getProxyGrantingProtocol());
            this.proxiedUser.pgtId(detailedValidatedUser.getPgtId());
            this.proxiedUser.pgtIou(detailedValidatedUser.getPgtIou());
            // The strengths are passed on as the strength names of the validated user.
            this.ssoUser.authenticationStrengths(detailedValidatedUser.getStrengths());
            this.ssoUser.authenticationTime(detailedValidatedUser.getLoginDate());
            this.ssoUser.fromSingleSignOn(detailedValidatedUser.isFromSingleSignOn());
            this.userDetails.departmentNumber(detailedValidatedUser.getDepartmentNumber());
            this.userDetails.email(detailedValidatedUser.getEmail());
            this.userDetails.employeeNumber(detailedValidatedUser.getEmployeeNumber());
            this.userDetails.employeeType(detailedValidatedUser.getEmployeeType());
            this.userDetails.firstName(detailedValidatedUser.getFirstName());
            this.userDetails.lastName(detailedValidatedUser.getLastName());
            this.userDetails.domain(detailedValidatedUser.getDomain());
            this.userDetails.domainUsername(detailedValidatedUser.getDomainUsername());
            this.userDetails.telephoneNumber(detailedValidatedUser.getTelephoneNumber());
            this.userDetails.teleworkingPriority(detailedValidatedUser.getTeleworkingPriority());
            this.userDetails.userManager(detailedValidatedUser.getUserManager());
            this.userDetails.timeZone(detailedValidatedUser.getTimeZone());
            this.userDetails.locale(detailedValidatedUser.getLocale());
            this.userDetails.assuranceLevel(detailedValidatedUser.getAssuranceLevel());
            this.userDetails.mobilePhoneNumber(detailedValidatedUser.getMobilePhoneNumber());
            this.userDetails.orgId(detailedValidatedUser.getOrgId());
            this.userDetails.storkId(detailedValidatedUser.getStorkId());
            this.userDetails.tokenCramId(detailedValidatedUser.getTokenCramId());
            this.userDetails.tokenId(detailedValidatedUser.getTokenId());
            this.userDetails.registrationLevelVersions(detailedValidatedUser.getRegistrationLevelVersions());
            this.userDetails.deviceName(detailedValidatedUser.getDeviceName());
            this.userDetails.mobileDevice(detailedValidatedUser.getMobileDevice());
            // This replaces the uid set from getUser() in the this(...) call, so build() throws
            // unless getUid() and getUser() return the same value.
            this.userDetails.uid(detailedValidatedUser.getUid());
            this.userDetails.extendedAttributes(detailedValidatedUser.getExtendedAttributes());
            this.extendedUserDetails = detailedValidatedUser.getExtendedUserDetails();
        }


        /**
         * <p>Constructor for AuthenticatedDetailedUser.Builder.</p>
         *
         * @param name a {@link java.lang.String} object.
         */
        Builder(final String name) {
            // Goes through user(...) so that name and uid start out identical, as validate()
            // requires.
            user(name);
        }


        /**
         * <p>user.</p>
         *
         * @param name a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder user(final String name) {
            // Name and uid are always set together here. That keeps the "name equals uid" rule
            // checked in validate() true for builders that are only configured through this
            // method.
            this.name = name;
            this.userDetails.uid(name);
            return this;
        }


        /**
         * <p>ticketType.</p>
         *
         * @param ticketType a {@link eu.zalsatro.digit.ecas.client.constants.TicketType} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder ticketType(final TicketType ticketType) {
            this.ticketType = ticketType;
            return this;
        }


        /**
         * <p>proxies.</p>
         *
         * @param proxies a {@link java.util.List} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder proxies(final List proxies) {
            this.proxiedUser.proxies(proxies);
            return this;
        }


        /**
         * <p>proxyGrantingProtocol.</p>
         *
         * @param proxyGrantingProtocol a {@link eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder proxyGrantingProtocol(final ProxyGrantingProtocol proxyGrantingProtocol) {
            this.proxiedUser.proxyGrantingProtocol(proxyGrantingProtocol);
            return this;
        }


        /**
         * <p>pgtId.</p>
         *
         * @param pgtId a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder pgtId(final String pgtId) {
            this.proxiedUser.pgtId(pgtId);
            return this;
        }


        /**
         * <p>pgtIou.</p>
         *
         * @param pgtIou a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder pgtIou(final String pgtIou) {
            this.proxiedUser.pgtIou(pgtIou);
            return this;
        }


        /**
         * <p>authenticationStrengths.</p>
         *
         * @param strengths a {@link java.util.Collection} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder authenticationStrengths(final Collection strengths) {
            this.ssoUser.authenticationStrengths(strengths);
            return this;
        }


        /**
         * <p>authenticationTime.</p>
         *
         * @param authenticationTimeMillis a long.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder authenticationTime(final long authenticationTimeMillis) {
            this.ssoUser.authenticationTime(authenticationTimeMillis);
            return this;
        }


        /**
         * <p>authenticationTime.</p>
         *
         * @param authenticationTime a {@link java.util.Date} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder authenticationTime(final Date authenticationTime) {
            this.ssoUser.authenticationTime(authenticationTime);
            return this;
        }


        /**
         * <p>fromSingleSignOn.</p>
         *
         * @param fromSingleSignOn a boolean.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder fromSingleSignOn(final boolean fromSingleSignOn) {
            this.ssoUser.fromSingleSignOn(fromSingleSignOn);
            return this;
        }


        /**
         * <p>departmentNumber.</p>
         *
         * @param departmentNumber a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder departmentNumber(final String departmentNumber) {
            this.userDetails.departmentNumber(departmentNumber);
            return this;
        }


        /**
         * <p>email.</p>
         *
         * @param email a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder email(final String email) {
            this.userDetails.email(email);
            return this;
        }


        /**
         * <p>employeeNumber.</p>
         *
         * @param employeeNumber a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder employeeNumber(final String employeeNumber) {
            this.userDetails.employeeNumber(employeeNumber);
            return this;
        }


        /**
         * <p>employeeType.</p>
         *
         * @param employeeType a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder employeeType(final String employeeType) {
            this.userDetails.employeeType(employeeType);
            return this;
        }


        /**
         * <p>firstName.</p>
         *
         * @param firstName a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder firstName(final String firstName) {
            this.userDetails.firstName(firstName);
            return this;
        }


        /**
         * <p>lastName.</p>
         *
         * @param lastName a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder lastName(final String lastName) {
            this.userDetails.lastName(lastName);
            return this;
        }


        /**
         * <p>domain.</p>
         *
         * @param domain a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder domain(final String domain) {
            this.userDetails.domain(domain);
            return this;
        }


        /**
         * <p>domainUsername.</p>
         *
         * @param domainUsername a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder domainUsername(final String domainUsername) {
            this.userDetails.domainUsername(domainUsername);
            return this;
        }


        /**
         * <p>telephoneNumber.</p>
         *
         * @param telephoneNumber a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder telephoneNumber(final String telephoneNumber) {
            this.userDetails.telephoneNumber(telephoneNumber);
            return this;
        }


        /**
         * <p>teleworkingPriority.</p>
         *
         * @param teleworkingPriority a {@link java.lang.Boolean} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder teleworkingPriority(final Boolean teleworkingPriority) {
            this.userDetails.teleworkingPriority(teleworkingPriority);
            return this;
        }


        /**
         * <p>userManager.</p>
         *
         * @param userManager a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder userManager(final String userManager) {
            this.userDetails.userManager(userManager);
            return this;
        }


        /**
         * <p>timeZone.</p>
         *
         * @param timeZone a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder timeZone(final String timeZone) {
            this.userDetails.timeZone(timeZone);
            return this;
        }


        /**
         * <p>locale.</p>
         *
         * @param locale a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder locale(final String locale) {
            this.userDetails.locale(locale);
            return this;
        }


        /**
         * <p>assuranceLevel.</p>
         *
         * @param assuranceLevel a {@link eu.zalsatro.digit.ecas.client.constants.AssuranceLevel} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder assuranceLevel(final AssuranceLevel assuranceLevel) {
            this.userDetails.assuranceLevel(assuranceLevel);
            return this;
        }


        /**
         * <p>mobilePhoneNumber.</p>
         *
         * @param mobilePhoneNumber a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder mobilePhoneNumber(final String mobilePhoneNumber) {
            this.userDetails.mobilePhoneNumber(mobilePhoneNumber);
            return this;
        }


        /**
         * <p>orgId.</p>
         *
         * @param orgId a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder orgId(final String orgId) {
            this.userDetails.orgId(orgId);
            return this;
        }


        /**
         * <p>storkId.</p>
         *
         * @param storkId a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder storkId(final String storkId) {
            this.userDetails.storkId(storkId);
            return this;
        }


        /**
         * <p>tokenCramId.</p>
         *
         * @param tokenCramId a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder tokenCramId(final String tokenCramId) {
            this.userDetails.tokenCramId(tokenCramId);
            return this;
        }


        /**
         * <p>tokenId.</p>
         *
         * @param tokenId a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder tokenId(final String tokenId) {
            this.userDetails.tokenId(tokenId);
            return this;
        }


        /**
         * <p>registrationLevelVersions.</p>
         *
         * @param registrationLevelVersions a {@link java.util.Map} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder registrationLevelVersions(final Map registrationLevelVersions) {
            this.userDetails.registrationLevelVersions(registrationLevelVersions);
            return this;
        }


        /**
         * <p>deviceName.</p>
         *
         * @param deviceName a {@link java.lang.String} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder deviceName(final String deviceName) {
            this.userDetails.deviceName(deviceName);
            return this;
        }


        /**
         * <p>extendedAttributes.</p>
         *
         * @param extendedAttributes a {@link java.util.Map} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder extendedAttributes(final Map extendedAttributes) {
            this.userDetails.extendedAttributes(extendedAttributes);
            return this;
        }


        /**
         * <p>extendedUserDetails.</p>
         *
         * @param extendedUserDetails a {@link eu.zalsatro.digit.ecas.client.jaas.ExtendedUserDetails} object.
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser.Builder} object.
         */
        Builder extendedUserDetails(final ExtendedUserDetails extendedUserDetails) {
            this.extendedUserDetails = extendedUserDetails;
            return this;
        }


        /**
         * <p>build.</p>
         *
         * @return a {@link eu.zalsatro.digit.ecas.client.jaas.AuthenticatedDetailedUser} object.
         */
        AuthenticatedDetailedUser build() {
            // Validation runs before the instance is created, so no AuthenticatedDetailedUser
            // exists with a null name or with a name that differs from its uid.
            validate();
            return new AuthenticatedDetailedUser(this);
        }


        /**
         * Checks only name and uid. Every other field, including ticketType and
         * extendedUserDetails, may be null.
         */
        private void validate() throws IllegalArgumentException {
            if (null == this.name) {
                throw new IllegalArgumentException("name cannot be null");
            } else if (!this.name.equals(this.userDetails.getUid())) {
                throw new IllegalArgumentException("Name and uid must be equal");
            }
        }
    }


    /**
     * Only reachable through Builder.build(), after validate() has passed. Each nested builder is
     * built at this point, so later changes to the builder do not affect this instance's fields.
     */
    private AuthenticatedDetailedUser(final Builder builder) {
        this.name = builder.name;
        this.ticketType = builder.ticketType;
        this.proxiedUser = builder.proxiedUser.build();
        this.ssoUser = builder.ssoUser.build();
        this.userDetails = builder.userDetails.build();
        // Stored as the same reference that was given to the builder, not rebuilt like the three
        // part objects.
        this.extendedUserDetails = builder.extendedUserDetails;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return this.name;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public List getProxies() {
        return this.proxiedUser.getProxies();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return this.proxiedUser.getProxyGrantingProtocol();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPgtId() {
        return this.proxiedUser.getPgtId();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPgtIou() {
        return this.proxiedUser.getPgtIou();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public List getAuthenticationStrengths() {
        return this.ssoUser.getAuthenticationStrengths();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Date getAuthenticationTime() {
        return this.ssoUser.getAuthenticationTime();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFromSingleSignOn() {
        return this.ssoUser.isFromSingleSignOn();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDepartmentNumber() {
        return this.userDetails.getDepartmentNumber();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getEmail() {
        return this.userDetails.getEmail();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getEmployeeNumber() {
        return this.userDetails.getEmployeeNumber();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getEmployeeType() {
        return this.userDetails.getEmployeeType();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getFirstName() {
        return this.userDetails.getFirstName();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getLastName() {
        return this.userDetails.getLastName();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDomain() {
        return this.userDetails.getDomain();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDomainUsername() {
        return this.userDetails.getDomainUsername();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getTelephoneNumber() {
        return this.userDetails.getTelephoneNumber();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean getTeleworkingPriority() {
        return this.userDetails.getTeleworkingPriority();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserManager() {
        return this.userDetails.getUserManager();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getTimeZone() {
        return this.userDetails.getTimeZone();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocale() {
        return this.userDetails.getLocale();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public TicketType getTicketType() {
        return this.ticketType;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public AssuranceLevel getAssuranceLevel() {
        return this.userDetails.getAssuranceLevel();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getMobilePhoneNumber() {
        return this.userDetails.getMobilePhoneNumber();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getOrgId() {
        return this.userDetails.getOrgId();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getStorkId() {
        return this.userDetails.getStorkId();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getTokenCramId() {
        return this.userDetails.getTokenCramId();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getTokenId() {
        return this.userDetails.getTokenId();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Map getRegistrationLevelVersions() {
        return this.userDetails.getRegistrationLevelVersions();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return this.userDetails.getDeviceName();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public MobileDevice getMobileDevice() {
        return this.userDetails.getMobileDevice();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Map getExtendedAttributes() {
        return this.userDetails.getExtendedAttributes();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ExtendedUserDetails getExtendedUserDetails() {
        return this.extendedUserDetails;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getUid() {
        // Returns the name rather than asking userDetails. The builder guarantees both are equal.
        return getName();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getUnversionedUid() {
        // Unlike getUid(), this is delegated to userDetails.
        return this.userDetails.getUnversionedUid();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if ((null == o) || (getClass() != o.getClass())) {
            return false;
        }

        final AuthenticatedDetailedUser that = (AuthenticatedDetailedUser) o;

        // All six fields take part and are compared null-safely. The field list must stay in step
        // with hashCode().
        if ((null != this.name) ? !this.name.equals(that.name) : null != that.name) {
            return false;
        }
        if ((null != this.ticketType) ? !this.ticketType.equals(that.ticketType) : null != that.ticketType) {
            return false;
        }
        if ((null != this.ssoUser) ? !this.ssoUser.equals(that.ssoUser) : null != that.ssoUser) {
            return false;
        }
        if ((null != this.proxiedUser) ? !this.proxiedUser.equals(that.proxiedUser) : null != that.proxiedUser) {
            return false;
        }
        if ((null != this.userDetails) ? !this.userDetails.equals(that.userDetails) : null != that.userDetails) {
            return false;
        }
        if ((null != this.extendedUserDetails) ? !this.extendedUserDetails.equals(that.extendedUserDetails) : null != that.extendedUserDetails) {
            return false;
        }

        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same six fields in the same order as equals() compares them. Null fields
        // contribute 0, so an instance whose six fields were all null would hash to 0.
        int result = (null != this.name) ? this.name.hashCode() : 0;
        result = 31 * result + (null != this.ticketType ? this.ticketType.hashCode() : 0);
        result = 31 * result + (null != this.ssoUser ? this.ssoUser.hashCode() : 0);
        result = 31 * result + (null != this.proxiedUser ? this.proxiedUser.hashCode() : 0);
        result = 31 * result + (null != this.userDetails ? this.userDetails.hashCode() : 0);
        result = 31 * result + (null != this.extendedUserDetails ? this.extendedUserDetails.hashCode() : 0);
        return result;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Starts from Object.toString(), the class name and hash. The part objects append
        // themselves through toStringBuffer, which takes a StringBuffer.
        final StringBuffer buffer = new StringBuffer(super.toString()).append("{");
        buffer.append(Line.EOL).append('\t');
        buffer.append("user=\"").append(this.name).append("\"");
        buffer.append(Line.EOL).append('\t');
        buffer.append("ticketType=\"").append(this.ticketType).append("\"");
        buffer.append(Line.EOL);
        // The three parts are dereferenced without a null check, so this throws
        // NullPointerException if any of them is null.
        this.ssoUser.toStringBuffer(buffer);
        this.proxiedUser.toStringBuffer(buffer);
        this.userDetails.toStringBuffer(buffer);
        buffer.append(Line.EOL).append('\t');
        buffer.append("extendedUserDetails=\"").append(this.extendedUserDetails).append("\"");
        buffer.append(Line.EOL);
        buffer.append("}");
        return buffer.toString();
    }
}
