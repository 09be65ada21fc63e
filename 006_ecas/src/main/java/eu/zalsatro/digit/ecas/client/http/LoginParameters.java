package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.Domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Container for login parameters.  This class is immutable.
 */
public final class LoginParameters
    implements Serializable
  {
    private static final long serialVersionUID = 7141042422837363443L;

    /**
     * The map is keyed by the parameter's class name, so it holds at most one parameter of each
     * kind. It is unmodifiable after construction.
     */
    private final Map parameters;


    /**
     * Builder for {@link LoginParameters} instances.
     */
    public static final class Builder
      {
        /**
         * The builder uses the same keying. The setters replace an existing value of their kind,
         * while add refuses to.
         */
        private final Map parameters = new HashMap();


        /**
         * Sets the service parameter.
         *
         * @param service service parameter
         * @return `this` instance
         */
        public Builder service(final String service)
          {
            // A null service throws IllegalArgumentException from LoginParameter.Service. Locale,
            // timeZone, domain and displayedDescription instead ignore null and keep any earlier
            // value.
            this.parameters.put(LoginParameter.Service.class.getName(), LoginParameter.Service.valueOf(service));
            return this;
          }

        /**
         * Sets the renew parameter.
         *
         * @param renew renew parameter flag
         * @return `this` instance
         */
        public Builder renew(final boolean renew)
          {
            this.parameters.put(LoginParameter.Renew.class.getName(), LoginParameter.Renew.valueOf(renew));
            return this;
          }

        /**
         * Sets the gateway parameter.
         *
         * @param gateway gateway parameter flag
         * @return `this` instance
         */
        public Builder gateway(final boolean gateway)
          {
            this.parameters.put(LoginParameter.Gateway.class.getName(), LoginParameter.Gateway.valueOf(gateway));
            return this;
          }

        /**
         * Sets the enableStrength parameter.
         *
         * @param enableStrength enableStrength parameter flag
         * @return `this` instance
         */
        public Builder enableStrength(final boolean enableStrength)
          {
            this.parameters.put(LoginParameter.EnableStrength.class.getName(), LoginParameter.EnableStrength.valueOf(enableStrength));
            return this;
          }

        /**
         * Sets the locale parameter.
         *
         * @param locale locale parameter
         * @return `this` instance
         */
        public Builder locale(final Locale locale)
          {
            if (null != locale)
              {
                this.parameters.put(LoginParameter.LocaleParameter.class.getName(), LoginParameter.LocaleParameter.valueOf(locale));
              }

            return this;
          }

        /**
         * Sets the timeZone parameter.
         *
         * @param timeZone timeZone parameter
         * @return `this` instance
         */
        public Builder timeZone(final TimeZone timeZone)
          {
            if (null != timeZone)
              {
                this.parameters.put(LoginParameter.TimeZoneParameter.class.getName(), LoginParameter.TimeZoneParameter.valueOf(timeZone));
              }

            return this;
          }

        /**
         * Sets the domain parameter.
         *
         * @param domain domain parameter
         * @return `this` instance
         */
        public Builder domain(final Domain domain)
          {
            if (null != domain)
              {
                this.parameters.put(LoginParameter.DomainParameter.class.getName(), LoginParameter.DomainParameter.valueOf(domain));
              }

            return this;
          }

        /**
         * Sets the displayedDescription parameter.
         *
         * @param displayedDescription displayedDescription parameter
         * @return `this` instance
         */
        public Builder displayedDescription(final String displayedDescription)
          {
            if (null != displayedDescription)
              {
                this.parameters.put(LoginParameter.DisplayedDescription.class.getName(), LoginParameter.DisplayedDescription.valueOf(displayedDescription));
              }

            return this;
          }

        /**
         * Sets the applicationSecurityLevel parameter.
         *
         * @param applicationSecurityLevel applicationSecurityLevel parameter
         * @return `this` instance
         */
        public Builder applicationSecurityLevel(final ApplicationSecurityLevel applicationSecurityLevel)
          {
            // Null is accepted and stored as NO_SECURITY by the parameter class, so this setter
            // always leaves an entry.
            this.parameters.put(LoginParameter.ApplicationSecurityLevelParameter.class.getName(),
                    LoginParameter.ApplicationSecurityLevelParameter.valueOf(applicationSecurityLevel));
            return this;
          }

        /**
         * Sets the privateServiceTicket parameter.
         *
         * @param privateServiceTicket privateServiceTicket parameter
         * @return `this` instance
         */
        public Builder privateServiceTicket(final boolean privateServiceTicket)
          {
            this.parameters.put(LoginParameter.PrivateServiceTicket.class.getName(), LoginParameter.PrivateServiceTicket.valueOf(privateServiceTicket));
            return this;
          }

        /**
         * Adds a {@link LoginParameter} instance.
         *
         * @param loginParameter login parameter
         * @return `true` if the instance was added, otherwise `false`
         */
        public boolean add(final LoginParameter loginParameter)
          {
            // A null argument throws NullPointerException. If a parameter of the same class is
            // already present, this returns false and keeps the old one. For example,
            // add(Renew.TRUE) after renew(false) leaves renew false.
            final String optionClass = loginParameter.getClass().getName();
            if (this.parameters.containsKey(optionClass))
              {
                return false;
              }

            this.parameters.put(optionClass, loginParameter);
            return true;
          }

        /**
         * Removes a login parameter.
         *
         * @param loginParameter login parameter to remove
         * @return `true` if the login parameter was removed, otherwise `false`
         */
        public boolean remove(final LoginParameter loginParameter)
          {
            // Parameters are removed by class only, so remove(Renew.FALSE) also removes a stored
            // Renew.TRUE.
            return (null != this.parameters.remove(loginParameter.getClass().getName()));
          }

        /**
         * Gets a {@link LoginParameter} from its class.
         *
         * @param loginOptionClass {@link LoginParameter} class to retrieve, e.g.
         * {@link LoginParameter.Service}, {@link LoginParameter.Renew},
         * {@link LoginParameter.Gateway}, {@link LoginParameter.EnableStrength},
         * {@link LoginParameter.DomainParameter},
         * {@link LoginParameter.PrivateServiceTicket}
         * @return corresponding login parameter (otherwise `null`)
         */
        public LoginParameter get(final Class loginOptionClass)
          {
            // The lookup uses the exact class name, so passing LoginParameter or BooleanParameter
            // always yields null.
            final String optionClass = loginOptionClass.getName();
            return (LoginParameter) this.parameters.get(optionClass);
          }

        /**
         * Gets the number of login parameters.
         *
         * @return int value
         */
        public int size()
          {
            return this.parameters.size();
          }

        /**
         * Tests for an empty set of login parameters.
         *
         * @return `true` if the set is empty, otherwise `false`
         */
        public boolean isEmpty()
          {
            return this.parameters.isEmpty();
          }

        /**
         * Tests for the specified login parameter.
         *
         * @param loginParameter login parameter to test
         * @return `true` if the login parameter is set, otherwise `false`
         */
        public boolean contains(final LoginParameter loginParameter)
          {
            final String optionClass = loginParameter.getClass().getName();
            final LoginParameter stored = (LoginParameter) this.parameters.get(optionClass);

            // This is true only when a parameter of the same kind is stored and its value is
            // equal.
            return ((null != stored) && stored.equals(loginParameter));
          }

        /**
         * Gets the set of login parameters.
         *
         * @return set of login parameters
         */
        public Set getParameters()
          {
            // Returns a copy, so changing it does not change the builder. No two values are equal
            // because each has a different class, so the set has size() elements.
            return new HashSet(this.parameters.values());
          }

        /**
         * Builds a new {@link LoginParameters} instance.
         *
         * @return new {@link LoginParameters} instance
         */
        public LoginParameters build()
          {
            // Each build copies the current map. Later builder changes therefore leave built
            // instances unchanged, and one builder can build several instances.
            return new LoginParameters(this);
          }

        /**
         * Sets the <code>userAddress</code> parameter.
         *
         * @param userAddress <code>userAddress</code> parameter
         * @return `this` instance
         */
        public Builder userAddress(String userAddress)
          {
            this.parameters.put(LoginParameter.UserAddressParameter.class.getName(), LoginParameter.UserAddressParameter.valueOf(userAddress));
            return this;
          }
      }

    private LoginParameters(final Builder builder)
      {
        // The map is copied first to detach it from the builder, and then wrapped to block changes
        // through this instance.
        this.parameters = Collections.unmodifiableMap(new HashMap(builder.parameters));
      }

    /**
     * Gets a {@link LoginParameter} from its class.
     *
     * @param loginOptionClass {@link LoginParameter} class to retrieve, e.g.
     * {@link LoginParameter.Service}, {@link LoginParameter.Renew},
     * {@link LoginParameter.Gateway}, {@link LoginParameter.EnableStrength},
     * {@link LoginParameter.DomainParameter},
     * {@link LoginParameter.PrivateServiceTicket}
     * @return corresponding login parameter (otherwise `null`)
     */
    public LoginParameter get(final Class loginOptionClass)
      {
        final String optionClass = loginOptionClass.getName();
        return (LoginParameter) this.parameters.get(optionClass);
      }

    /**
     * Gets the number of login parameters.
     *
     * @return int value
     */
    public int size()
      {
        return this.parameters.size();
      }

    /**
     * Tests for an empty set of login parameters.
     *
     * @return `true` if the set is empty, otherwise `false`
     */
    public boolean isEmpty()
      {
        return this.parameters.isEmpty();
      }

    /**
     * Tests for the specified login parameter.
     *
     * @param loginParameter login parameter to test
     * @return `true` if the login parameter is set, otherwise `false`
     */
    public boolean contains(final LoginParameter loginParameter)
      {
        final String optionClass = loginParameter.getClass().getName();
        final LoginParameter stored = (LoginParameter) this.parameters.get(optionClass);

        // This is true only when the stored parameter of the same kind has an equal value.
        return ((null != stored) && stored.equals(loginParameter));
      }

    /**
     * Gets the set of login parameters.
     *
     * @return set of login parameters
     */
    public Set getParameters()
      {
        // Returns a copy, so changing the set does not change this instance.
        return new HashSet(this.parameters.values());
      }
  }
