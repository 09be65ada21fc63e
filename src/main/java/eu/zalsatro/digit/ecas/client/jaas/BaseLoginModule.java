package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.LoginModuleConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Framework class, to be extended by Jaas LoginModules.  Provides access to
 * Subject / CallbackHandler / shared state, and handles managing Users
 * such that "commit" and "abort" can be handled simply.  Also contains
 * string constants for standard shared state options.
 */
public abstract class BaseLoginModule implements LoginModule
{
    //-------------------------------------------------------------------------
    // Class / interface constants
    //-------------------------------------------------------------------------

    /**
     * Key for Shared State map giving the user name
     */
    public static final String SHARED_NAME = "javax.security.auth.login.name";

    /**
     * Key for Shared State map giving the password
     */
    public static final String SHARED_PASSWORD = "javax.security.auth.login.password";

    private static final Logger LOG = LoggerFactory.getInstance().getLogger
        (BaseLoginModule.class);

    //-------------------------------------------------------------------------
    // Instance variables
    //-------------------------------------------------------------------------

    /**
     * The Subject created and invoked by Jaas
     */
    protected Subject subject;

    /**
     * Callback handler created by Jaas
     */
    protected CallbackHandler callbackHandler;

    /**
     * SharedState used to pass values between LoginModules
     */
    protected Map sharedState;

    /**
     * Principals added to the Subject...
     */
    protected boolean principalsInSubject;

    /**
     * ... Principals waiting to added to the Subject, on "commit"
     */
    protected Set principalsForSubject;

    /**
     * Whether the "login" was successful
     */
    protected boolean authenticationSucceeded;

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Sets up the various variables - saving the Subject etc - and sets simple
     * booleans to handle whether we've added Principals to the User.
     */
    public void initialize
    (
        final Subject subject,
        final CallbackHandler callbackHandler,
        final Map sharedState,
        final Map options)
    {
        // Every per-attempt flag and the pending set are reset, so a reused instance starts with
        // no success and no principals.
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.principalsInSubject = false;
        // A Set, so adding the same principal twice keeps one entry, as judged by its equals.
        this.principalsForSubject = new HashSet();
        this.authenticationSucceeded = false;
    }

    /**
     * Handles the actually login process for an individual LoginModule.  When
     * successful completed, in most cases it should call "setSuccessForUser",
     * which causes any further commit/abort negotiation simple.
     */
    abstract public boolean login() throws LoginException;

    /**
     * Should be called on successful "login", meaning "commit" doesn't necessarily
     * have to kick-in.
     */
    protected void setSuccessForUser
    (
        final User userPrincipal)
    {
        //
        // Principle added, save in the shared state for this user.
        //
        this.principalsForSubject.add(userPrincipal);
        // commit checks this flag, not whether the pending set is empty.
        this.authenticationSucceeded = true;

        // The user name goes under both keys so later modules in the stack can read it under
        // either; earlier values are overwritten.
        this.sharedState.put(LoginModuleConstant.ECAS_USER.getName(), userPrincipal.getName());
        this.sharedState.put(LoginModuleConstant.JAAS_SHARED_NAME.getName(), userPrincipal.getName());
    }

    /**
     * Standard "commit" for jaas. Actually associates our users with the Subject.
     */
    public boolean commit() throws LoginException
    {
        //
        // If previously successful then commit.
        //
        if (this.authenticationSucceeded)
        {
            // Only reached after a successful login; the flag set next tells abort that there is
            // something to undo.
            this.subject.getPrincipals().addAll
                (this.principalsForSubject);

            this.principalsInSubject = true;
        }

        // Returning false tells JAAS that this module's commit is to be ignored.
        return (this.authenticationSucceeded);
    }

    /**
     * Standard "abort" for jaas. Actually clears out all the principles added on login.
     */
    public boolean abort() throws LoginException
    {
        //
        // Remove the principals added on commit.
        //
        if (this.principalsInSubject)
        {
            // Removes only what this module added on commit; principals from other modules stay.
            // If commit never ran, the Subject is left untouched.
            this.subject.getPrincipals().removeAll
                (this.principalsForSubject);
            this.principalsInSubject = false;
        }

        // Always true, whether or not anything was removed.
        return true;
    }

    /**
     * Standard "logout" for jaas. Does nothing.
     */
    public boolean logout() throws LoginException
    {
        // Principals added on commit stay in the Subject after logout.
        return true;
    }
}
