package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.Coexisting;

import javax.servlet.ServletContext;

/**
 * Callback interface to act as a placeholder for wiring the
 * {@link javax.servlet.http.HttpSessionIdListener}, servlet specifications version 3.1 functionality.
 * There will be two implementations of this interface, one for
 * servlet 3.1 specifications and one for pre 3.1, servlet API specifications.
 *
 */
interface HttpSessionIdListenerAdder extends Coexisting {

    /**
     * Method which adds the given {@link javax.servlet.http.HttpSessionIdListener} to the given
     * {@link ServletContext}.
     *
     * @param servletContext non-<CODE>null</CODE> servlet context to add the listener to.
     * @param listener non-<CODE>null</CODE> implementation of {@link
     * javax.servlet.http.HttpSessionIdListener}.
     */
    void addListener(ServletContext servletContext, HttpSessionIdListenerPlaceHolder listener);
}
