package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.Domain;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base class to all parameters that can be used to control the client login process.<br>
 * For example, the client can specify the service ticket to be used and the timezone+locale of the user.
 * <p>
 * The login parameters allowed are :
 * <ul>
 * <li>the service : {@link Service}</li>
 * <li>the renew : {@link Renew}</li>
 * <li>a gateway login : {@link Gateway}</li>
 * <li>the strength enable : {@link EnableStrength}</li>
 * <li>the solved ECAS domain : {@link DomainParameter}</li>
 * <li>a custom displayed description : {@link DisplayedDescription}</li>
 * <li>a custom application security level : {@link ApplicationSecurityLevelParameter}</li>
 * <li>a custom locale for i18n : {@link LocaleParameter}</li>
 * <li>a custom timezone : {@link TimeZoneParameter}</li>
 * <li>the use of a private service ticket if the service is internally authenticated and not public : {@link PrivateServiceTicket}</li>
 * <li>a custom user IP address to reflect the IP of a remote user : {@link UserAddressParameter}</li>
 * </ul>
 */
public abstract class LoginParameter implements Serializable {

  /**
   * Kept fixed so that already serialized parameters stay readable. Change it only when the
   * serialized form changes incompatibly.
   */
  private static final long serialVersionUID = -3495313420062327795L;

  /**
   * The private constructor closes the hierarchy. Only classes nested in this file can extend
   * LoginParameter, so the set of parameter kinds is fixed here.
   */
  private LoginParameter() {
  }

  /**
   * A service for which the login is required.
   */
  public static final class Service extends LoginParameter {

    private final String service;

    /**
     * Creates a new URL parameter.
     * @param service the URL of the service that requires ECAS's authentication.
     */
    public Service(final String service) {
      super();
      // Rejecting null here means getService never returns null.
      if (null == service)
        throw new IllegalArgumentException("null service");
      this.service = service;
    }

    /**
     * Retrieves the URL of the service to be authenticated by ECAS.
     * @return the service URL.
     */
    public String getService() {
      return service;
    }

    /** {@inheritDoc} */
    public boolean equals(final Object o) {
      if (this == o) return true;
      // The exact class is compared, so a parameter of another kind never equals this one, even if
      // it holds the same string.
      if (null == o || getClass() != o.getClass()) return false;
      final Service that = (Service) o;
      return !(null != service ? !service.equals(that.service) : that.service != null);
    }

    /** {@inheritDoc} */
    public int hashCode() {
      return null != service ? service.hashCode() : 0;
    }

    /** {@inheritDoc} */
    public String toString() {
      // The quotes keep empty or space-padded values visible. For a service "x" this prints
      // eu.zalsatro.digit.ecas.client.http.LoginParameter$Service{'x'}.
      return new StringBuffer(getClass().getName())
          .append("{'").append(service).append('\'')
          .append('}')
          .toString();
    }

    /**
     * Returns the parameter representing the specified service URL.
     * @param service the URL of the service.
     * @return the URL parameter.
     */
    public static Service valueOf(final String service) {
      return new Service(service);
    }

  }

  /**
   * A parameter indicating a boolean option.
   * <p>
   * Sub classes must provide public static TRUE and FALSE constants that are instances of that class and any number of
   * static utility methods valueOf(boolean)->new option(boolean).<br>
   * Further then they should be declared final.<br>
   * Given this set of constants and value factory methods uniqueness is guaranteed via equals() and hashCode().
   */
  public abstract static class BooleanParameter extends LoginParameter {

    private static int nextOrdinal = 0;
    /**
     * Each instance takes the next number from one counter shared by all boolean subclasses, so
     * every constant gets its own ordinal. The numbers follow class initialization order. If
     * Renew initializes first, Renew.TRUE gets 0 and Renew.FALSE gets 1, and the next subclass to
     * initialize starts at 2. Ordinals therefore depend on initialization order within a single
     * JVM run and cannot be relied on across processes.
     */
    private final int ordinal = nextOrdinal++;

    private final boolean enabled;

    /**
     * Also private, so only the nested boolean options can extend it. Their own private
     * constructors leave TRUE and FALSE as the only instances.
     */
    private BooleanParameter(final boolean enabled) {
      super();
      this.enabled = enabled;
    }

    /** @return true if the parameter is enabled, else false if it is disabled. */
    public boolean isEnabled() {
      return enabled;
    }

    /** {@inheritDoc} */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (null == o || getClass() != o.getClass()) return false;
      final BooleanParameter that = (BooleanParameter) o;
      // Comparing the flag alone is enough because the class check above keeps Renew.TRUE and
      // Gateway.TRUE unequal, even though both are enabled.
      return enabled == that.enabled;
    }

