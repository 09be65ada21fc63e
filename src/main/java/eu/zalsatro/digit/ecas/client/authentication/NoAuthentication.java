/*
 * Provides a do-nothing implementation of the servlet authentication contract. Every authenticate
 * variant returns null instead of a Subject, the target-URL getter returns null, and the remaining
 * methods have empty bodies. A single shared instance is created by the nested holder class and
 * handed out by getInstance. readResolve returns that same instance after deserialization, so
 * deserializing never leaves a second copy in use.
 */
package eu.zalsatro.digit.ecas.client.authentication;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public final class NoAuthentication implements EcasServletAuthentication, Serializable {
    
    /**
     * A fixed serialVersionUID keeps streams written earlier readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 8981221344018730865L;

    /**
     * The JVM initializes this holder, and so builds INSTANCE, only when it is first touched, for
     * example by getInstance. Class initialization runs once, so concurrent first calls still see
     * one object.
     */
    static final class Instance {
        static final NoAuthentication INSTANCE = new NoAuthentication();
    }
    
    @Override
    public Subject authenticate(final String ecasTicketName,
            final String localhostServiceURL,
            final EcasValidationConfigIntf configuration,
            final HttpServletRequest request) throws LoginException {
        // Null here means no Subject was produced, so callers must check for null rather than
        // expect a LoginException.
        return null;
    }

    @Override
    public Subject authenticateSignedUserConfirmationMessage(
            final UserConfirmationMessage signedUserConfirmationMessage,
            final String localhostServiceURL,
            final EcasValidationConfigIntf configuration,
            final HttpServletRequest request) throws LoginException {
        return null;
    }

    @Override
    public Subject authenticateSignedAuthenticatedMessage(
            final AuthenticatedMessage signedAuthenticatedMessage,
            final String localhostServiceURL,
            final EcasValidationConfigIntf configuration,
            final HttpServletRequest request) throws LoginException {
        return null;
    }

    @Override
    public void impersonate(final Subject subject, final HttpServletRequest request) {
        // NOT SUPPORTED
    }

    @Override
    public String getAbsoluteTargetURLForFormAuthentication(
            final HttpServletRequest request) throws ServletException {
        // Null tells callers that no redirect target is known.
        return null;
    }

    @Override
    public void setAbsoluteTargetURLForFormAuthentication(
            final HttpServletRequest request,
            final String requestedURLWithoutTicket) throws ServletException {
        // NOT SUPPORTED
    }

    @Override
    public void ensureFormAuthBehaviour(Object request) {
        // NOT SUPPORTED
    }

    @Override
    public void cleanUpAfterAuthentication(final Object request) {
        // NOT SUPPORTED
    }

    public static NoAuthentication getInstance() {
        return Instance.INSTANCE;
    }
    
    /**
     * Without this, deserialization would yield a new object; swapping in the shared one keeps
     * comparisons such as == getInstance() true.
     */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }

}
