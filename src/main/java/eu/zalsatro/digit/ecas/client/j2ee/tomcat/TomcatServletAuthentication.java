package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.jaas.DetailedUser;
import eu.zalsatro.digit.ecas.client.jaas.Group;
import eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.TicketCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.TicketLoginModule;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.Pipeline;
import org.apache.catalina.Valve;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;

/**
 * An implementation of EcasServletAuthentication for Tomcat
 *
 */
public class TomcatServletAuthentication implements EcasServletAuthentication, Serializable {

    /**
     * Holder class: INSTANCE is created on the first getInstance() call. JVM class initialisation
     * makes that creation happen once even under concurrent first calls.
     */
    static final class Instance {
        static final TomcatServletAuthentication INSTANCE = new TomcatServletAuthentication();
    }

    /**
     * Protected rather than private so subclasses can override registerWithAuthenticator. Code in
     * this class only hands out the holder's shared instance.
     */
    protected TomcatServletAuthentication() {
    }

    public static TomcatServletAuthentication getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Tries to authenticate the ticket in the given subject
     *
     * @param ticket         The ticket
     * @param targetService  The service to validate ticket against
     * @param config         The ecas configuration
     * @param servletRequest The servlet request
     * @return The subject from authentication
     */
    @Override
    public Subject authenticate(String ticket, String targetService, EcasValidationConfigIntf config, HttpServletRequest servletRequest) throws LoginException {

        TicketCallbackHandler ticketCbh = new TicketCallbackHandler(ticket, targetService, config, servletRequest);

        Subject s = new Subject();

        //Carry out JAAS login
        TicketLoginModule loginModule = new TicketLoginModule(s, ticketCbh, new HashMap(), new HashMap());
        // commit() runs only when login() returns true. Otherwise the fresh Subject is returned
        // without whatever commit would add. A LoginException from either call propagates to the
        // caller.
        if (loginModule.login()) {
            loginModule.commit();
        }
        return s;
    }

    /**
     * Tries to authenticate the given Signed User Confirmation Message
     *
     * @param signedUserConfirmationMessage the signature to authenticate
     * @param targetService                 The service to validate text part and token against
     * @param config                        The ecas configuration
     * @param servletRequest                The servlet request
     * @return The subject from authentication
     */
    @Override
    public Subject authenticateSignedUserConfirmationMessage(UserConfirmationMessage signedUserConfirmationMessage, String targetService, EcasValidationConfigIntf config, HttpServletRequest servletRequest) throws LoginException {

        SignedUserConfirmationMessageCallbackHandler signedTokenCbHandler = new SignedUserConfirmationMessageCallbackHandler(signedUserConfirmationMessage, targetService, config, servletRequest);

        Subject s = new Subject();

        //Carry out JAAS login
        TicketLoginModule loginModule = new TicketLoginModule(s, signedTokenCbHandler, new HashMap(), new HashMap());
        // Same flow as authenticate(); only the callback handler differs. Both option maps are
        // empty, so the login module gets no shared state or options.
        if (loginModule.login()) {
            loginModule.commit();
        }
        return s;
    }

    /**
     * Tries to authenticate the given Signed Authenticated Message
     *
     * @param signedAuthenticatedMessage the signature to authenticate
     * @param targetService              The service to validate text part and token against
     * @param config                     The ecas configuration
     * @param servletRequest             The servlet request
     * @return The subject from authentication
     */
    @Override
    public Subject authenticateSignedAuthenticatedMessage(AuthenticatedMessage signedAuthenticatedMessage, String targetService, EcasValidationConfigIntf config, HttpServletRequest servletRequest) throws LoginException {

        SignedAuthenticatedMessageCallbackHandler signedTokenCbHandler = new SignedAuthenticatedMessageCallbackHandler(signedAuthenticatedMessage, targetService, config, servletRequest);

        Subject s = new Subject();

        //Carry out JAAS login
        TicketLoginModule loginModule = new TicketLoginModule(s, signedTokenCbHandler, new HashMap(), new HashMap());
        // Same flow as authenticate(); only the callback handler differs. Both option maps are
        // empty, so the login module gets no shared state or options.
        if (loginModule.login()) {
            loginModule.commit();
        }
        return s;
    }

    /**
     * Does all the tomcat specific stuff to do an impersonation
     *
     * @param servletRequest The servlet request
     */
    @Override
    public void impersonate(final Subject subject, final HttpServletRequest servletRequest) {
        try {
            // Only the first DetailedUser principal is used; with several, the Set's iteration
            // order decides. A subject with none makes next() throw NoSuchElementException, which
            // the catch below turns into an IllegalStateException.
            DetailedUser info = subject.getPrincipals(DetailedUser.class).iterator().next();
            String user = info.getName();
            Set<Group> set = subject.getPrincipals(Group.class);
            List<String> groupList = new ArrayList<>(set.size());
            for (Group group : set) {
                groupList.add(group.getName());
            }
            // The Catalina connector request gives access to the Response and Context, which the
            // plain HttpServletRequest does not expose.
            Request connectorRequest = ConnectorRequestAccessor.INSTANCE.getConnectorRequest(servletRequest);
            Response connectorResponse = connectorRequest.getResponse();
            Context context = connectorRequest.getContext();
            Pipeline pipeline = context.getPipeline();
            EcasAuthenticator ecasAuthenticator = null;
            // A null pipeline and a pipeline without an EcasAuthenticator both end in the
            // IllegalStateException below. When more than one valve matches, the first in pipeline
            // order wins.
            if (null != pipeline) {
                Valve[] valves = pipeline.getValves();
                for (Valve valve : valves) {
                    if (valve instanceof EcasAuthenticator) {
                        ecasAuthenticator = (EcasAuthenticator) valve;
                        break;
                    }
                }
            }
            if (null == ecasAuthenticator) {
                throw new IllegalStateException("The ECAS Authenticator/Valve is not configured, check your Tomcat installation!");
            }
            // The principal is built with a null second argument, together with the group names
            // and the full DetailedUser.
            EcasPrincipal ecasPrincipal = new EcasPrincipal(user, null, groupList, info);
            registerWithAuthenticator(ecasAuthenticator, connectorRequest, connectorResponse, ecasPrincipal, user);
        } catch (IllegalStateException ise) {
            throw ise;
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Overridable hook. Passes the authentication type "ECAS", the user name and null for the
     * final argument along with the principal.
     */
    protected void registerWithAuthenticator(EcasAuthenticator ecasAuthenticator, Request connectorRequest, Response connectorResponse, EcasPrincipal ecasPrincipal, String user) {
        ecasAuthenticator.register(connectorRequest, connectorResponse, ecasPrincipal, "ECAS", user, null);
    }

    /**
     * Tomcat implementation does nothing.
     */
    @Override
    public String getAbsoluteTargetURLForFormAuthentication(HttpServletRequest servletRequest) throws ServletException {
        // Returns null: no target URL is kept for form authentication here.
        return null;
    }

    /**
     * Tomcat implementation does nothing.
     */
    @Override
    public void setAbsoluteTargetURLForFormAuthentication(HttpServletRequest servletRequest, String requestedURLWithoutTicketParam) throws ServletException {
    }

    /**
     * Tomcat implementation does nothing.
     */
    @Override
    public void ensureFormAuthBehaviour(Object callerParameterObject) {
    }

    /**
     * Tomcat implementation does nothing.
     */
    @Override
    public void cleanUpAfterAuthentication(Object callerParameterObject) {
    }

    /**
     * Deserialisation resolves to the shared instance, so reading a serialised copy never yields a
     * second object.
     */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }

}
