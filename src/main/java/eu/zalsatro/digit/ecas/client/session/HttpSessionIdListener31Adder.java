package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.AbstractCoexistingImplementationProvider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionIdListener;

/**
 * Implementation of the {@link HttpSessionIdListenerAdder} interface that adds a real {@link
 * javax.servlet.http.HttpSessionIdListener} which delegates to the given listener only if the
 * implementation is provided by servlet api version 3.1 or higher.
 *
 */
final class HttpSessionIdListener31Adder implements HttpSessionIdListenerAdder {

  private static final class CoexistingProvider extends AbstractCoexistingImplementationProvider {
    private CoexistingProvider() {
      // Priority 1 ranks above the 0 of NoopHttpSessionIdListenerAdder, so this adder is chosen
      // whenever it is available.
      super(HttpSessionIdListenerAdder.class, 1);
    }
 
    @Override
    public boolean isAvailable() {
        // The check is by class name, so this adder is skipped on containers older than servlet
        // 3.1 that lack the interface.
        return isClassAvailable("javax.servlet.http.HttpSessionIdListener");
    }
  }

    /**
     * @see HttpSessionIdListenerAdder
     */
    @Override
    public void addListener(final ServletContext servletContext,
            final HttpSessionIdListenerPlaceHolder listener) {
        // The servlet API accepts addListener only while the context is being initialized. Later
        // calls throw IllegalStateException.
        servletContext.addListener(new HttpSessionIdListener() {
            public void sessionIdChanged(final HttpSessionEvent httpSessionEvent,
                    final String oldSessionId) {
                listener.sessionIdChanged(httpSessionEvent, oldSessionId);
            }
        });
    }
}
