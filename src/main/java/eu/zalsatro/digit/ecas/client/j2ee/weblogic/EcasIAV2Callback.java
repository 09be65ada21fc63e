/*
 * Carries a TicketLoginModule or a LoginException between a JAAS callback handler and its caller.
 * Both fields start as null, and each setter rejects null, so a getter that returns null means the
 * value was never set.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.jaas.TicketLoginModule;

import javax.security.auth.callback.Callback;
import javax.security.auth.login.LoginException;

public final class EcasIAV2Callback implements Callback {
    private TicketLoginModule ticketLoginModule;
    private LoginException loginException;

    public LoginException getLoginException() {
	return loginException;
    }
    public TicketLoginModule getTicketLoginModule() {return ticketLoginModule;}
    public void setLoginException(final LoginException loginException) {
	// Fails fast with IllegalArgumentException instead of storing null.
	if (null == loginException) {
	    throw new IllegalArgumentException("loginException cannot be null");
	}
	this.loginException = loginException;
    }
    public void setTicketLoginModule(final TicketLoginModule ticketLoginModule) {
	if (null == ticketLoginModule) {
	    throw new IllegalArgumentException("ticketLoginModule cannot be null");
	}
	this.ticketLoginModule = ticketLoginModule;
    }
}
