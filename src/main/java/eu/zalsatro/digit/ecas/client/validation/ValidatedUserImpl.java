/*
 * Holds the outcome of a successful ticket validation. The user id, groups, strengths, login time,
 * ticket type and single sign-on flag live in final fields, while proxy-granting data and personal
 * details sit in a BaseProxiedUser and a BaseUserDetails that most getters delegate to. Within
 * this class, instances come only from Builder.build(), seeded by builder(authSuccess), by
 * Builder(String) or by copying another ValidatedUser. build() first checks that the user id is
 * non-null and equals the uid held in the details builder, then swaps the three lists for
 * Collections4.unmodifiableCopyAsList results. Finally it passes the builder to the private
 * constructor, which builds both nested objects.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.ExtendedUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ValidatedUserImpl is the implementation of the ValidatedUser
 *
 */
final class ValidatedUserImpl implements DetailedValidatedUser {
    /**
     * Set only through build(), which guarantees it is non-null and equal to the uid in
     * userDetails. That is why getUid() can simply return it.
     */
    private final String user;

    private final List groups;

    private final List strengths;

    /**
     * Login time in epoch milliseconds. Storing a long lets getLoginDate() hand out a new Date on
     * each call, so callers cannot change this field through the returned Date.
     */
    private final long loginDate;

    private final TicketType ticketType;

    private final List extraGroups;

    private final BaseProxiedUser proxiedUser;

    private final BaseUserDetails userDetails;

    /**
     * True only when taken from the authentication success or copied from a DetailedValidatedUser.
     * Every other build path leaves it false, since Builder has no setter for it.
     */
    private final boolean fromSingleSignOn;

    /**
     * Kept apart from userDetails. It stays null unless the copy constructor or
     * extendedUserDetails() set it.
     */
    private final ExtendedUserDetails extendedUserDetails;

    /**
     * Starts a builder holding the user, strengths, login date, single sign-on flag and user details
     * of a successful ticket validation.
     */
    static Builder builder(DetailedAuthenticationSuccess authSuccess) {
        // The private constructor ends by calling user(), which overwrites any uid the details
        // builder took from authSuccess with authSuccess.getUser(). As a result, user and uid
        // start out equal.
        final Builder builder = new Builder(authSuccess.getUser(), new BaseUserDetails.Builder(authSuccess));
        builder.strengths = authSuccess.getStrengths();
        // Throws NullPointerException if the success carries no login date.
        builder.loginDate = authSuccess.getLoginDate().getTime();
        builder.fromSingleSignOn = authSuccess.isFromSingleSignOn();
        return builder;
    }

    /**
     * Builder is the builder object
     */
    static class Builder {
        private String user;

        private List groups;

        private List strengths;

        private long loginDate;

        private TicketType ticketType;

        private List extraGroups;

        /**
         * The proxy setters and detail setters below forward into these two nested builders
         * instead of storing values here. Both builders are turned into objects only in the
         * ValidatedUserImpl constructor.
         */
        private final BaseProxiedUser.Builder proxiedUser;

        private final BaseUserDetails.Builder userDetails;

        private boolean fromSingleSignOn;

        private ExtendedUserDetails extendedUserDetails;

        /**
         * Starts from empty details. Until loginDate() is called the login time stays 0, which
         * getLoginDate() turns into the epoch Date. The ticket type stays null until ticketType()
         * is called.
         */
        Builder(String user) {
            this(user, new BaseUserDetails.Builder());
        }

        /**
         * userDetails must be assigned before user(user) runs, because user() writes the uid into
         * it. Without that order, the call would hit a null builder.
         */
        private Builder(String user, BaseUserDetails.Builder userDetails) {
            proxiedUser = new BaseProxiedUser.Builder();
            this.userDetails = userDetails;
            user(user);
        }

