package eu.zalsatro.digit.ecas.client.j2ee.jaas;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Application callback handler for processing ecas callbacks.
 * 
 */
public interface EcasCallbackHandlerIntf extends CallbackHandler
{
    /**
     * Handle the specified array of callbacks
     * 
     * @param callbacks The callbacks to handle
     * @throws java.io.IOException if an input or output error occurs  
     * @throws UnsupportedCallbackException if the callback is not an
     * instance of a ecas callback
     */
    public void handle(Callback[] callbacks)
            throws IOException, UnsupportedCallbackException;
}
