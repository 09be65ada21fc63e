/*
 * Forwards each getService call unchanged to one non-null ServiceResolver fixed at construction,
 * so a plain resolver can be used where the stateful resolver types are expected.
 */
package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Stateful service resolver that wraps an actual ServiceResolver.
 *
 */
public final class StatefulServiceResolverWrapper extends AbstractStatefulServiceResolver 
    implements
        ServiceResolver, StatefulServiceResolver, ConfigurationDependent, Serializable {

    private static final long serialVersionUID = 1299891290446506039L;

    /**
     * Set only in the constructor and never null, so the forwarding calls below need no null
     * check.
     */
    private final ServiceResolver serviceResolver;

    public StatefulServiceResolverWrapper(final ServiceResolver serviceResolver) {
      // Rejecting null here makes a bad setup fail at construction, not on the first getService
      // call.
      if (null == serviceResolver) {
        throw new IllegalArgumentException("serviceResolver cannot be null");
      }
      this.serviceResolver = serviceResolver;
    }

    public ServiceResolver getServiceResolver() {
      return serviceResolver;
    }

    /**
     * Invokes wrapped ServiceResolver getService
     */
    public String getService(final HttpServletRequest request,
            final EcasConfigurationIntf configuration,
            final EcasServletAuthentication ecasServletAuthentication) {

      // All three arguments pass through as given; the result and any exception come straight from
      // the wrapped resolver.
      return serviceResolver.getService(request, configuration,
              ecasServletAuthentication);
    }

    @Override
    public String toString() {
      // Keeps Object's class@hex-hash form and appends the wrapped resolver's own text inside
      // {wrapped=...}.
      return new StringBuffer().append(getClass().getName()).append('@').append(
          Integer.toHexString(hashCode())).append("{wrapped=")
          .append(serviceResolver).append('}').toString();
    }
}
