/*
 * Builds the package's default session-mapping, single log-out and session ID listener objects
 * through one provider locator shared by this package, and casts each to the type its callers use.
 * Each factory method asks the locator again and calls newInstance on the selected provider;
 * nothing here keeps the result.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.CoexistingImplementationProviderLocator;

final class SessionCoexistingStrategyFactory {

  static HttpSessionIdListenerAdder createDefaultHttpSessionIdListenerAdder() {
    return (HttpSessionIdListenerAdder)
        getProviderLocator()
            .getSelectedProvider(HttpSessionIdListenerAdder.class)
            .newInstance();
  }

  static SessionMappingStorage createDefaultSessionMappingStorage() {
    return (SessionMappingStorage)
        getProviderLocator()
            .getSelectedProvider(CoexistingSessionMappingStorage.class)
            .newInstance();
  }

  static SingleLogOutHandler createDefaultSingleLogOutHandler() {
    return (SingleLogOutHandler)
        getProviderLocator()
            .getSelectedProvider(CoexistingSingleLogOutHandler.class)
            .newInstance();
  }

  static SingleLogOutSessionMapping createDefaultSingleLogOutSessionMapping() {
    return (SingleLogOutSessionMapping)
        getProviderLocator()
            .getSelectedProvider(CoexistingSingleLogOutSessionMapping.class)
            .newInstance();
  }

  private SessionCoexistingStrategyFactory() {
    // nop
  }

  private static CoexistingImplementationProviderLocator getProviderLocator() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Holder idiom: the locator is built on first use of INSTANCE, and JVM class initialization
   * makes that run once even when several threads make their first call at the same time.
   */
  static final class InstanceHolder {

    static final CoexistingImplementationProviderLocator INSTANCE;

    static {
      INSTANCE =
          new CoexistingImplementationProviderLocator("eu.zalsatro.digit.ecas.client.session");
    }
  }
}
