package eu.zalsatro.digit.ecas.client.session;

import javax.servlet.http.HttpSessionEvent;

/**
 * Placeholder for the {@link javax.servlet.http.HttpSessionIdListener} callback, which is available
 * only in servlet api version 3.1 and above.
 *
 */
public interface HttpSessionIdListenerPlaceHolder {

    /**
     * @see javax.servlet.http.HttpSessionIdListener
     */
    void sessionIdChanged(final HttpSessionEvent httpSessionEvent, final String oldSessionId);
}
