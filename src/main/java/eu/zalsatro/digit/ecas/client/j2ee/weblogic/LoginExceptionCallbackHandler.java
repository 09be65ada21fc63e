/*
 * Carries one non-null LoginException and, when handled, gives it to every EcasIAV2Callback in the
 * array through setLoginException.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

/**
 * Hands the LoginException of a failed identity assertion to the EcasIAV2LoginModule, which
 * rethrows it from its login().
 */
final class LoginExceptionCallbackHandler implements CallbackHandler {
    private final LoginException loginException;

    LoginExceptionCallbackHandler(final LoginException loginException) {
        if (null == loginException) {
            throw new IllegalArgumentException("loginException cannot be null");
        }
        this.loginException = loginException;
    }

    /**
     * A null array does nothing. Any other callback type stops the loop with
     * UnsupportedCallbackException, so callbacks placed before it have already received the
     * exception.
     */
    public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        if (null == callbacks) {
            return;
        }
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof EcasIAV2Callback) {
                ((EcasIAV2Callback) callbacks[i]).setLoginException(loginException);
            } else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