        /**
         * Copies another user. The lists are taken as returned and are replaced only later, in
         * validate(). A null login date on the source throws NullPointerException here.
         */
        Builder(ValidatedUser user) {
            this.user = user.getUser();
            this.groups = user.getGroups();
            this.strengths = user.getStrengths();
            this.loginDate = user.getLoginDate().getTime();
            this.ticketType = user.getTicketType();

            proxiedUser = new BaseProxiedUser.Builder();
            proxiedUser.proxyGrantingProtocol(user.getProxyGrantingProtocol());
            proxiedUser.pgtIou(user.getPgtIou());
            proxiedUser.pgtId(user.getPgtId());
            proxiedUser.proxies(user.getProxies());
            this.extraGroups = user.getExtraGroups();

            userDetails = new BaseUserDetails.Builder();
            // Only a DetailedValidatedUser exposes personal details, the single sign-on flag and
            // extended details. Its own getUid() is copied as is, so if that differs from
            // getUser(), build() later throws. For example, getUser() "a1" with getUid() "b2"
            // fails with "User and uid must be equal".
            if (user instanceof DetailedValidatedUser) {
                DetailedValidatedUser detailedUser = (DetailedValidatedUser) user;
                userDetails.departmentNumber(detailedUser.getDepartmentNumber());
                userDetails.domain(detailedUser.getDomain());
                userDetails.domainUsername(detailedUser.getDomainUsername());
                userDetails.email(detailedUser.getEmail());
                userDetails.employeeNumber(detailedUser.getEmployeeNumber());
                userDetails.employeeType(detailedUser.getEmployeeType());
                userDetails.firstName(detailedUser.getFirstName());
                userDetails.lastName(detailedUser.getLastName());
                userDetails.locale(detailedUser.getLocale());
                userDetails.telephoneNumber(detailedUser.getTelephoneNumber());
                userDetails.timeZone(detailedUser.getTimeZone());
                userDetails.userManager(detailedUser.getUserManager());

                userDetails.assuranceLevel(detailedUser.getAssuranceLevel());
                userDetails.mobilePhoneNumber(detailedUser.getMobilePhoneNumber());
                userDetails.orgId(detailedUser.getOrgId());
                userDetails.storkId(detailedUser.getStorkId());
                userDetails.tokenId(detailedUser.getTokenId());
                userDetails.registrationLevelVersions(detailedUser.getRegistrationLevelVersions());
                userDetails.deviceName(detailedUser.getDeviceName());
                userDetails.mobileDevice(detailedUser.getMobileDevice());
                userDetails.teleworkingPriority(detailedUser.getTeleworkingPriority());
                userDetails.tokenCramId(detailedUser.getTokenCramId());
                userDetails.extendedAttributes(detailedUser.getExtendedAttributes());
                userDetails.uid(detailedUser.getUid());
                this.fromSingleSignOn = detailedUser.isFromSingleSignOn();
                this.extendedUserDetails = detailedUser.getExtendedUserDetails();
            }
            else {
                // A plain ValidatedUser offers no uid, so its user id is used instead. This keeps
                // the equality that build() checks.
                userDetails.uid(user.getUser());
            }
        }

        /**
         * Sets the user id and the details uid together, which is what keeps validate()'s equality
         * check passing. user(null) sets both to null, and build() then rejects it.
         */
        Builder user(String user) {
            this.user = user;
            userDetails.uid(user);
            return this;
        }

        Builder groups(List groups) {
            this.groups = groups;
            return this;
        }

        Builder strengths(List strengths) {
            this.strengths = strengths;
            return this;
        }

        Builder loginDate(long loginDate) {
            this.loginDate = loginDate;
            return this;
        }

