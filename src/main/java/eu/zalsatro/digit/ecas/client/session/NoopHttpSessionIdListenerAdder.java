package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.AvailableCoexistingImplementationProvider;

import javax.servlet.ServletContext;

/**
 * Implementation of the {@link HttpSessionIdListenerAdder} interface that adds no listener to
 * the application and therefore does nothing.  This implementation will only be used in applications if and
 * only if servlet api version 3.1 or higher are not present.
 *
 */
final class NoopHttpSessionIdListenerAdder implements HttpSessionIdListenerAdder {

  /**
   * This provider will be available unless the coexisting class (see {@link HttpSessionIdListenerAdder},
   * signifying a different specialized implementation is available, forcing this class to be skipped.
   */
  private static final class CoexistingProvider extends AvailableCoexistingImplementationProvider {
    /**
     * This is the fallback, chosen only when HttpSessionIdListener31Adder reports itself
     * unavailable.
     */
    private CoexistingProvider() {
      // Priority 0 is below the 1 used by the servlet 3.1 adder. Session id changes then go
      // unreported, and mappings are not moved to new ids.
      super(HttpSessionIdListenerAdder.class, 0);
    }
  }

    /**
     * @see HttpSessionIdListenerAdder
     */
    public void addListener(final ServletContext servletContext,
            final HttpSessionIdListenerPlaceHolder listener) {
        // no op
    }
}
