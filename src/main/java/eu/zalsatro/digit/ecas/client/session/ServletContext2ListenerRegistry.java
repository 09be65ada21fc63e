/*
 * Collects session listeners in a list and, being a session listener itself, passes each session
 * creation and destruction event on to every registered listener in the order they were added.
 */
package eu.zalsatro.digit.ecas.client.session;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Simple ServletContextListenerRegistry for Servlet 2.x.
 */
class ServletContext2ListenerRegistry implements ServletContextListenerRegistry, HttpSessionListener {
    /**
     * Holds only HttpSessionListener instances, because addListener rejects anything else; the
     * untyped list is cast back on dispatch.
     */
    private final List httpSessionsListeners = new ArrayList();

    /**
     * {@inheritDoc}
     */
    public synchronized void addListener(EventListener listener) {
        if (listener instanceof HttpSessionListener) {
            httpSessionsListeners.add(listener);
        } else {
            // Other listener types fail at once instead of being stored and never called.
            throw new IllegalArgumentException("ServletContext2ListenerRegistry doesn't support such listener" + listener);
        }
    }

    /**
     * Synchronized like addListener, so the list cannot change during iteration; an exception from
     * one listener stops delivery to the rest.
     */
    public synchronized void sessionCreated(HttpSessionEvent httpSessionEvent) {
        for (Iterator it = httpSessionsListeners.iterator(); it.hasNext();) {
            HttpSessionListener httpSessionListener = (HttpSessionListener) it.next();
            httpSessionListener.sessionCreated(httpSessionEvent);
        }
    }

    public synchronized void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        for (Iterator it = httpSessionsListeners.iterator(); it.hasNext();) {
            HttpSessionListener httpSessionListener = (HttpSessionListener) it.next();
            httpSessionListener.sessionDestroyed(httpSessionEvent);
        }
    }
}