        Builder ticketType(TicketType ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        /**
         * Proxy-granting values go straight into the nested proxy builder.
         */
        Builder proxyGrantingProtocol(ProxyGrantingProtocol proxyGrantingProtocol) {
            proxiedUser.proxyGrantingProtocol(proxyGrantingProtocol);
            return this;
        }

        Builder proxies(List proxies) {
            proxiedUser.proxies(proxies);
            return this;
        }

        Builder pgtIou(String pgtIou) {
            proxiedUser.pgtIou(pgtIou);
            return this;
        }

        Builder pgtId(String pgtId) {
            proxiedUser.pgtId(pgtId);
            return this;
        }

        Builder extraGroups(List extraGroups) {
            this.extraGroups = extraGroups;
            return this;
        }

        /**
         * Like the other detail setters, this forwards to the nested details builder. None of
         * these setters touch the uid.
         */
        Builder departmentNumber(String departmentNumber) {
            userDetails.departmentNumber(departmentNumber);
            return this;
        }

        Builder email(String email) {
            userDetails.email(email);
            return this;
        }

        Builder employeeNumber(String employeeNumber) {
            userDetails.employeeNumber(employeeNumber);
            return this;
        }

        Builder employeeType(String employeeType) {
            userDetails.employeeType(employeeType);
            return this;
        }

        Builder firstName(String firstName) {
            userDetails.firstName(firstName);
            return this;
        }

        Builder lastName(String lastName) {
            userDetails.lastName(lastName);
            return this;
        }

        Builder domain(String domain) {
            userDetails.domain(domain);
            return this;
        }

        Builder domainUsername(String domainUsername) {
            userDetails.domainUsername(domainUsername);
            return this;
        }

        Builder telephoneNumber(String telephoneNumber) {
            userDetails.telephoneNumber(telephoneNumber);
            return this;
        }

        Builder userManager(String userManager) {
            userDetails.userManager(userManager);
            return this;
        }

        Builder timeZone(String timeZone) {
            userDetails.timeZone(timeZone);
            return this;
        }

        Builder locale(String locale) {
            userDetails.locale(locale);
            return this;
        }

        Builder assuranceLevel(AssuranceLevel assuranceLevel) {
            userDetails.assuranceLevel(assuranceLevel);
            return this;
        }

        Builder mobilePhoneNumber(String mobilePhoneNumber) {
            userDetails.mobilePhoneNumber(mobilePhoneNumber);
            return this;
        }

        Builder orgId(String orgId) {
            userDetails.orgId(orgId);
            return this;
        }

        Builder storkId(String storkId) {
            userDetails.storkId(storkId);
            return this;
        }

        Builder tokenId(String tokenId) {
            userDetails.tokenId(tokenId);
            return this;
        }

        Builder registrationLevelVersions(Map registrationLevelVersions) {
            userDetails.registrationLevelVersions(registrationLevelVersions);
            return this;
        }

        Builder deviceName(String deviceName) {
            userDetails.deviceName(deviceName);
            return this;
        }

        Builder extendedUserDetails(ExtendedUserDetails extendedUserDetails) {
            this.extendedUserDetails = extendedUserDetails;
            return this;
        }

        /**
         * validate() must run first, because it rejects a bad user and replaces the lists before
         * the constructor reads them.
         */
        ValidatedUserImpl build() {
            validate();
            return new ValidatedUserImpl(this);
        }

        private void validate() throws IllegalArgumentException {
            if (null == user) {
                throw new IllegalArgumentException("user cannot be null");
            }
            // Compares against whatever uid the details builder holds. The user id set directly by
            // Builder(ValidatedUser) can disagree with it, and that case ends here.
            if (!user.equals(userDetails.getUid())) {
                throw new IllegalArgumentException("User and uid must be equal");
            }
            // The lists are replaced with Collections4.unmodifiableCopyAsList results on the
            // builder itself, so these are the values the constructor receives.
            this.groups = Collections4.unmodifiableCopyAsList(this.groups);
            this.extraGroups = Collections4.unmodifiableCopyAsList(this.extraGroups);
            this.strengths = Collections4.unmodifiableCopyAsList(this.strengths);
        }
    }

    /**
     * Plain fields and lists are read from the builder as validate() left them. The nested proxy
     * and details builders are built here, at the moment build() runs.
     */
    private ValidatedUserImpl(Builder builder) {
        this.groups = builder.groups;
        this.user = builder.user;
        this.strengths = builder.strengths;
        this.loginDate = builder.loginDate;
        this.ticketType = builder.ticketType;
        this.extraGroups = builder.extraGroups;
        this.proxiedUser = builder.proxiedUser.build();
        this.userDetails = builder.userDetails.build();
        this.fromSingleSignOn = builder.fromSingleSignOn;
        this.extendedUserDetails = builder.extendedUserDetails;
    }

    /**
     * Return the groups an user is member of
     */
    @Override
    public List getGroups() {
        return this.groups;
    }

    /**
     * Return the user id
     */
    @Override
    public String getUser() {
        return this.user;
    }

    @Override
    public Date getLoginDate() {
        // Builds a new Date from the stored milliseconds on each call, so mutating the result
        // leaves this user unchanged.
        return new Date(loginDate);
    }

    @Override
    public String getStrength() {
        // Returns the first strength, or null for a null or empty list. For example, strengths
        // [s1, s2] give s1. Elements must be Strings, or the cast throws ClassCastException.
        if (null != this.strengths && !this.strengths.isEmpty()) {
            return (String) this.strengths.iterator().next();
        }
        else {
            return null;
        }
    }

    @Override
    public List getStrengths() {
        return this.strengths;
    }

    @Override
    public String getPgtIou() {
        return proxiedUser.getPgtIou();
    }

    @Override
    public String getPgtId() {
        return proxiedUser.getPgtId();
    }

    @Override
    public List getExtraGroups() {
        return extraGroups;
    }

    @Override
    public String getDepartmentNumber() {
        return userDetails.getDepartmentNumber();
    }

    @Override
    public String getEmail() {
        return userDetails.getEmail();
    }

    @Override
    public String getEmployeeNumber() {
        return userDetails.getEmployeeNumber();
    }

    @Override
    public String getEmployeeType() {
        return userDetails.getEmployeeType();
    }