    /** {@inheritDoc} */
    public int hashCode() {
      // Built from the class name and the flag, the same fields equals compares, so equal
      // instances share one hash code in every process.
      return getClass().getName().hashCode() * 31 + (enabled ? 1 : 0);
    }

    /** {@inheritDoc} */
    public String toString() {
      return new StringBuffer(getClass().getName()).append('{').append(enabled).append('}').toString();
    }
  }

  /**
   * A boolean renew parameter used to indicate that authentication must be performed against ECAS's server, and not a
   * cached single sign on, even if the user is protentially authenticated.
   */
  public static final class Renew extends BooleanParameter {

    /** True if renewal is needed. */
    public static final Renew TRUE = new Renew(true);

    /** False if renewal is not needed. */
    public static final Renew FALSE = new Renew(false);

    private Renew(final boolean renew) {
      super(renew);
    }

    /**
     * Factory method.
     * @param renew True if renewal is needed.
     * @return TRUE if renewal is required, else FALSE.
     */
    public static Renew valueOf(final boolean renew) {
      // Always returns one of the two shared constants and never a new object. Gateway,
      // EnableStrength and PrivateServiceTicket follow the same rule.
      return renew ? TRUE : FALSE;
    }
  }

  /** A parameter to indicate that a login will only check if a user is already logged in (gateway login). */
  public static final class Gateway extends BooleanParameter {

    /** The gateway login must be performed (ECAS didn't perform authentication of the user). */
    public static final Gateway TRUE = new Gateway(true);

    /** The user will be authenticated interactively. */
    public static final Gateway FALSE = new Gateway(false);

    private Gateway(final boolean gateway) {
      super(gateway);
    }

    /**
     * Factory method.
     * @param gateway true if the user must be only checked, else false to allow interactive prompt.
     * @return TRUE if the user must only be checked.
     */
    public static Gateway valueOf(final boolean gateway) {
      return gateway ? TRUE : FALSE;
    }
  }

  /**
   * A parameter indicatig if strength based authentication must be enabled/disabled.
   * <p>
   * ECAS has multiple authentication options including a very primary username/password authentication or stronger ones
   * using an external server that invokes an external authentication mechanism such a digital smart card.<br>
   * Less strong means "supports an authentication mechanism that is less strong then the one requested during login".
   */
  public static final class EnableStrength extends BooleanParameter {

    /** Enables strength based authentication. */
    public static final EnableStrength TRUE = new EnableStrength(true);

    /**
     * Less strong authentication is allowed, this may be considered a security risk when authenticating to a service
     * that requests a given authentication strength.
     */
    public static final EnableStrength FALSE = new EnableStrength(false);

    private EnableStrength(final boolean enableStrength) {
      super(enableStrength);
    }

    /**
     * Factory method.
     * @param enableStrength True if strength based authentication must be performed.
     * @return TRUE if strength authentication must be enabled.
     */
    public static EnableStrength valueOf(final boolean enableStrength) {
      return enableStrength ? TRUE : FALSE;
    }
  }

  /** A parameter used to detect the user's locale instead of relying on what is detected automatically by ECAS. */
  public static final class LocaleParameter extends LoginParameter {

    private final Locale locale;

    /**
     * Creates a new parameter.
     * @param locale the user locale (language).
     */
    public LocaleParameter(final Locale locale) {
      super();
      // A null locale throws here. Callers that want to skip a missing locale must check before
      // calling, as the LoginParameters builder does; the same holds for timezone, domain and
      // description.
      if (null == locale)
        throw new IllegalArgumentException("null locale");
      this.locale = locale;
    }

    /**
     * Returns the user locale (language).
     * @return the user locale.
     */
    public Locale getLocale() {
      return locale;
    }

    /** {@inheritDoc} */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (null == o || getClass() != o.getClass()) return false;
      final LocaleParameter that = (LocaleParameter) o;
      return !(null != locale ? !locale.equals(that.locale) : that.locale != null);
    }

    /** {@inheritDoc} */
    public int hashCode() {
      return null != locale ? locale.hashCode() : 0;
    }

    /** {@inheritDoc} */
    public String toString() {
      return new StringBuffer(getClass().getName()).append("{").append(locale).append('}').toString();
    }

    /**
     * Returns the parameter representing the specified locale.
     * @param locale the user locale.
     * @return the locale parameter.
     */
    public static LocaleParameter valueOf(final Locale locale) {
      return new LocaleParameter(locale);
    }
  }

  /** A parameter used to define the timezone of the user instead of relying on what is automatically detected by ECAS. */
  public static final class TimeZoneParameter extends LoginParameter {

    private final TimeZone timeZone;

    /**
     * Creates a new parameter.
     * @param timeZone the binded timezone.
     */
    public TimeZoneParameter(final TimeZone timeZone) {
      super();
      if (null == timeZone)
        throw new IllegalArgumentException("null timeZone");
      this.timeZone = timeZone;
    }

    /**
     * Returns the user's timezone.
     * @return the timezone parameter.
     */
    public TimeZone getTimeZone() {
      return timeZone;
    }

    /** {@inheritDoc} */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (null == o || getClass() != o.getClass()) return false;
      final TimeZoneParameter that = (TimeZoneParameter) o;
      return !(null != timeZone ? !timeZone.equals(that.timeZone) : that.timeZone != null);
    }

    /** {@inheritDoc} */
    public int hashCode() {
      return null != timeZone ? timeZone.hashCode() : 0;
    }

    /** {@inheritDoc} */
    public String toString() {
      return new StringBuffer(getClass().getName()).append("{").append(timeZone).append('}').toString();
    }

    /**
     * Retrieves the parameter representing the passed timezone.
     * @param timeZone the user's timezone.
     * @return the user timezone parameter.
     */
    public static TimeZoneParameter valueOf(final TimeZone timeZone) {
      return new TimeZoneParameter(timeZone);
    }
  }

  /**
   * A parameter used to restrict the login process to the given domain. <br>
   * The normal ECAS login process is multi domain. However, in certain restricted situations a mono domain login
   * process can be needed. For example, if a user must login as an external user only (i.e., for infrastructure
   * purposes) could use this login parameter to limit login process.
   */
  public static final class DomainParameter extends LoginParameter {

    private final Domain domain;

    /**
     * Creates a new parameter.
     * @param domain the ECAS domain to be used.
     */
    public DomainParameter(final Domain domain) {
      super();
      if (null == domain)
        throw new IllegalArgumentException("null domain");
      this.domain = domain;
    }

    /**
     * Returns the ECAS domain.
     * @return the ECAS domain.
     */
    public Domain getDomain() {
      return domain;
    }

    /** {@inheritDoc} */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (null == o || getClass() != o.getClass()) return false;
      final DomainParameter that = (DomainParameter) o;
      return !(null != domain ? !domain.equals(that.domain) : that.domain != null);
    }

    /** {@inheritDoc} */
    public int hashCode() {
      return null != domain ? domain.hashCode() : 0;
    }

    /** {@inheritDoc} */
    public String toString() {
      return new StringBuffer(getClass().getName()).append("{").append(domain).append('}').toString();
    }

    /**
     * Returns the parameter representing the specified ECAS domain.
     * @param domain the ECAS domain.
     * @return the domain parameter.
     */
    public static DomainParameter valueOf(final Domain domain) {
      return new DomainParameter(domain);
    }
  }

  /**
   * A text description that can be displayed in the login page.
   */
  public static final class DisplayedDescription extends LoginParameter {

    private final String displayedDescription;

    /**
     * Create a new parameter.
     * @param displayedDescription the text to be displayed.
     */
    public DisplayedDescription(final String displayedDescription) {
      super();
      // Only null is rejected; an empty string is accepted and stored as given.
      if (null == displayedDescription)
        throw new IllegalArgumentException("null displayedDescription");
      this.displayedDescription = displayedDescription;

    }

    /**
     * Returns the description of the login process.
     * @return the login description.
     */
    public String getDisplayedDescription() {
      return displayedDescription;
    }

    /** {@inheritDoc} */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (null == o || getClass() != o.getClass()) return false;
      final DisplayedDescription that = (DisplayedDescription) o;
      return !(null != displayedDescription ? !displayedDescription.equals(that.displayedDescription) : that.displayedDescription != null);
    }

    /** {@inheritDoc} */
    public int hashCode() {
      return null != displayedDescription ? displayedDescription.hashCode() : 0;
    }

    /** {@inheritDoc} */
    public String toString() {
      return new StringBuffer(getClass().getName()).append("{'").append(displayedDescription).append('\'').append('}').toString();
    }

    /**
     * Returns the parameter used to customize the description associated with the login procedure.
     * @param displayedDescription the text to be displayed on the login page.
     * @return the description parameter.
     */
    public static DisplayedDescription valueOf(final String displayedDescription) {
      return new DisplayedDescription(displayedDescription);
    }
  }

  /**
   * Indicates the security level of the service which will be used. <br>
   * A null security level is replaced by {@link ApplicationSecurityLevel#NO_SECURITY}.
   */
  public static final class ApplicationSecurityLevelParameter extends LoginParameter {

    private final ApplicationSecurityLevel applicationSecurityLevel;

    /**
     * Creates a new parameter.
     * @param applicationSecurityLevel the security level of the application.
     */
    public ApplicationSecurityLevelParameter(final ApplicationSecurityLevel applicationSecurityLevel) {
      super();
      // Null is mapped to NO_SECURITY instead of being rejected. valueOf(null) and
      // valueOf(NO_SECURITY) therefore produce equal parameters, and the field is never null.
      // Every other value-carrying parameter throws on null instead.
      this.applicationSecurityLevel = null == applicationSecurityLevel ? ApplicationSecurityLevel.NO_SECURITY : applicationSecurityLevel;
    }

    /**
     * Returns the security level.
     * @return the security level.
     */
    public ApplicationSecurityLevel getApplicationSecurityLevel() {
      return applicationSecurityLevel;
    }

    /** {@inheritDoc} */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (null == o || getClass() != o.getClass()) return false;
      final ApplicationSecurityLevelParameter that = (ApplicationSecurityLevelParameter) o;
      return !(null != applicationSecurityLevel ? !applicationSecurityLevel.equals(that.applicationSecurityLevel) : that.applicationSecurityLevel != null);
    }

    /** {@inheritDoc} */
    public int hashCode() {
      return null != applicationSecurityLevel ? applicationSecurityLevel.hashCode() : 0;
    }

    /** {@inheritDoc} */
    public String toString() {
      return new StringBuffer(getClass().getName()).append("{").append(applicationSecurityLevel).append('}').toString();
    }

    /**
     * Returns the parameter representing the specified security level.
     * @param applicationSecurityLevel the security level of the application.
     * @return the security level parameter.
     */
    public static ApplicationSecurityLevelParameter valueOf(final ApplicationSecurityLevel applicationSecurityLevel) {
      return new ApplicationSecurityLevelParameter(applicationSecurityLevel);
    }
  }

  /**
   * Indicates that a private service ticket is needed. <br>
   * A private service ticket is a ticket usable only by one service (private).
   */
  public static final class PrivateServiceTicket extends BooleanParameter {

    /** ECAS must generate a private service ticket. */
    public static final PrivateServiceTicket TRUE = new PrivateServiceTicket(true);

    /** ECAS must generate a public service ticket. */
    public static final PrivateServiceTicket FALSE = new PrivateServiceTicket(false);

    private PrivateServiceTicket(final boolean privateServiceTicket) {
      super(privateServiceTicket);
    }

    /**
     * Returns the corresponding parameter depending if the service ticket has or not to be private.
     * @param privateServiceTicket true for generating an ECAS private ticket that could be sent to a local service, false otherwise.
     * @return the service ticket parameter.
     */
    public static PrivateServiceTicket valueOf(final boolean privateServiceTicket) {
      return privateServiceTicket ? TRUE : FALSE;
    }
  }

  /** Allows sending the IP of the (remote) user performing the login process instead of relying on the server-side. */
  public static final class UserAddressParameter extends LoginParameter {

    private final String userAddress;

    /**
     * Creates a new parameter.
     * @param userAddress the IP address of the user.
     */
    public UserAddressParameter(final String userAddress) {
      super();
      // Only null is rejected. The text is stored unchecked, so any string is accepted, including
      // one that is not an IP address.
      if (null == userAddress)
        throw new IllegalArgumentException("null userAddress");
      this.userAddress = userAddress;
    }

    /**
     * Returns the IP address of the user.
     * @return the IP address.
     */
    public String getUserAddress() {
      return userAddress;
    }

    /** {@inheritDoc} */
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (null == o || getClass() != o.getClass()) return false;
      final UserAddressParameter that = (UserAddressParameter) o;
      return !(null != userAddress ? !userAddress.equals(that.userAddress) : that.userAddress != null);
    }

    /** {@inheritDoc} */
    public int hashCode() {
      return null != userAddress ? userAddress.hashCode() : 0;
    }

    /** {@inheritDoc} */
    public String toString() {
      return new StringBuffer(getClass().getName()).append("{").append(userAddress).append('}').toString();
    }

    /**
     * Returns the parameter used to associate an IP address to the login process.
     * @param userAddress the user IP address.
     * @return the user IP address parameter.
     */
    public static UserAddressParameter valueOf(final String userAddress) {
      return new UserAddressParameter(userAddress);
    }
  }

}
