package eu.zalsatro.digit.ecas.client.jaas;

/**
 * The CallbackHandler is passed to the {@link javax.security.auth.login.LoginContext} in order to
 * provide a mechanism for the login method in the login modules to communicate information to and
 * from calling environment.
 */
public interface SignedAuthenticatedMessageCallbackHandlerIntf
        extends EcasCallbackHandlerIntf {
}