    @Override
    public String getFirstName() {
        return userDetails.getFirstName();
    }

    @Override
    public String getLastName() {
        return userDetails.getLastName();
    }

    @Override
    public String getDomain() {
        return userDetails.getDomain();
    }

    @Override
    public String getDomainUsername() {
        return userDetails.getDomainUsername();
    }

    @Override
    public String getTelephoneNumber() {
        return userDetails.getTelephoneNumber();
    }

    @Override
    public String getUserManager() {
        return userDetails.getUserManager();
    }

    @Override
    public String getTimeZone() {
        return userDetails.getTimeZone();
    }

    @Override
    public String getLocale() {
        return userDetails.getLocale();
    }

    @Override
    public TicketType getTicketType() {
        return ticketType;
    }

    @Override
    public List getProxies() {
        return proxiedUser.getProxies();
    }

    @Override
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return proxiedUser.getProxyGrantingProtocol();
    }

    @Override
    public AssuranceLevel getAssuranceLevel() {
        return userDetails.getAssuranceLevel();
    }

    @Override
    public String getMobilePhoneNumber() {
        return userDetails.getMobilePhoneNumber();
    }

    @Override
    public String getOrgId() {
        return userDetails.getOrgId();
    }

    @Override
    public String getStorkId() {
        return userDetails.getStorkId();
    }

    @Override
    public String getTokenId() {
        return userDetails.getTokenId();
    }

    @Override
    public Map getRegistrationLevelVersions() {
        return userDetails.getRegistrationLevelVersions();
    }

    @Override
    public String getDeviceName() {
        return userDetails.getDeviceName();
    }

    @Override
    public MobileDevice getMobileDevice() {
        return userDetails.getMobileDevice();
    }

    @Override
    public Boolean getTeleworkingPriority() {
        return userDetails.getTeleworkingPriority();
    }

    @Override
    public String getTokenCramId() {
        return userDetails.getTokenCramId();
    }

    @Override
    public Map getExtendedAttributes() {
        return userDetails.getExtendedAttributes();
    }

    @Override
    public ExtendedUserDetails getExtendedUserDetails() {
        return extendedUserDetails;
    }

    @Override
    public boolean isFromSingleSignOn() {
        return fromSingleSignOn;
    }

    @Override
    public String getUid() {
        // Returns the user id, which build() has already checked equals the details uid.
        return getUser();
    }

    @Override
    public String getUnversionedUid() {
        // The unversioned form comes from the details object, not from the user field.
        return userDetails.getUnversionedUid();
    }

    /**
     * Returns a string representation of the current instance.
     *
     * @return a string representation of the current instance.
     */
    public String toString() {
        final StringBuffer sbuff = new StringBuffer();

        // Starts with Object's class-name-and-hash text, then one tab-indented line per field. The
        // nested proxy object appends its lines in the middle and the details object appends its
        // lines at the end.
        sbuff.append(super.toString()).append(" :").append(Line.EOL);
        sbuff.append("\t-user: ").append(user).append(Line.EOL);
        sbuff.append("\t-ticketType: ").append(ticketType).append(Line.EOL);

        proxiedUser.toStringBuffer(sbuff);

        sbuff.append("\t-loginDate: ").append(new Date(loginDate)).append(Line.EOL);
        sbuff.append("\t-strengths: ").append(strengths).append(Line.EOL);

        int size;

        // Because of short-circuit evaluation, size is assigned only when the list is non-null,
        // and a null or empty list prints "none". Groups are numbered from 1, so [g1, g2] gives
        // "-group (1): g1" and "-group (2): g2". A non-String element makes the cast throw.
        if (null == this.groups || (size = this.groups.size()) <= 0) {
            sbuff.append("\t-groups: none").append(Line.EOL);
        }
        else {
            for (int i = 0; i < size; i++) {
                sbuff.append("\t-group (").
                        append(i + 1).
                        append("): ").
                        append((String) this.groups.get(i)).
                        append(Line.EOL);
            }
        }

        // size is reused for the extra groups, under the same null, empty and numbering rules.
        if (null == this.extraGroups || (size = this.extraGroups.size()) <= 0) {
            sbuff.append("\t-extraGroups: none").append(Line.EOL);
        }
        else {
            for (int i = 0; i < size; i++) {
                sbuff.append("\t-extraGroups (").
                        append(i + 1).
                        append("): ").
                        append((String) this.extraGroups.get(i)).
                        append(Line.EOL);
            }
        }

        // The detail lines are written last, after all groups.
        userDetails.toStringBuffer(sbuff);

        return sbuff.toString();
    }
}
