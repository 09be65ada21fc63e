package eu.zalsatro.digit.ecas.client.configuration;

import java.lang.reflect.Proxy;

/**
 * Creates the Dynamic Proxy {@link Object} instance.
 */
public final class EcasConfigurationProxyFactory {

  /**
   * @return A new proxied instance of EcasConfigurationIntf.
   */
  public static EcasConfigurationIntf newProxyInstance() {

    // The thread's context class loader defines the proxy class, so EcasConfigurationIntf must be
    // visible from it. Every call makes a new proxy, but all share the singleton handler.
    final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

    // This is the invocation handler, provided by the ECAS Client,
    // for the dynamic proxy implementation
    return (EcasConfigurationIntf) Proxy.newProxyInstance(
        contextClassLoader,
        new Class[]{EcasConfigurationIntf.class},
        ClassLoaderLocalInvocationHandler.getInstance());
  }

  // Private Constructor
  private EcasConfigurationProxyFactory() {
    // Enforce non-instantiability.
  }

}
