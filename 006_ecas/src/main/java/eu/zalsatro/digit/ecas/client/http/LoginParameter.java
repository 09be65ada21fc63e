/*
 * Models login settings as small immutable value objects, one nested class per kind, each holding
 * a service string, locale, time zone, domain, displayed description, security level, user address
 * or a boolean flag. The flag kinds extend a shared boolean base and expose just two shared
 * constants each, which their valueOf hands out instead of allocating. Every kind equals only an
 * instance of the very same class holding an equal value. The LoginParameters builder in this
 * package stores them in a map keyed by class name, so at most one value of each kind is kept.
 * Most kinds reject a null value, while the security level kind replaces null with a default.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.Domain;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wrapper class for login parameters.
 */
public abstract class LoginParameter
    implements Serializable
  {
    /**
     * Fixes the serial form of the base class; the nested classes declare no serialVersionUID, so
     * the JVM derives theirs from their structure and any change to them alters it.
     */
    private static final long serialVersionUID = -3495313420062327795L;


    /**
     * Private, so only classes nested in LoginParameter can extend it; the set of kinds is
     * therefore limited to those declared here.
     */
    private LoginParameter()
      {
        super();
      }

    /**
     * Service LoginParameter implementation.
     */
    public static final class Service extends LoginParameter
      {
        /**
         * Never null once constructed, because the constructor throws before assigning.
         */
        private final String service;


        /**
         * Constructor.
         *
         * @param service service URL
         */
        public Service(final String service)
          {
            // Rejects null so each Service holds a value; an empty string is still accepted as
            // given.
            if (null == service) throw new IllegalArgumentException("null service");

            this.service = service;
          }

        /**
         * Gets the service URL.
         *
         * @return service URL
         */
        public String getService()
          {
            return this.service;
          }

        /**
         *{@inheritDoc}
         */
        public boolean equals(Object o)
          {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            final Service that = (Service) o;
            // Returns false when the two strings differ and true otherwise, so Service("a") equals
            // another Service("a") but not Service("b").
            return (this.service != null ? !this.service.equals(that.service) : that.service != null) ? false : true;
          }

        /**
         *{@inheritDoc}
         */
        public int hashCode()
          {
            // Agrees with equals: equal service strings give equal hashes, which the HashSet
            // copies made by LoginParameters.getParameters depend on.
            return (this.service != null ? this.service.hashCode() : 0);
          }

        /**
         *{@inheritDoc}
         */
        public String toString()
          {
            // A service of app prints as
            // eu.zalsatro.digit.ecas.client.http.LoginParameter$Service{'app'}, with the name of the
            // nested class after the dollar sign.
            return new StringBuffer().append(getClass().getName()).append('{').append('\'').append(this.service).append('\'').append('}').toString();
          }

        /**
         * Factory method.
         *
         * @param service service URL
         * @return {@link Service LoginParameter.Service} instance
         */
        public static Service valueOf(final String service)
          {
            // Creates a new object on every call, unlike the flag kinds, so two results are equal
            // but not identical.
            return new Service(service);
          }
      }

    /**
     * BooleanLoginParameter LoginParameter.
     */
    public static abstract class BooleanParameter extends LoginParameter
      {
        /**
         * Shared by every BooleanParameter subclass, so it counts constructions across all flag
         * kinds together, not per kind.
         */
        private static int nextOrdinal = 0;

        /**
         * Takes the counter's current value and then increments it, so numbering follows the order
         * in which subclasses are initialised; if Renew initialises first, Renew.TRUE gets 0 and
         * Renew.FALSE gets 1.
         */
        private final int ordinal = nextOrdinal++;
        /**
         * The only state that equals and hashCode look at besides the class.
         */
        private final boolean enabled;


        /**
         * Constructor.
         *
         * @param enabled enabled flag
         */
        private BooleanParameter(final boolean enabled)
          {
            // Private, so only the flag classes nested in LoginParameter can call it; each passes
            // its own flag straight through.
            this.enabled = enabled;
          }

        /**
         * Gets the enabled flag.
         *
         * @return boolean flag
         */
        public boolean isEnabled()
          {
            return this.enabled;
          }

        /**
         *{@inheritDoc}
         */
        public boolean equals(Object o)
          {
            if (this == o) { return true; }
            // Exact class match rather than instanceof, so Renew.TRUE and Gateway.TRUE are not
            // equal even though both hold true.
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            final BooleanParameter that = (BooleanParameter) o;
            // Within one kind only the flag separates instances, so any two TRUE-valued objects of
            // that kind are equal.
            if (this.enabled != that.enabled) { return false; }

            return true;
          }

        /**
         *{@inheritDoc}
         */
        public int hashCode()
          {
            // The hash uses only the class name and the flag, the same state that equals compares,
            // so equal instances hash alike in every JVM whatever the class initialisation order.
            return getClass().getName().hashCode() * 31 + (this.enabled ? 1 : 0);
          }

        /**
         *{@inheritDoc}
         */
        public String toString()
          {
            // Renew.TRUE prints as eu.zalsatro.digit.ecas.client.http.LoginParameter$Renew{true},
            // the nested class name followed by the flag.
            return new StringBuffer().append(getClass().getName()).append('{').append(this.enabled).append('}').toString();
          }
      }

    /**
     * Renew LoginParameter implementation.
     */
    public static final class Renew extends BooleanParameter
      {
        /**
         * Built once when Renew is initialised; together with FALSE these are the only instances
         * valueOf returns.
         */
        public static final Renew TRUE = new Renew(true);
        /**
         * Renew is Serializable and defines no readResolve, so deserialising yields a distinct
         * object with the same flag; compare with equals rather than ==.
         */
        public static final Renew FALSE = new Renew(false);


        /**
         * Constructor.
         *
         * @param renew renew flag
         */
        private Renew(final boolean renew)
          {
            // Private, so code outside LoginParameter obtains instances only through TRUE, FALSE
            // or valueOf.
            super(renew);
          }

        /**
         * Factory method.
         *
         * @param renew renew flag
         * @return {@link Renew LoginParameter.Renew} instance
         */
        public static Renew valueOf(final boolean renew)
          {
            // Returns a shared constant instead of allocating, so valueOf(true) == valueOf(true)
            // holds within one JVM.
            return renew ? TRUE : FALSE;
          }
      }

    /**
     * Gateway LoginParameter implementation.
     */
    public static final class Gateway extends BooleanParameter
      {
        /**
         * Created once at class initialisation; with FALSE these are the only Gateway values
         * valueOf returns.
         */
        public static final Gateway TRUE = new Gateway(true);
        public static final Gateway FALSE = new Gateway(false);


        /**
         * Constructor.
         *
         * @param gateway gateway flag
         */
        private Gateway(final boolean gateway)
          {
            // Private, so outside LoginParameter only the two constants are reachable.
            super(gateway);
          }

        /**
         * Factory method.
         *
         * @param gateway gateway flag
         * @return {@link Gateway LoginParameter.Gateway} instance
         */
        public static Gateway valueOf(final boolean gateway)
          {
            // Picks one of the two shared constants; no new object is made.
            return gateway ? TRUE : FALSE;
          }
      }

    /**
     * EnableStrength LoginParameter implementation.
     */
    public static final class EnableStrength extends BooleanParameter
      {
        /**
         * Same two-constant pattern as Renew and Gateway, each holding its own flag.
         */
        public static final EnableStrength TRUE = new EnableStrength(true);
        public static final EnableStrength FALSE = new EnableStrength(false);


        /**
         * Constructor.
         *
         * @param enableStrength enable strength flag
         */
        private EnableStrength(final boolean enableStrength)
          {
            // Private, so outside LoginParameter only TRUE and FALSE exist.
            super(enableStrength);
          }

        /**
         * Factory method.
         *
         * @param enableStrength enable strength flag
         * @return {@link EnableStrength LoginParameter.EnableStrength} instance
         */
        public static EnableStrength valueOf(final boolean enableStrength)
          {
            // Picks one of the two shared constants; no new object is made.
            return enableStrength ? TRUE : FALSE;
          }
      }

    /**
     * Locale LoginParameter implementation.
     */
    public static final class LocaleParameter extends LoginParameter
      {
        /**
         * Never null, since the constructor rejects it; Locale objects cannot be changed after
         * creation, so this parameter cannot change either.
         */
        private final Locale locale;


        /**
         * Constructor.
         *
         * @param locale locale
         */
        public LocaleParameter(final Locale locale)
          {
            // Calls the private LoginParameter constructor, reachable here because this class is
            // nested in it.
            super();

            // Null is refused here, while LoginParameters.Builder.locale skips a null locale
            // before ever calling valueOf.
            if (null == locale) throw new IllegalArgumentException("null locale");

            this.locale = locale;
          }

        /**
         * Gets the locale.
         *
         * @return locale
         */
        public Locale getLocale()
          {
            // Returns the stored Locale itself; since Locale is immutable, callers cannot alter
            // this parameter through it.
            return this.locale;
          }

        /**
         *{@inheritDoc}
         */
        public boolean equals(Object o)
          {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            final LocaleParameter that = (LocaleParameter) o;
            // Delegates to Locale.equals, so Locale.FRANCE equals new Locale("fr", "FR") but not
            // Locale.FRENCH, which has no country.
            return (this.locale != null ? !this.locale.equals(that.locale) : that.locale != null) ? false : true;
          }

        /**
         *{@inheritDoc}
         */
        public int hashCode()
          {
            return (this.locale != null ? this.locale.hashCode() : 0);
          }

        /**
         *{@inheritDoc}
         */
        public String toString()
          {
            // Appends the locale's own text without quotes, so Locale.FRANCE prints as
            // ...LoginParameter$LocaleParameter{fr_FR}.
            return new StringBuffer().append(getClass().getName()).append('{').append(this.locale).append('}').toString();
          }

        /**
         * Factory method.
         *
         * @param locale locale
         * @return {@link LocaleParameter LoginParameter.LocaleParameter} instance
         */
        public static LocaleParameter valueOf(final Locale locale)
          {
            // New instance on every call; a null locale still fails in the constructor.
            return new LocaleParameter(locale);
          }
      }

    /**
     * TimeZone LoginParameter implementation.
     */
    public static final class TimeZoneParameter extends LoginParameter
      {
        /**
         * Holds the caller's own TimeZone object, not a copy, and getTimeZone hands back that same
         * object.
         */
        private final TimeZone timeZone;


        /**
         * Constructor.
         *
         * @param timeZone timeZone
         */
        public TimeZoneParameter(final TimeZone timeZone)
          {
            super();

            // Null is refused; LoginParameters.Builder.timeZone filters null before reaching here.
            if (null == timeZone) throw new IllegalArgumentException("null timeZone");

            this.timeZone = timeZone;
          }

        /**
         * Gets the timeZone.
         *
         * @return `timeZone`
         */
        public TimeZone getTimeZone()
          {
            return this.timeZone;
          }

        /**
         *{@inheritDoc}
         */
        public boolean equals(Object o)
          {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            final TimeZoneParameter that = (TimeZoneParameter) o;
            // Equality and hashing come from the TimeZone object itself, so they reflect whatever
            // state it holds at the time of the call.
            return (this.timeZone != null ? !this.timeZone.equals(that.timeZone) : that.timeZone != null) ? false : true;
          }

        /**
         *{@inheritDoc}
         */
        public int hashCode()
          {
            return (this.timeZone != null ? this.timeZone.hashCode() : 0);
          }

        /**
         *{@inheritDoc}
         */
        public String toString()
          {
            // The time zone's own toString appears between the braces.
            return new StringBuffer().append(getClass().getName()).append('{').append(this.timeZone).append('}').toString();
          }

        /**
         * Factory method.
         *
         * @param timeZone timeZone
         * @return {@link TimeZoneParameter LoginParameter.TimeZoneParameter} instance
         */
        public static TimeZoneParameter valueOf(final TimeZone timeZone)
          {
            return new TimeZoneParameter(timeZone);
          }
      }

    /**
     * Domain LoginParameter implementation.
     */
    public static final class DomainParameter extends LoginParameter
      {
        /**
         * Never null after construction; equality, hashing and printing all come from Domain's own
         * methods.
         */
        private final Domain domain;


        /**
         * Constructor.
         *
         * @param domain domain
         */
        public DomainParameter(final Domain domain)
          {
            super();

            // Null is refused; LoginParameters.Builder.domain skips null before calling valueOf.
            if (null == domain) throw new IllegalArgumentException("null domain");

            this.domain = domain;
          }

        /**
         * Gets the domain.
         *
         * @return `domain`
         */
        public Domain getDomain()
          {
            return this.domain;
          }

        /**
         *{@inheritDoc}
         */
        public boolean equals(Object o)
          {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            final DomainParameter that = (DomainParameter) o;
            // Two instances are equal exactly when their Domain values are equal by Domain.equals.
            return (this.domain != null ? !this.domain.equals(that.domain) : that.domain != null) ? false : true;
          }

        /**
         *{@inheritDoc}
         */
        public int hashCode()
          {
            return (this.domain != null ? this.domain.hashCode() : 0);
          }

        /**
         *{@inheritDoc}
         */
        public String toString()
          {
            return new StringBuffer().append(getClass().getName()).append('{').append(this.domain).append('}').toString();
          }

        /**
         * Factory method.
         *
         * @param domain domain
         * @return {@link DomainParameter LoginParameter.DomainParameter} instance
         */
        public static DomainParameter valueOf(final Domain domain)
          {
            // New instance on every call; a null domain still fails in the constructor.
            return new DomainParameter(domain);
          }
      }

    /**
     * DisplayedDescription LoginParameter implementation.
     */
    public static final class DisplayedDescription extends LoginParameter
      {
        /**
         * Never null; empty or blank strings are kept as given.
         */
        private final String displayedDescription;


        /**
         * Constructor.
         *
         * @param displayedDescription displayedDescription
         */
        public DisplayedDescription(final String displayedDescription)
          {
            super();

            // Null is refused; LoginParameters.Builder.displayedDescription skips null before
            // calling valueOf.
            if (null == displayedDescription) throw new IllegalArgumentException("null displayedDescription");

            this.displayedDescription = displayedDescription;
          }

        /**
         * Gets the displayedDescription.
         *
         * @return `displayedDescription`
         */
        public String getDisplayedDescription()
          {
            return this.displayedDescription;
          }

        /**
         *{@inheritDoc}
         */
        public boolean equals(Object o)
          {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            final DisplayedDescription that = (DisplayedDescription) o;
            // Returns false when the strings differ and true otherwise, so comparison is
            // case-sensitive: "Hello" and "hello" are not equal.
            return (this.displayedDescription != null ? !this.displayedDescription.equals(that.displayedDescription) : that.displayedDescription != null)
                    ? false
                    : true;
          }

        /**
         *{@inheritDoc}
         */
        public int hashCode()
          {
            return (this.displayedDescription != null ? this.displayedDescription.hashCode() : 0);
          }

        /**
         *{@inheritDoc}
         */
        public String toString()
          {
            // Quotes the value, so "Hello" prints as
            // ...LoginParameter$DisplayedDescription{'Hello'} and an empty description shows as
            // {''}.
            return new StringBuffer().append(getClass().getName()).append('{').append('\'').append(this.displayedDescription).append('\'').append('}')
                    .toString();
          }

        /**
         * Factory method.
         *
         * @param displayedDescription displayedDescription
         * @return {@link DisplayedDescription LoginParameter.DisplayedDescription} instance
         */
        public static DisplayedDescription valueOf(final String displayedDescription)
          {
            return new DisplayedDescription(displayedDescription);
          }
      }

    /**
     * ApplicationSecurityLevel LoginParameter implementation.
     */
    public static final class ApplicationSecurityLevelParameter extends LoginParameter
      {
        /**
         * Never null, because the constructor substitutes a default for null.
         */
        private final ApplicationSecurityLevel applicationSecurityLevel;


        /**
         * Constructor.
         *
         * @param applicationSecurityLevel application security level
         */
        public ApplicationSecurityLevelParameter(final ApplicationSecurityLevel applicationSecurityLevel)
          {
            // Unlike the other value kinds this constructor does not throw on null, and
            // LoginParameters.Builder.applicationSecurityLevel passes null straight through to it.
            super();

            // apply value of 'No Security' if no value provided
            this.applicationSecurityLevel = (null == applicationSecurityLevel) ? ApplicationSecurityLevel.NO_SECURITY : applicationSecurityLevel;
          }

        /**
         * Gets the applicationSecurityLevel.
         *
         * @return `applicationSecurityLevel`
         */
        public ApplicationSecurityLevel getApplicationSecurityLevel()
          {
            return this.applicationSecurityLevel;
          }

        /**
         *{@inheritDoc}
         */
        public boolean equals(Object o)
          {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            final ApplicationSecurityLevelParameter that = (ApplicationSecurityLevelParameter) o;
            // Because null is replaced by NO_SECURITY, valueOf(null) equals
            // valueOf(ApplicationSecurityLevel.NO_SECURITY) and has the same hash.
            return (this.applicationSecurityLevel != null ? !this.applicationSecurityLevel.equals(that.applicationSecurityLevel) : that.applicationSecurityLevel != null) ? false : true;
          }

        /**
         *{@inheritDoc}
         */
        public int hashCode()
          {
            return (this.applicationSecurityLevel != null ? this.applicationSecurityLevel.hashCode() : 0);
          }

        /**
         *{@inheritDoc}
         */
        public String toString()
          {
            // Prints the level's own toString inside braces, without quotes.
            return new StringBuffer().append(getClass().getName()).append('{').append(this.applicationSecurityLevel).append('}').toString();
          }

        /**
         * Factory method.
         *
         * @param applicationSecurityLevel application security level
         * @return {@link ApplicationSecurityLevelParameter LoginParameter.ApplicationSecurityLevelParameter} instance
         */
        public static ApplicationSecurityLevelParameter valueOf(final ApplicationSecurityLevel applicationSecurityLevel)
          {
            // Accepts null and yields a parameter holding NO_SECURITY.
            return new ApplicationSecurityLevelParameter(applicationSecurityLevel);
          }
      }

    /**
     * Private Service Ticket LoginParameter implementation.
     */
    public static final class PrivateServiceTicket extends BooleanParameter
      {
        /**
         * Created once at class initialisation; with FALSE these are the only values valueOf
         * returns.
         */
        public static final PrivateServiceTicket TRUE = new PrivateServiceTicket(true);
        public static final PrivateServiceTicket FALSE = new PrivateServiceTicket(false);


        /**
         * Constructor.
         *
         * @param privateServiceTicket private service ticket flag
         */
        private PrivateServiceTicket(final boolean privateServiceTicket)
          {
            // Private, so outside LoginParameter only the two constants are reachable.
            super(privateServiceTicket);
          }

        /**
         * Factory method.
         *
         * @param privateServiceTicket private service ticket flag
         * @return {@link PrivateServiceTicket LoginParameter.PrivateServiceTicket} instance
         */
        public static PrivateServiceTicket valueOf(final boolean privateServiceTicket)
          {
            // Picks one of the two shared constants; no new object is made.
            return privateServiceTicket ? TRUE : FALSE;
          }
      }

    /**
     * <code>userAddress</code> LoginParameter implementation.
     */
    public static final class UserAddressParameter extends LoginParameter
      {
        /**
         * Never null once constructed, because the constructor throws before assigning.
         */
        private final String userAddress;


        /**
         * Constructor.
         *
         * @param userAddress userAddress
         */
        public UserAddressParameter(final String userAddress)
          {
            super();

            // Unlike most setters there, LoginParameters.Builder.userAddress does not filter null,
            // so passing null to it ends here with IllegalArgumentException.
            if (null == userAddress) throw new IllegalArgumentException("null userAddress");

            this.userAddress = userAddress;
          }

        /**
         * Gets the <code>userAddress</code>.
         *
         * @return `userAddress`
         */
        public String getUserAddress()
          {
            return this.userAddress;
          }

        /**
         *{@inheritDoc}
         */
        public boolean equals(Object o)
          {
            if (this == o) { return true; }
            if ((o == null) || (getClass() != o.getClass())) { return false; }

            final UserAddressParameter that = (UserAddressParameter) o;
            // Returns false when the strings differ and true otherwise, comparing the exact text.
            return (this.userAddress != null ? !this.userAddress.equals(that.userAddress) : that.userAddress != null) ? false : true;
          }

        /**
         *{@inheritDoc}
         */
        public int hashCode()
          {
            return (this.userAddress != null ? this.userAddress.hashCode() : 0);
          }

        /**
         *{@inheritDoc}
         */
        public String toString()
          {
            // Unlike Service and DisplayedDescription, the value is printed without quotes, so an
            // empty address prints as {}.
            return new StringBuffer().append(getClass().getName()).append('{').append(this.userAddress).append('}').toString();
          }

        /**
         * Factory method.
         *
         * @param userAddress user address
         * @return {@link UserAddressParameter LoginParameter.UserAddressParameter} instance
         */
        public static UserAddressParameter valueOf(final String userAddress)
          {
            // New instance on every call; a null address still fails in the constructor.
            return new UserAddressParameter(userAddress);
          }
      }
  }
