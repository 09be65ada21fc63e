package eu.zalsatro.digit.ecas.client.jaas;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Callback handler interface for ECAS callbacks.
 */
public interface EcasCallbackHandlerIntf extends CallbackHandler
{
    /**
     * Setup the callbacks.
     *
     * @param callbacks The callbacks to set.
     */
    void handle(final Callback[] callbacks)
        throws IOException, UnsupportedCallbackException;
}
