package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseSsoUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.DetailedUser;
import eu.zalsatro.digit.ecas.client.jaas.ExtendedUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;

import java.security.Principal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginContext;

import org.apache.catalina.realm.GenericPrincipal;

/**
 * ECAS specific extension of {@link GenericPrincipal} to store other ECAS user attributes after
 * successful authentication.
 *
 */
public final class EcasPrincipal extends GenericPrincipal implements DetailedUser {

    /**
     * These detail objects are set once in the constructor and never reassigned. Every getter
     * below reads from them or from the superclass, and never from the DetailedUser passed in.
     */
    private final TicketType          ticketType;
    private final BaseProxiedUser     proxiedUser;
    private final BaseSsoUser         ssoUser;
    private final BaseUserDetails     userDetails;
    private final ExtendedUserDetails extendedUserDetails;

    /**
     * Construct a new Principal for the specified user and with the specified roles.
     *
     * @param name     The username of the user represented by this Principal
     * @param password Credentials used to authenticate this user
     * @param roles    List of roles (must be Strings) possessed by this user
     * @param user     detailed user object containing extended details
     */
    public EcasPrincipal(final String name, final String password, final List<String> roles,
                         final DetailedUser user) {
        // wrap up name, password, roles to superclass
        super(name, password, roles);

        // store other user attributes from DetailedUser
        this.ticketType = user.getTicketType();

        // Each builder receives the whole DetailedUser, and each build() keeps one slice of it:
        // proxy data, SSO data, or user attributes. All three constructors repeat this same
        // sequence, so change them together.
        final BaseProxiedUser.Builder proxyBuilder = new BaseProxiedUser.Builder(user);
        final BaseSsoUser.Builder ssoBuilder = new BaseSsoUser.Builder(user);
        final BaseUserDetails.Builder detailsBuilder = new BaseUserDetails.Builder(user);

        this.proxiedUser = proxyBuilder.build();
        this.ssoUser = ssoBuilder.build();
        this.userDetails = detailsBuilder.build();
        // Unlike the other three, this is stored as the reference the DetailedUser returns, not
        // rebuilt through a builder.
        this.extendedUserDetails = user.getExtendedUserDetails();
    }

    /**
     * Construct a new Principal for the specified user and with the specified roles.
     *
     * @param name     The username of the user represented by this Principal
     * @param password Credentials used to authenticate this user
     * @param roles    List of roles (must be Strings) possessed by this user
     * @param gssUser  the Principal that is returned to the application when calling the
     *                 getUserPrincipal() or getCallerPrincipal() methods
     * @param user     detailed user object containing extended details
     */
    public EcasPrincipal(final String name, final String password, final List<String> roles,
                         final Principal gssUser, final DetailedUser user) {
        // wrap up name, password, roles to superclass
        super(name, password, roles, gssUser);

        // store other user attributes from DetailedUser
        this.ticketType = user.getTicketType();

        final BaseProxiedUser.Builder proxyBuilder = new BaseProxiedUser.Builder(user);
        final BaseSsoUser.Builder ssoBuilder = new BaseSsoUser.Builder(user);
        final BaseUserDetails.Builder detailsBuilder = new BaseUserDetails.Builder(user);

        this.proxiedUser = proxyBuilder.build();
        this.ssoUser = ssoBuilder.build();
        this.userDetails = detailsBuilder.build();
        this.extendedUserDetails = user.getExtendedUserDetails();
    }

    /**
     * Construct a new Principal for the specified user, with the specified roles, user principal
     * and login context.
     *
     * @param name         The username of the user represented by this Principal
     * @param password     Credentials used to authenticate this user
     * @param roles        List of roles (must be Strings) possessed by this user
     * @param gssUser      the Principal that is returned to the application when calling the
     *                     getUserPrincipal() or getCallerPrincipal() methods
     * @param loginContext the JAAS login context which created and authenticated this principal
     * @param user         detailed user object containing extended details
     */
    public EcasPrincipal(final String name, final String password, final List<String> roles,
                         final Principal gssUser, final LoginContext loginContext,
                         final DetailedUser user) {
        // wrap up name, password, roles to superclass
        super(name, password, roles, gssUser, loginContext);

        // store other user attributes from DetailedUser
        this.ticketType = user.getTicketType();

        final BaseProxiedUser.Builder proxyBuilder = new BaseProxiedUser.Builder(user);
        final BaseSsoUser.Builder ssoBuilder = new BaseSsoUser.Builder(user);
        final BaseUserDetails.Builder detailsBuilder = new BaseUserDetails.Builder(user);

        this.proxiedUser = proxyBuilder.build();
        this.ssoUser = ssoBuilder.build();
        this.userDetails = detailsBuilder.build();
        this.extendedUserDetails = user.getExtendedUserDetails();
    }


