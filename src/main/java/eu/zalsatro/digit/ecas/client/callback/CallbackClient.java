/*
 * Adapts the Client base class so that its lifecycle hooks and each per-request outcome are
 * forwarded one-for-one to a pluggable ClientCallbackHandler. The outcomes are already
 * authenticated, newly authenticated, and the several login failure types. The no-argument
 * constructor wires in a DefaultCallbackHandler bound back to this client, so that handler can
 * call getConfiguration and doRedirect here. Those two overrides only call super. Every delegating
 * method reads the handler field afresh, so a handler set later through setCallbackHandler
 * receives all events from then on.
 */
package eu.zalsatro.digit.ecas.client.callback;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import javax.security.auth.login.LoginException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;

public final class CallbackClient extends Client {

	private ClientCallbackHandler callbackHandler;

	/**
	 * The default handler receives this before construction finishes; it only stores the
	 * reference, so no callback reaches a half-built client.
	 */
	public CallbackClient() {
		super();
		this.callbackHandler = new DefaultCallbackHandler(this);
	}

	/**
	 * The handler is used as given; if it is null, the first delegated call, usually doInit, fails
	 * with a NullPointerException.
	 */
	public CallbackClient(final ClientCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public ClientCallbackHandler getCallbackHandler() {
		return this.callbackHandler;
	}

	/**
	 * Replacing the handler after initialization means the new one never saw doInit; whether that
	 * matters depends on the handler.
	 */
	public void setCallbackHandler(final ClientCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	/**
	 * DefaultCallbackHandler calls this to read isForcingRenew when it handles an invalid ticket.
	 */
	@Override
	public EcasConfigurationIntf getConfiguration() throws ConfigurationException {
		return super.getConfiguration();
	}

	/**
	 * forceRenew is a Boolean object, so it carries the configured value or an explicit TRUE.
	 * DefaultCallbackHandler passes the configuration's value for invalid tickets, TRUE for
	 * strength and proxy failures, and enableStrength true in each case.
	 */
	@Override
	public void doRedirect(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final Boolean forceRenew, final boolean enableStrength) throws IOException,
																																				 ServletException, SessionCreationRuntimeException {
		super.doRedirect(requestHolder, responseHolder, forceRenew, enableStrength);
	}

	/**
	 * Initialization is left entirely to the handler. With DefaultCallbackHandler, this only
	 * stores resource on this client through setConfigurationResource.
	 */
	@Override
	protected void doInit(final Object resource) throws ConfigurationException {
		this.callbackHandler.doInit(resource);
	}

	@Override
	protected void doDestroy() {
		this.callbackHandler.doDestroy();
	}

	/**
	 * fc may be null; the default handler then skips doFilter and leaves the response untouched.
	 */
	@Override
	protected void processAlreadyAuthenticatedUser(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FilterChain fc) throws ServletException, IOException {
		this.callbackHandler.processAlreadyAuthenticatedUser(requestHolder, responseHolder, fc);
	}

	@Override
	protected void processAuthenticatedUser(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FilterChain fc) throws ServletException, IOException {
		this.callbackHandler.processAuthenticatedUser(requestHolder, responseHolder, fc);
	}

	/**
	 * The failure callbacks each receive the specific exception that classified the failure, and
	 * the handler decides whether to throw or redirect.
	 */
	@Override
	protected void processInvalidUser(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final InvalidUserException iue) throws ServletException, IOException {
		this.callbackHandler.processInvalidUser(requestHolder, responseHolder, iue);
	}

	@Override
	protected void processInvalidTicket(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final InvalidTicketException ite) throws ServletException, IOException,
																																								   SessionCreationRuntimeException {
		this.callbackHandler.processInvalidTicket(requestHolder, responseHolder, ite);
	}

	@Override
	protected void processFailedTicketValidation(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FailedTicketValidationException ftve) throws ServletException,
																																										  IOException {
		this.callbackHandler.processFailedTicketValidation(requestHolder, responseHolder, ftve);
	}

	@Override
	protected void processInvalidStrength(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final InvalidStrengthException ise) throws ServletException, IOException,
																																								  SessionCreationRuntimeException {
		this.callbackHandler.processInvalidStrength(requestHolder, responseHolder, ise);
	}

	@Override
	protected void processInvalidProxy(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final InvalidProxyException ipe) throws ServletException, IOException,
																																							   SessionCreationRuntimeException {
		this.callbackHandler.processInvalidProxy(requestHolder, responseHolder, ipe);
	}

	@Override
	protected void processUnexpectedLoginException(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final UnexpectedLoginException ule) throws ServletException,
																																									IOException {
		this.callbackHandler.processUnexpectedLoginException(requestHolder, responseHolder, ule);
	}

	@Override
	protected void processLoginException(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final LoginException le) throws ServletException, IOException {
		this.callbackHandler.processLoginException(requestHolder, responseHolder, le);
	}

}
