/*
 * Holds the identity, groups, login details, proxy data and personal details of a user after
 * ticket validation, built once through the nested Builder. The Builder keeps the user name,
 * groups, strengths, login time, ticket type and extra groups itself, and forwards proxy settings
 * to a BaseProxiedUser.Builder and personal details to a BaseUserDetails.Builder. build() runs
 * validate(), which requires a non-null user equal to the details uid and passes the three lists
 * through Collections4.unmodifiableCopyAsList. The private constructor then builds both nested
 * objects, and the getters read either the final fields or those two objects.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from Builder.build(), because the only constructor is private and takes a
 * Builder, so every instance has passed validate() first.
 */
final class ValidatedUserImpl
        implements DetailedValidatedUser
{
    /**
     * Mutable, single-use assembler: it stores the user name twice, in its own user field and as
     * the uid of userDetails, and validate() rejects any build where the two differ.
     */
    static class Builder
    {
        private String user;
        private List groups;
        private List strengths;
        private long loginDate;
        private TicketType ticketType;
        private List extraGroups;

        /**
         * Created in each constructor and never replaced, so every proxy setter below writes into
         * the same nested builder that the constructor later builds.
         */
        private final BaseProxiedUser.Builder proxiedUser;
        private final BaseUserDetails.Builder userDetails;

        /**
         * Both nested builders must exist before user(user) runs, because user() also writes the
         * uid into userDetails; calling it earlier would dereference a null field.
         */
        Builder(final String user)
        {
            this.proxiedUser = new BaseProxiedUser.Builder();
            this.userDetails = new BaseUserDetails.Builder();
            user(user);
        }

        /**
         * Copy constructor that seeds every field from an existing user. The source's
         * getLoginDate() must not return null, since its time in milliseconds is read directly.
         */
        Builder(final ValidatedUser user)
        {
            this.user = user.getUser();
            this.groups = user.getGroups();
            this.strengths = user.getStrengths();
            this.loginDate = user.getLoginDate().getTime();
            this.ticketType = user.getTicketType();

            this.proxiedUser = new BaseProxiedUser.Builder();
            proxiedUser.proxyGrantingProtocol(user.getProxyGrantingProtocol());
            proxiedUser.pgtIou(user.getPgtIou());
            proxiedUser.pgtId(user.getPgtId());
            proxiedUser.proxies(user.getProxies());

            this.extraGroups = user.getExtraGroups();

            this.userDetails = new BaseUserDetails.Builder();

            // A detailed source supplies its own uid, which may differ from getUser(); in that
            // case build() throws "User and uid must be equal" unless user(...) is called
            // afterwards to resync both values.
            if (user instanceof DetailedValidatedUser)
            {
                final DetailedValidatedUser detailedUser = (DetailedValidatedUser) user;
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
                userDetails.uid(detailedUser.getUid());
            }
            else
            {
                // A plain ValidatedUser has no uid, so the user name is reused, which lets
                // validate() pass without further calls.
                userDetails.uid(user.getUser());
            }
        }

        /**
         * This is the only Builder method that sets the uid, and it sets it to the same value as
         * user, so calling it keeps the equality that validate() checks.
         */
        Builder user(final String user)
        {
            this.user = user;
            this.userDetails.uid(user);
            return this;
        }

        Builder groups(final List groups)
        {
            this.groups = groups;
            return this;
        }

        Builder strengths(final List strengths)
        {
            this.strengths = strengths;
            return this;
        }

        /**
         * Milliseconds since the epoch; if never set the field stays 0, and getLoginDate() then
         * returns new Date(0).
         */
        Builder loginDate(final long loginDate)
        {
            this.loginDate = loginDate;
            return this;
        }

        Builder ticketType(final TicketType ticketType)
        {
            this.ticketType = ticketType;
            return this;
        }

        /**
         * This setter and the three after it store nothing locally and only forward to the
         * proxied-user builder.
         */
        Builder proxyGrantingProtocol(final ProxyGrantingProtocol proxyGrantingProtocol)
        {
            proxiedUser.proxyGrantingProtocol(proxyGrantingProtocol);
            return this;
        }

        Builder proxies(final List proxies)
        {
            this.proxiedUser.proxies(proxies);
            return this;
        }

        Builder pgtIou(final String pgtIou)
        {
            proxiedUser.pgtIou(pgtIou);
            return this;
        }

        Builder pgtId(final String pgtId)
        {
            proxiedUser.pgtId(pgtId);
            return this;
        }

        Builder extraGroups(final List extraGroups)
        {
            this.extraGroups = extraGroups;
            return this;
        }

        /**
         * From here to registrationLevelVersions, each setter forwards to the user-details
         * builder; none of them changes the uid.
         */
        Builder departmentNumber(final String departmentNumber)
        {
            userDetails.departmentNumber(departmentNumber);
            return this;
        }

        Builder email(final String email)
        {
            userDetails.email(email);
            return this;
        }

        Builder employeeNumber(final String employeeNumber)
        {
            userDetails.employeeNumber(employeeNumber);
            return this;
        }

        Builder employeeType(final String employeeType)
        {
            userDetails.employeeType(employeeType);
            return this;
        }

        Builder firstName(final String firstName)
        {
            userDetails.firstName(firstName);
            return this;
        }

        Builder lastName(final String lastName)
        {
            userDetails.lastName(lastName);
            return this;
        }

        Builder domain(final String domain)
        {
            userDetails.domain(domain);
            return this;
        }

        Builder domainUsername(final String domainUsername)
        {
            userDetails.domainUsername(domainUsername);
            return this;
        }

        Builder telephoneNumber(final String telephoneNumber)
        {
            userDetails.telephoneNumber(telephoneNumber);
            return this;
        }

        Builder userManager(final String userManager)
        {
            userDetails.userManager(userManager);
            return this;
        }

        Builder timeZone(final String timeZone)
        {
            userDetails.timeZone(timeZone);
            return this;
        }

        Builder locale(final String locale)
        {
            userDetails.locale(locale);
            return this;
        }

        Builder assuranceLevel(final AssuranceLevel assuranceLevel)
        {
            userDetails.assuranceLevel(assuranceLevel);
            return this;
        }

        Builder mobilePhoneNumber(final String mobilePhoneNumber)
        {
            userDetails.mobilePhoneNumber(mobilePhoneNumber);
            return this;
        }

        Builder orgId(final String orgId)
        {
            userDetails.orgId(orgId);
            return this;
        }

        Builder storkId(final String storkId)
        {
            userDetails.storkId(storkId);
            return this;
        }

        Builder tokenId(final String tokenId)
        {
            userDetails.tokenId(tokenId);
            return this;
        }

        Builder registrationLevelVersions(final Map registrationLevelVersions)
        {
            userDetails.registrationLevelVersions(registrationLevelVersions);
            return this;
        }

        /**
         * validate() runs first and may throw IllegalArgumentException; it also replaces this
         * builder's three list fields, which the constructor then reads, so the order of the two
         * calls matters.
         */
        ValidatedUserImpl build()
        {
            validate();
            return new ValidatedUserImpl(this);
        }

        private void validate()
                throws IllegalArgumentException
        {
            // Checked before the equals call below so that a missing user gives a clear message
            // rather than a NullPointerException.
            if (null == user)
            {
                throw new IllegalArgumentException("user cannot be null");
            }

            // A null uid also fails here, because equals with a null argument returns false.
            if (!user.equals(userDetails.getUid()))
            {
                throw new IllegalArgumentException("User and uid must be equal");
            }

            // Reassigns the builder's own fields, so the object built afterwards holds whatever
            // lists unmodifiableCopyAsList returns rather than the references the caller passed
            // in.
            groups = Collections4.unmodifiableCopyAsList(groups);
            extraGroups = Collections4.unmodifiableCopyAsList(extraGroups);
            strengths = Collections4.unmodifiableCopyAsList(strengths);
        }
    }

    // Data-fields
    private final String user;
    /**
     * Set from the builder after validate() has replaced it.
     */
    private final List groups;
    private final List strengths;

    // Policy-relevant time/group/definers
    private final long loginDate;
    /**
     * Taken from the builder as is; it stays null if ticketType was never set and the simple
     * constructor was used.
     */
    private final TicketType ticketType;
    private final List extraGroups;

    /**
     * Built once in the constructor; every pgt and proxy getter reads from this object.
     */
    private final BaseProxiedUser proxiedUser;
    private final BaseUserDetails userDetails;

    /**
     * Builds the nested proxied-user and user-details objects from their builders; validate() has
     * already checked the user and uid and replaced the lists.
     */
    private ValidatedUserImpl(final Builder builder)
    {
        this.groups = builder.groups;
        this.user = builder.user;
        this.strengths = builder.strengths;
        this.loginDate = builder.loginDate;
        this.ticketType = builder.ticketType;
        this.extraGroups = builder.extraGroups;
        this.proxiedUser = builder.proxiedUser.build();
        this.userDetails = builder.userDetails.build();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getGroups()
     */
    public List getGroups()
    {
        // Returns the stored list reference itself, with no new copy made per call.
        return groups;
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getUser()
     */
    public String getUser()
    {
        return user;
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getLoginDate()
     */
    public Date getLoginDate()
    {
        // Login time is kept as a long, and a new Date is created on each call, so changing the
        // returned Date cannot alter this object.
        return new Date(loginDate);
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getStrength()
     */
    public String getStrength()
    {
        // A null or empty list gives null; otherwise the first element is cast to String, so for
        // strengths ["A","B"] the result is "A", and a non-String first element throws
        // ClassCastException.
        if ((null == strengths) || strengths.isEmpty())
        {
            return null;
        }
        return (String) strengths.iterator().next();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getStrengths()
     */
    public List getStrengths()
    {
        return strengths;
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getPgtIou()
     */
    public String getPgtIou()
    {
        return proxiedUser.getPgtIou();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getPgtId()
     */
    public String getPgtId()
    {
        return proxiedUser.getPgtId();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getExtraGroups()
     */
    public List getExtraGroups()
    {
        return extraGroups;
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getDepartmentNumber()
     */
    public String getDepartmentNumber()
    {
        return userDetails.getDepartmentNumber();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getEmail()
     */
    public String getEmail()
    {
        return userDetails.getEmail();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getEmployeeNumber()
     */
    public String getEmployeeNumber()
    {
        return userDetails.getEmployeeNumber();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getEmployeeType()
     */
    public String getEmployeeType()
    {
        return userDetails.getEmployeeType();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getFirstName()
     */
    public String getFirstName()
    {
        return userDetails.getFirstName();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getLastName()
     */
    public String getLastName()
    {
        return userDetails.getLastName();
    }

    /**
     * Delegates like the other detail getters; the value comes from the built userDetails.
     */
    public String getDomain()
    {
        return userDetails.getDomain();
    }

    public String getDomainUsername()
    {
        return userDetails.getDomainUsername();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getTelephoneNumber()
     */
    public String getTelephoneNumber()
    {
        return userDetails.getTelephoneNumber();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getUserManager()
     */
    public String getUserManager()
    {
        return userDetails.getUserManager();
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getTimeZone()
     */
    public String getTimeZone()
    {
        return userDetails.getTimeZone();
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser#getLocale()
     */
    public String getLocale()
    {
        return userDetails.getLocale();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getTicketType()
     */
    public TicketType getTicketType()
    {
        return ticketType;
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getProxies()
     */
    public List getProxies()
    {
        return proxiedUser.getProxies();
    }

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.validation.ValidatedUser#getProxyGrantingProtocol()
     */
    public ProxyGrantingProtocol getProxyGrantingProtocol()
    {
        return proxiedUser.getProxyGrantingProtocol();
    }

    public AssuranceLevel getAssuranceLevel()
    {
        return userDetails.getAssuranceLevel();
    }

    public String getMobilePhoneNumber()
    {
        return userDetails.getMobilePhoneNumber();
    }

    public String getOrgId()
    {
        return userDetails.getOrgId();
    }

    public String getStorkId()
    {
        return userDetails.getStorkId();
    }

    public String getTokenId()
    {
        return userDetails.getTokenId();
    }

    /**
     * Returns whatever map the built userDetails holds; no wrapping happens in this class.
     */
    public Map getRegistrationLevelVersions()
    {
        return userDetails.getRegistrationLevelVersions();
    }

    /**
     * Returns user rather than userDetails.getUid(); validate() made the two equal when the object
     * was built.
     */
    public String getUid()
    {
        return getUser();
    }

    /**
     * Read from userDetails, unlike getUid(), which comes from the user field.
     */
    public String getUnversionedUid()
    {
        return userDetails.getUnversionedUid();
    }

    /**
     * Builds a multi-line dump starting with Object's default toString. It then writes user,
     * ticket type, the proxy block, login date and strengths, followed by each group and extra
     * group on its own numbered line, and ends with the user-details block.
     */
    public String toString()
    {
        final StringBuffer sbuff = new StringBuffer();
        sbuff.append(super.toString()).append(" :").append(Line.EOL);
        sbuff.append("\t-user: ").append(user).append(Line.EOL);
        sbuff.append("\t-ticketType: ").append(ticketType).append(Line.EOL);
        proxiedUser.toStringBuffer(sbuff);
        sbuff.append("\t-loginDate: ").append(new Date(loginDate)).append(Line.EOL);
        sbuff.append("\t-strengths: ").append(strengths).append(Line.EOL);

        // groups
        int size;
        // size is assigned inside the condition only after the null check passes, so a null list
        // never has size() called. For groups ["a","b"] this writes "-group (1): a" and "-group
        // (2): b".
        if ((null != groups) && ((size = groups.size()) > 0))
        {
            for (int i = 0; i < size; i++)
            {
                sbuff.append("\t-group (").append(i + 1).append("): ").append((String) groups.get(i)).append(Line.EOL);
            }
        }
        else
        {
            // Null and empty group lists both print "none".
            sbuff.append("\t-groups: " + "none").append(Line.EOL);
        }

        // extra groups
        if ((null != extraGroups) && ((size = extraGroups.size()) > 0))
        {
            for (int i = 0; i < size; i++)
            {
                // Same numbering as the groups loop; a non-String element makes the cast throw
                // ClassCastException.
                sbuff.append("\t-extraGroups (").append(i + 1).append("): ").append((String) extraGroups.get(i)).append(
                        Line.EOL);
            }
        }
        else
        {
            sbuff.append("\t-extraGroups: " + "none").append(Line.EOL);
        }

        // The details block comes last and writes into the same buffer through the details
        // object's own formatter.
        userDetails.toStringBuffer(sbuff);

        return sbuff.toString();
    }
}