    /**
     * Return a String representation of this object, which exposes only information that should be
     * public.
     */
    @Override
    public String toString() {
        // Only the class name, the user name and the roles are printed. The password and user
        // details are left out. For name "u1" and roles {"a","b"} the result is
        // "eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasPrincipal[u1(a,b)]". With no roles it is
        // "...EcasPrincipal[u1]".
        final StringBuilder sb = new StringBuilder(getClass().getName());
        sb.append("[");
        sb.append(name);
        if (roles.length > 0) {
            sb.append("(");
            for (int ix = 0; ix < roles.length; ix++) {
                // A separator goes before every role except the first, so no comma trails the
                // list.
                if (ix != 0) {
                    sb.append(",");
                }
                sb.append(roles[ix]);
            }
            sb.append(")");
        }
        sb.append("]");
        return sb.toString();
    }

    /* DetailedUser Interface Methods */
    @Override
    public List getProxies() {
        return this.proxiedUser.getProxies();
    }

    @Override
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return this.proxiedUser.getProxyGrantingProtocol();
    }

    @Override
    public String getPgtId() {
        return this.proxiedUser.getPgtId();
    }

    @Override
    public List getAuthenticationStrengths() {
        return this.ssoUser.getAuthenticationStrengths();
    }

    @Override
    public Date getAuthenticationTime() {
        return this.ssoUser.getAuthenticationTime();
    }

    @Override
    public boolean isFromSingleSignOn() {
        return this.ssoUser.isFromSingleSignOn();
    }

    @Override
    public String getPgtIou() {
        return this.proxiedUser.getPgtIou();
    }

    /*  User Interface Methods */
    @Override
    public String getDepartmentNumber() {
        return this.userDetails.getDepartmentNumber();
    }

    @Override
    public String getEmail() {
        return this.userDetails.getEmail();
    }

    @Override
    public String getEmployeeNumber() {
        return this.userDetails.getEmployeeNumber();
    }

    @Override
    public String getEmployeeType() {
        return this.userDetails.getEmployeeType();
    }

    @Override
    public String getFirstName() {
        return this.userDetails.getFirstName();
    }

    @Override
    public String getLastName() {
        return this.userDetails.getLastName();
    }

    @Override
    public String getDomain() {
        return this.userDetails.getDomain();
    }

    @Override
    public String getDomainUsername() {
        return this.userDetails.getDomainUsername();
    }

    @Override
    public String getTelephoneNumber() {
        return userDetails.getTelephoneNumber();
    }

    @Override
    public Boolean getTeleworkingPriority() {
        return userDetails.getTeleworkingPriority();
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
        // The ticket type comes from its own field, captured in the constructor, not from
        // userDetails.
        return this.ticketType;
    }

    @Override
    public AssuranceLevel getAssuranceLevel() {
        return this.userDetails.getAssuranceLevel();
    }

    @Override
    public String getMobilePhoneNumber() {
        return this.userDetails.getMobilePhoneNumber();
    }

    @Override
    public String getOrgId() {
        return this.userDetails.getOrgId();
    }

    @Override
    public String getStorkId() {
        // Both identifiers resolve to the same eIDAS value, so getStorkId() and getEidasId()
        // always return the same result.
        return getEidasId();
    }

    public String getEidasId() {
        return this.userDetails.getStorkId();
    }

    @Override
    public String getTokenCramId() {
        return this.userDetails.getTokenCramId();
    }

    @Override
    public String getTokenId() {
        return this.userDetails.getTokenId();
    }

    @Override
    public Map getRegistrationLevelVersions() {
        return this.userDetails.getRegistrationLevelVersions();
    }

    @Override
    public String getDeviceName() {
        return this.userDetails.getDeviceName();
    }

    @Override
    public MobileDevice getMobileDevice() {
        return this.userDetails.getMobileDevice();
    }

    @Override
    public Map getExtendedAttributes() {
        return this.userDetails.getExtendedAttributes();
    }

    /* ExtendedUserDetails interface methods */
    @Override
    public ExtendedUserDetails getExtendedUserDetails() {
        return this.extendedUserDetails;
    }

    // The uid is the principal name
    @Override
    public String getUid() {
        // The uid is the name given to the superclass, not a value from userDetails. It can
        // therefore differ from getUnversionedUid(), which does come from userDetails.
        return getName();
    }

    @Override
    public String getUnversionedUid() {
        return this.userDetails.getUnversionedUid();
    }
}
