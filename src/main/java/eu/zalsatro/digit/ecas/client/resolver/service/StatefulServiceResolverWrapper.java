package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Wrapper layer that accepts a stateless service resolver and makes it behave as a stateful
 * service resolver.
 * <p>
 * This is just a composition utility layer. Resolving the service is delegated to the wrapped
 * service resolver.
 * 
 * @see AbstractStatefulServiceResolver
 */
public final class StatefulServiceResolverWrapper extends AbstractStatefulServiceResolver
        implements ServiceResolver, StatefulServiceResolver, ConfigurationDependent, Serializable {

  private static final long serialVersionUID = 1299891290446506039L;

  private final ServiceResolver serviceResolver;

  /**
   * Base constructor.
   * 
   * @param serviceResolver the instance of ServiceResolver to use.
   */
  public StatefulServiceResolverWrapper(final ServiceResolver serviceResolver) {
    super();
    // A null resolver is rejected here, so getService cannot fail later on a missing delegate.
    if (null == serviceResolver) {
      throw new IllegalArgumentException("serviceResolver cannot be null");
    }
    this.serviceResolver = serviceResolver;
  }

  /**
   * Getter method.
   * 
   * @return the contained serviceResolver instance.
   */
  public ServiceResolver getServiceResolver() {
    return this.serviceResolver;
  }

  /**
   * Delegates to the wrapped service resolver.
   */
  public String getService(final HttpServletRequest request,
      final EcasConfigurationIntf configuration,
      final EcasServletAuthentication ecasServletAuthentication) {
    // All three arguments are passed through as given, and the result is returned unchanged.
    return this.serviceResolver.getService(request, configuration, ecasServletAuthentication);
  }

}
