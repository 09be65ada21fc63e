package eu.zalsatro.digit.ecas.client.session;

import java.util.EventListener;

/**
 * Registry for {@link ServletContext} {@link EventListener}s.
 * In Servlet 2.x registration of {@link EventListener} should be done programmatically.
 * Whereas, in Servlet 3.0 the Listeners may be registered using
 * {@link ServletContext#addListener(EventListener)} method.
 */
interface ServletContextListenerRegistry {

    /**
     * Adds some listener to context.
     *
     * @param eventListener event listener to add
     */
    void addListener(EventListener eventListener);
}
