/*
 * Collects login options into a set holding at most one parameter per parameter class. Callers
 * fill a Builder through add or the named setters, then call build, which copies the builder's map
 * into an unmodifiable map; the builder stays usable and later changes to it do not reach built
 * instances. Both types key each entry by the parameter's class name, so lookups, contains and
 * remove work per type rather than per value.
 */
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

public final class LoginParameters implements Serializable {

  private static final long serialVersionUID = 7141042422837363443L;

  public static final class Builder {

    // parameters keyed by the class name of the parameter
    private final Map parameters = new HashMap();

    public Builder() {
    }

    public Builder(final LoginParameters loginParameters) {
      if (null == loginParameters)
        throw new IllegalArgumentException("loginParameters cannot be null");
      // Copies only the map entries; the parameter objects themselves are shared with the source
      // instance.
      parameters.putAll(loginParameters.parameters);
    }

    /**
     * Unlike the named setters, add never replaces: if a Renew is already stored, add(Renew.FALSE)
     * returns false and the stored value stays. A null argument fails with NullPointerException at
     * getClass.
     */
    public boolean add(final LoginParameter loginParameter) {
      final String optionClass = loginParameter.getClass().getName();
      if (parameters.containsKey(optionClass))
        return false;
      parameters.put(optionClass, loginParameter);
      return true;
    }

    public Builder applicationSecurityLevel(final ApplicationSecurityLevel applicationSecurityLevel) {
      // A null level is not skipped; the parameter's constructor stores it as NO_SECURITY.
      parameters.put(LoginParameter.ApplicationSecurityLevelParameter.class.getName(),
                     LoginParameter.ApplicationSecurityLevelParameter.valueOf(applicationSecurityLevel));
      return this;
    }

    public LoginParameters build() {
      return new LoginParameters(this);
    }

    public boolean contains(final LoginParameter loginParameter) {
      // Matches both type and value: with Renew.TRUE stored, contains(Renew.FALSE) is false.
      final LoginParameter stored = (LoginParameter) parameters.get(loginParameter.getClass().getName());
      return null != stored && stored.equals(loginParameter);
    }

    public Builder displayedDescription(final String displayedDescription) {
      // Null is ignored, leaving any earlier description in place; domain, locale and timeZone
      // behave the same way.
      if (null != displayedDescription)
        parameters.put(LoginParameter.DisplayedDescription.class.getName(),
                       LoginParameter.DisplayedDescription.valueOf(displayedDescription));
      return this;
    }

    public Builder domain(final Domain domain) {
      if (null != domain)
        parameters.put(LoginParameter.DomainParameter.class.getName(),
                       LoginParameter.DomainParameter.valueOf(domain));
      return this;
    }

    public Builder enableStrength(final boolean enableStrength) {
      parameters.put(LoginParameter.EnableStrength.class.getName(),
                     LoginParameter.EnableStrength.valueOf(enableStrength));
      return this;
    }

    public Builder gateway(final boolean gateway) {
      parameters.put(LoginParameter.Gateway.class.getName(),
                     LoginParameter.Gateway.valueOf(gateway));
      return this;
    }

    /**
     * Returns null when no parameter of that class has been set.
     */
    public LoginParameter get(final Class loginOptionClass) {
      return (LoginParameter) parameters.get(loginOptionClass.getName());
    }

    public Set getParameters() {
      // A fresh copy, so changes to the returned set leave the builder untouched.
      return new HashSet(parameters.values());
    }

    public boolean isEmpty() {
      return parameters.isEmpty();
    }

    public Builder locale(final Locale locale) {
      if (null != locale)
        parameters.put(LoginParameter.LocaleParameter.class.getName(),
                       LoginParameter.LocaleParameter.valueOf(locale));
      return this;
    }

    public Builder privateServiceTicket(final boolean privateServiceTicket) {
      parameters.put(LoginParameter.PrivateServiceTicket.class.getName(),
                     LoginParameter.PrivateServiceTicket.valueOf(privateServiceTicket));
      return this;
    }

    public boolean remove(final LoginParameter loginParameter) {
      // Removes by type only: with Renew.TRUE stored, remove(Renew.FALSE) still removes it and
      // returns true.
      return parameters.remove(loginParameter.getClass().getName()) != null;
    }

    public Builder renew(final boolean renew) {
      parameters.put(LoginParameter.Renew.class.getName(),
                     LoginParameter.Renew.valueOf(renew));
      return this;
    }

    public Builder service(final String service) {
      // There is no null check here, so a null service reaches the Service constructor and throws
      // IllegalArgumentException; userAddress behaves the same way.
      parameters.put(LoginParameter.Service.class.getName(),
                     LoginParameter.Service.valueOf(service));
      return this;
    }

    public int size() {
      return parameters.size();
    }

    public Builder timeZone(final TimeZone timeZone) {
      if (null != timeZone)
        parameters.put(LoginParameter.TimeZoneParameter.class.getName(),
                       LoginParameter.TimeZoneParameter.valueOf(timeZone));
      return this;
    }

    public Builder userAddress(final String userAddress) {
      parameters.put(LoginParameter.UserAddressParameter.class.getName(),
                     LoginParameter.UserAddressParameter.valueOf(userAddress));
      return this;
    }
  }

  private final Map parameters;

  private transient int cachedHashCode;

  private LoginParameters(final Builder builder) {
    // Copying before wrapping detaches this instance from the builder's map, so later builder
    // calls cannot change it.
    this.parameters = Collections.unmodifiableMap(new HashMap(builder.parameters));
  }

  public boolean contains(final LoginParameter loginParameter) {
    final LoginParameter stored = (LoginParameter) parameters.get(loginParameter.getClass().getName());
    return null != stored && stored.equals(loginParameter);
  }

  public LoginParameter get(final Class loginOptionClass) {
    return (LoginParameter) parameters.get(loginOptionClass.getName());
  }

  public Set getParameters() {
    return new HashSet(parameters.values());
  }

  public boolean isEmpty() {
    return parameters.isEmpty();
  }

  public int size() {
    return parameters.size();
  }

  /**
   * {@inheritDoc} Delegates to {@link java.util.HashMap#equals(Object)}.
   *
   * @param o the object to compare too
   */
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (null != o && getClass() == o.getClass())
      return parameters.equals(((LoginParameters) o).parameters);
    return false;
  }

  /**
   * {@inheritDoc} Delegates to {@link java.util.HashMap#hashCode()}.
   */
  public int hashCode() {
    // Zero marks a hash that is not yet computed; an empty map hashes to 0 and needs no caching.
    // Because the field is transient, a deserialized instance recomputes it on first call, and a
    // non-empty map whose hash is 0 is recomputed on every call. The cache stays correct because
    // the map cannot change.
    if (this.cachedHashCode == 0 && !isEmpty())
      this.cachedHashCode = parameters.hashCode();
    return this.cachedHashCode;
  }

  public String toString() {
    return new StringBuffer("LoginParameters").append(parameters).toString();
  }

}
