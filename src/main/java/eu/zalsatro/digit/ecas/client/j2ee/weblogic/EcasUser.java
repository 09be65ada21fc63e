package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseSsoUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.DetailedUser;
import eu.zalsatro.digit.ecas.client.jaas.ExtendedUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;
import eu.zalsatro.digit.ecas.util.Line;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import weblogic.security.principal.WLSAbstractPrincipal;
import weblogic.security.spi.WLSUser;

/**
 * A generic EcasUser for use with WebLogic Authorization providers.
 */
public final class EcasUser extends WLSAbstractPrincipal implements WLSUser, //
        DetailedUser {
    /**
     * Serialized form identifier. Keep it unchanged so that EcasUser instances serialized earlier
     * can still be read back.
     */
    private static final long serialVersionUID = -8372810422757707374L;

    /**
     * All state is final and set once in a constructor, so an EcasUser never changes after it is
     * built. The getters below only delegate to these parts.
     */
    private final TicketType ticketType;
    private final BaseProxiedUser proxiedUser;
    private final BaseSsoUser ssoUser;
    private final BaseUserDetails userDetails;
    private final ExtendedUserDetails extendedUserDetails;

    /**
     * Builder class for EcasUser
     */
    public static final class Builder {
        private String name;
        private TicketType ticketType;
        /**
         * The three part builders are created along with the Builder and filled by its setters.
         * Each one becomes its built part only when build() runs.
         */
        private final BaseProxiedUser.Builder proxiedUser = new BaseProxiedUser.Builder();
        private final BaseSsoUser.Builder ssoUser = new BaseSsoUser.Builder();
        private final BaseUserDetails.Builder userDetails = new BaseUserDetails.Builder();
        /**
         * Held as given and passed to the user unchanged, unlike the three parts above, which are
         * built.
         */
        private ExtendedUserDetails extendedUserDetails;

        /**
         * Construct an EcasUser Builder that is the equivalent of the
         * {@link DetailedUser} param.
         *
         * @param detailedUser is a {@link DetailedUser} that is used to populate
         *                     the new EcasUser build.
         */
        public Builder(final DetailedUser detailedUser) {
            // Name and uid both come from detailedUser.getName(). The source's own uid is never
            // copied, so the two start out equal as validate() requires.
            this(detailedUser.getName());

            // Copied as is and may be null. toString() then leaves the ticket type out.
            ticketType = detailedUser.getTicketType();

            // Proxy and SSO data go straight into the part builders instead of through the Builder
            // setters, which forward to the same place.
            proxiedUser.proxyGrantingProtocol(detailedUser.getProxyGrantingProtocol());
            proxiedUser.pgtId(detailedUser.getPgtId());
            proxiedUser.pgtIou(detailedUser.getPgtIou());
            proxiedUser.proxies(detailedUser.getProxies());

            ssoUser.authenticationStrengths(detailedUser.getAuthenticationStrengths());
            ssoUser.authenticationTime(detailedUser.getAuthenticationTime());
            ssoUser.fromSingleSignOn(detailedUser.isFromSingleSignOn());

            // The remaining details go through the Builder setters, which only forward to the user
            // details builder. Values, nulls included, are taken exactly as the source returns
            // them.
            departmentNumber(detailedUser.getDepartmentNumber());
            email(detailedUser.getEmail());
            employeeNumber(detailedUser.getEmployeeNumber());
            employeeType(detailedUser.getEmployeeType());
            firstName(detailedUser.getFirstName());
            lastName(detailedUser.getLastName());
            domain(detailedUser.getDomain());
            domainUsername(detailedUser.getDomainUsername());
            telephoneNumber(detailedUser.getTelephoneNumber());
            teleworkingPriority(detailedUser.getTeleworkingPriority());
            userManager(detailedUser.getUserManager());
            timeZone(detailedUser.getTimeZone());
            locale(detailedUser.getLocale());
            assuranceLevel(detailedUser.getAssuranceLevel());
            mobilePhoneNumber(detailedUser.getMobilePhoneNumber());
            orgId(detailedUser.getOrgId());
            storkId(detailedUser.getStorkId());
            tokenCramId(detailedUser.getTokenCramId());
            tokenId(detailedUser.getTokenId());
            registrationLevelVersions(detailedUser.getRegistrationLevelVersions());
            deviceName(detailedUser.getDeviceName());
            mobileDevice(detailedUser.getMobileDevice());
            extendedAttributes(detailedUser.getExtendedAttributes());

            // The Builder keeps the reference the source returns, so the new user and the source
            // may share one extended details object.
            extendedUserDetails(detailedUser.getExtendedUserDetails());
        }

        /**
         * Default constructor.
         *
         * @param name the user name
         */
        public Builder(final String name) {
            // Going through name() sets the uid as well, so name and uid start out equal.
            name(name);
        }

        /**
         * The username.
         *
         * @param name Username / uid.
         * @return this Builder.
         */
        public Builder name(final String name) {
            // Name and uid are always set together because validate() rejects a builder whose name
            // differs from the uid in the user details builder. A null name is stored here and
            // only rejected at build().
            this.name = name;
            this.userDetails.uid(name);
            return this;
        }

        /**
         * The ticket type.
         *
         * @param ticketType
         * @return this Builder.
         */
        public Builder ticketType(final TicketType ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        /**
         * The user's proxies if any.
         *
         * @param proxies
         * @return this Builder.
         */
        public Builder proxies(final List proxies) {
            proxiedUser.proxies(proxies);
            return this;
        }

        /**
         * The proxy granting protocol
         *
         * @param proxyGrantingProtocol
         * @return this Builder.
         */
        public Builder proxyGrantingProtocol(final ProxyGrantingProtocol proxyGrantingProtocol) {
            proxiedUser.proxyGrantingProtocol(proxyGrantingProtocol);
            return this;
        }

        /**
         * The pgtId if applicable.
         *
         * @param pgtId
         * @return this Builder.
         */
        public Builder pgtId(final String pgtId) {
            proxiedUser.pgtId(pgtId);
            return this;
        }

        /**
         * The pgtIou if applicable.
         *
         * @param pgtIou
         * @return this Builder.
         */
        public Builder pgtIou(final String pgtIou) {
            proxiedUser.pgtIou(pgtIou);
            return this;
        }

        /**
         * The authentication strengths.
         *
         * @param strengths
         * @return this Builder.
         */
        public Builder authenticationStrengths(final Collection strengths) {
            ssoUser.authenticationStrengths(strengths);
            return this;
        }

        /**
         * The authentication time.
         *
         * @param authenticationTimeMillis
         * @return this Builder.
         */
        public final Builder authenticationTime(final long authenticationTimeMillis) {
            ssoUser.authenticationTime(authenticationTimeMillis);
            return this;
        }

        /**
         * The authentication time.
         *
         * @param authenticationTime
         * @return this Builder.
         */
        public Builder authenticationTime(final Date authenticationTime) {
            ssoUser.authenticationTime(authenticationTime);
            return this;
        }

        /**
         * Whether the user was authenticated through Single Sign On.
         *
         * @param fromSingleSignOn
         * @return this Builder.
         */
        public Builder fromSingleSignOn(final boolean fromSingleSignOn) {
            ssoUser.fromSingleSignOn(fromSingleSignOn);
            return this;
        }

        ///////////////////////////////
        // User Details
        ///////////////////////////////

        /**
         * The department number.
         *
         * @param departmentNumber
         * @return this Builder.
         */
        public Builder departmentNumber(final String departmentNumber) {
            userDetails.departmentNumber(departmentNumber);
            return this;
        }

        /**
         * The user's device name.
         *
         * @param deviceName
         * @return this Builder.
         */
        public Builder deviceName(final String deviceName) {
            userDetails.deviceName(deviceName);
            return this;
        }

        /**
         * The user's mobile device.
         *
         * @param mobileDevice
         * @return this Builder.
         */
        public Builder mobileDevice(final MobileDevice mobileDevice) {
            userDetails.mobileDevice(mobileDevice);
            return this;
        }

        /**
         * User's email address.
         *
         * @param email
         * @return this Builder.
         */
        public Builder email(final String email) {
            userDetails.email(email);
            return this;
        }

        /**
         * User's employee number.
         *
         * @param employeeNumber
         * @return this Builder.
         */
        public Builder employeeNumber(final String employeeNumber) {
            userDetails.employeeNumber(employeeNumber);
            return this;
        }

        /**
         * User's employee type.
         *
         * @param employeeType
         * @return this Builder.
         */
        public Builder employeeType(final String employeeType) {
            userDetails.employeeType(employeeType);
            return this;
        }

        /**
         * User's first name.
         *
         * @param firstName
         * @return this Builder.
         */
        public Builder firstName(final String firstName) {
            userDetails.firstName(firstName);
            return this;
        }

        /**
         * User's last name.
         *
         * @param lastName
         * @return this Builder.
         */
        public Builder lastName(final String lastName) {
            userDetails.lastName(lastName);
            return this;
        }

        /**
         * User's domain.
         *
         * @param domain
         * @return this Builder.
         */
        public Builder domain(final String domain) {
            userDetails.domain(domain);
            return this;
        }

        /**
         * User's domain username.
         *
         * @param domainUsername
         * @return this Builder.
         */
        public Builder domainUsername(final String domainUsername) {
            userDetails.domainUsername(domainUsername);
            return this;
        }

        /**
         * User's telephone number.
         *
         * @param telephoneNumber
         * @return this Builder.
         */
        public Builder telephoneNumber(final String telephoneNumber) {
            userDetails.telephoneNumber(telephoneNumber);
            return this;
        }

        /**
         * The user's teleworking priority.
         *
         * @param teleworkingPriority
         * @return this Builder.
         */
        public Builder teleworkingPriority(final Boolean teleworkingPriority) {
            userDetails.teleworkingPriority(teleworkingPriority);
            return this;
        }

        /**
         * The user's manager.
         *
         * @param userManager
         * @return this Builder.
         */
        public Builder userManager(final String userManager) {
            userDetails.userManager(userManager);
            return this;
        }

        /**
         * The user's time zone.
         *
         * @param timeZone
         * @return this Builder.
         */
        public Builder timeZone(final String timeZone) {
            userDetails.timeZone(timeZone);
            return this;
        }

        /**
         * The user's locale.
         *
         * @param locale
         * @return this Builder.
         */
        public Builder locale(final String locale) {
            userDetails.locale(locale);
            return this;
        }

        /**
         * The user's assurance level.
         *
         * @param assuranceLevel
         * @return Builder
         */
        public Builder assuranceLevel(final AssuranceLevel assuranceLevel) {
            userDetails.assuranceLevel(assuranceLevel);
            return this;
        }

        /**
         * The user's mobile phone number.
         *
         * @param mobilePhoneNumber
         * @return Builder
         */
        public Builder mobilePhoneNumber(final String mobilePhoneNumber) {
            userDetails.mobilePhoneNumber(mobilePhoneNumber);
            return this;
        }

        /**
         * The organization identifier.
         *
         * @param orgId
         * @return Builder
         */
        public Builder orgId(final String orgId) {
            userDetails.orgId(orgId);
            return this;
        }

        /**
         * The user's STORK identifier, if any.
         *
         * @param storkId
         * @return Builder
         */
        public Builder storkId(final String storkId) {
            userDetails.storkId(storkId);
            return this;
        }

        /**
         * The user's token CRAM ID, if any.
         *
         * @param tokenCramId
         * @return Builder
         */
        public Builder tokenCramId(final String tokenCramId) {
            userDetails.tokenCramId(tokenCramId);
            return this;
        }

        /**
         * The user's token ID, if any.
         *
         * @param tokenId
         * @return Builder
         */
        public Builder tokenId(final String tokenId) {
            userDetails.tokenId(tokenId);
            return this;
        }

        /**
         * The user's registration level versions.
         *
         * @param registrationLevelVersions
         * @return Builder
         */
        public Builder registrationLevelVersions(final Map registrationLevelVersions) {
            userDetails.registrationLevelVersions(registrationLevelVersions);
            return this;
        }

        /**
         * Any extended attributes on the ECAS server.
         *
         * @param extendedAttributes
         * @return Builder
         */
        public Builder extendedAttributes(final Map extendedAttributes) {
            userDetails.extendedAttributes(extendedAttributes);
            return this;
        }

        /**
         * Any application specific data associated with the user.
         *
         * @param extendedUserDetails
         * @return Builder
         */
        public Builder extendedUserDetails(final ExtendedUserDetails extendedUserDetails) {
            // Stored by reference, not copied. Every user built from this Builder receives this
            // same object.
            this.extendedUserDetails = extendedUserDetails;
            return this;
        }

        /**
         * Build an EcasUser instance from this Builder.
         *
         * @return EcasUser
         */
        public EcasUser build() {
            // Checked before construction, so no EcasUser exists with a null name or with a name
            // that differs from its uid. Otherwise IllegalArgumentException is thrown.
            validate();

            return new EcasUser(this);
        }

        /**
         * The null check comes first, so the equals() call in the next branch never sees a null
         * name.
         */
        private void validate() throws IllegalArgumentException {
            if (null == name) {
                throw new IllegalArgumentException("name cannot be null");
            } else if (!name.equals(userDetails.getUid())) {
                // The comparison is exact and case-sensitive, using String.equals.
                throw new IllegalArgumentException("Name and uid must be equal");
            }
        }
    }

    /**
     * Create an EcasUser Builder that is the equivalent of the {@link DetailedUser} param.
     *
     * @param detailedUser is a {@link DetailedUser} that is used to populate the new EcasUser build.
     * @return Builder object that can be used to create an EcasUser
     */
    public static Builder builder(final DetailedUser detailedUser) {
        // Same as new Builder(detailedUser). It copies every detail, with the uid taken from the
        // name.
        return new Builder(detailedUser);
    }

    /**
     * Create a Builder object for EcasUser.
     *
     * @param name The username /uid.
     * @return Builder object that can be used to create an EcasUser
     */
    public static Builder builder(final String name) {
        // Same as new Builder(name). Everything except the name and uid is left unset.
        return new Builder(name);
    }

    /**
     * Constructor. The direct access to this constructor is replaced by builder() method for cleaner and more readable code.
     *
     * @param builder The Builder instance
     */
    private EcasUser(final Builder builder) {
        // set the JAAS username
        this.setName(builder.name);

        // ticketType and extendedUserDetails are taken by reference. The three parts are produced
        // from the part builders here.
        this.ticketType = builder.ticketType;
        this.proxiedUser = builder.proxiedUser.build();
        this.ssoUser = builder.ssoUser.build();
        this.userDetails = builder.userDetails.build();
        this.extendedUserDetails = builder.extendedUserDetails;
    }

    /**
     * Copy Constructor.
     *
     * @param user The EcasUser to copy
     */
    private EcasUser(final EcasUser user) {
        // set the JAAS username
        this.setName(user.getName());

        // Shallow copy: the new user shares its ticket type, parts and extended details with the
        // source. Sharing is possible because no method here replaces those final fields.
        this.ticketType = user.ticketType;
        this.proxiedUser = user.proxiedUser;
        this.ssoUser = user.ssoUser;
        this.userDetails = user.userDetails;
        this.extendedUserDetails = user.extendedUserDetails;
    }

    /**
     * Constructor that contains only a name.
     *
     * @param name
     */
    public EcasUser(final String name) {
        // Goes through the Builder so validate() runs, and a null name throws
        // IllegalArgumentException. The temporary user is then copied field by field and
        // discarded.
        this(new Builder(name).build());
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser#getProxies
     */
    @Override
    public List getProxies() {
        return proxiedUser.getProxies();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser#getProxyGrantingProtocol
     */
    @Override
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return proxiedUser.getProxyGrantingProtocol();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser#getPgtId
     */
    @Override
    public String getPgtId() {
        return proxiedUser.getPgtId();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser#getPgtIou
     */
    @Override
    public String getPgtIou() {
        return proxiedUser.getPgtIou();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseSsoUser#getAuthenticationStrengths
     */
    @Override
    public List getAuthenticationStrengths() {
        return ssoUser.getAuthenticationStrengths();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseSsoUser#getAuthenticationTime
     */
    @Override
    public Date getAuthenticationTime() {
        return ssoUser.getAuthenticationTime();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseSsoUser#isFromSingleSignOn
     */
    @Override
    public boolean isFromSingleSignOn() {
        return ssoUser.isFromSingleSignOn();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getDepartmentNumber
     */
    @Override
    public String getDepartmentNumber() {
        return userDetails.getDepartmentNumber();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getEmail
     */
    @Override
    public String getEmail() {
        return userDetails.getEmail();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getEmployeeNumber
     */
    @Override
    public String getEmployeeNumber() {
        return userDetails.getEmployeeNumber();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getEmployeeType
     */
    @Override
    public String getEmployeeType() {
        return userDetails.getEmployeeType();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getFirstName
     */
    @Override
    public String getFirstName() {
        return userDetails.getFirstName();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getLastName
     */
    @Override
    public String getLastName() {
        return userDetails.getLastName();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getDomain
     */
    @Override
    public String getDomain() {
        return userDetails.getDomain();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getDomainUsername
     */
    @Override
    public String getDomainUsername() {
        return userDetails.getDomainUsername();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getTelephoneNumber
     */
    @Override
    public String getTelephoneNumber() {
        return userDetails.getTelephoneNumber();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getTeleworkingPriority
     */
    @Override
    public Boolean getTeleworkingPriority() {
        return userDetails.getTeleworkingPriority();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getUserManager
     */
    @Override
    public String getUserManager() {
        return userDetails.getUserManager();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getTimeZone
     */
    @Override
    public String getTimeZone() {
        return userDetails.getTimeZone();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getLocale
     */
    @Override
    public String getLocale() {
        return userDetails.getLocale();
    }

    /**
     * @return the ticket type.
     */
    @Override
    public TicketType getTicketType() {
        // Returns the value given to the Builder, which may be null.
        return ticketType;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getAssuranceLevel
     */
    @Override
    public AssuranceLevel getAssuranceLevel() {
        return userDetails.getAssuranceLevel();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getMobilePhoneNumber
     */
    @Override
    public String getMobilePhoneNumber() {
        return userDetails.getMobilePhoneNumber();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getOrgId
     */
    @Override
    public String getOrgId() {
        return userDetails.getOrgId();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getStorkId
     */
    @Override
    public String getStorkId() {
        return userDetails.getStorkId();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getTokenCramId
     */
    @Override
    public String getTokenCramId() {
        return userDetails.getTokenCramId();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getTokenId
     */
    @Override
    public String getTokenId() {
        return userDetails.getTokenId();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getRegistrationLevelVersions
     */
    @Override
    public Map getRegistrationLevelVersions() {
        return userDetails.getRegistrationLevelVersions();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getDeviceName
     */
    @Override
    public String getDeviceName() {
        return userDetails.getDeviceName();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getMobileDevice
     */
    @Override
    public MobileDevice getMobileDevice() {
        return userDetails.getMobileDevice();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails#getExtendedAttributes
     */
    @Override
    public Map getExtendedAttributes() {
        return userDetails.getExtendedAttributes();
    }

    /**
     * @return the Application specific extended user details.
     */
    @Override
    public ExtendedUserDetails getExtendedUserDetails() {
        // May be null when none was set. It is returned by reference.
        return extendedUserDetails;
    }

    /* (Non JavaDoc)
     * @see eu.zalsatro.digit.ecas.client.jaas.User#getUid()
     */
    @Override
    public String getUid() {
        // Reads the principal name rather than userDetails. validate() ensured the two were equal
        // at build time.
        return getName();
    }

    /* (Non JavaDoc)
     * @see eu.zalsatro.digit.ecas.client.jaas.User#getUnversionedUid()
     */
    @Override
    public String getUnversionedUid() {
        // Unlike getUid(), this value comes from the user details part.
        return userDetails.getUnversionedUid();
    }

    @Override
    public String toString() {

        // The header uses the identity hash, so it has the Object.toString() form no matter what
        // hashCode() the principal base class defines.
        final StringBuffer buffer = new StringBuffer(this.getClass().getName() + "@"
                + Integer.toHexString(System.identityHashCode(this)));

        buffer.append("{");

        buffer.append(Line.EOL).append('\t');
        // Always printed. A null name would appear as the text null, because that is how
        // StringBuffer appends it.
        buffer.append("user=\"").append(getName()).append("\"");

        // The ticket type line is written only when a ticket type is set.
        if (null != ticketType) {
            buffer.append(Line.EOL).append('\t');
            buffer.append("ticketType=\"").append(ticketType).append("\"");
        }

        buffer.append(Line.EOL);
        // Each part appends its own fields to the same buffer. This call order sets the order of
        // the sections in the output.
        ssoUser.toStringBuffer(buffer);
        proxiedUser.toStringBuffer(buffer);
        userDetails.toStringBuffer(buffer);

        buffer.append(Line.EOL).append('\t');
        // Always written. StringBuffer turns a missing value into the text null.
        buffer.append("extendedUserDetails=\"").append(getExtendedUserDetails()).append("\"");

        buffer.append(Line.EOL);
        buffer.append("}");

        return buffer.toString();
    }
}
