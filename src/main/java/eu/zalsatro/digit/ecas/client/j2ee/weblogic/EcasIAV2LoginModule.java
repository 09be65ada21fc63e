package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.configuration.ClassLoaderLocal;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.LoginModuleConstant;
import eu.zalsatro.digit.ecas.client.jaas.BackEndTicketCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.Group;
import eu.zalsatro.digit.ecas.client.jaas.Strength;
import eu.zalsatro.digit.ecas.client.jaas.TicketLoginModule;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.weblogic.WebLogic9LoggerFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import weblogic.security.shared.LoggerWrapper;

/**
 * Oracle Weblogic Identity Asserter V2 JAAS Login Module implementation.<br/>
 * <p/>
 * It validates an ECAS ticket (or reuses an already logged in {@link TicketLoginModule})
 * and adds the ECAS user, its groups, strengths and login date to the Subject.
 * <p/>
 */

public final class EcasIAV2LoginModule implements LoginModule {

    /**
     * These are the ticket prefixes accepted by isServiceTicket. For example, "ST-1-abc" and
     * "DESKTOP_PT-9" pass, while "TGT-1" or an empty string do not.
     */
    enum ServiceTicketPrefix {
        /**
         * Prefix for Service Tickets.
         */
        SERVICE("ST-"),

        /**
         * Prefix for Proxy Tickets.
         */
        PROXY("PT-"),

        /**
         * Prefix for desktop Proxy Tickets.
         */
        DESKTOP("DESKTOP_PT-"),

        /**
         * Service or Proxy Ticket Prefix not determined.
         */
        UNKNOWN("UNKS-");

        /**
         * determines if an SpTicket is a Service Ticket.
         * a null ticket is never a Service ticket
         * @param ticket
         * @return true when it is a ST/PT/DESKPT.
         */
        static boolean isServiceTicket(final String ticket) {
            // The match is a case-sensitive prefix test, and a null ticket returns false without
            // throwing.
            return null != ticket && (ticket.startsWith(SERVICE.getValue())
                    || ticket.startsWith(PROXY.getValue()) || ticket.startsWith(DESKTOP.getValue())
                    || ticket.startsWith(UNKNOWN.getValue()));
        }

        private final String value;

        private ServiceTicketPrefix(final String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * toString returns the raw prefix, so string concatenation yields "ST-" and not the
         * constant name.
         */
        public final String toString() {
            return this.value;
        }
    }

    /**
     * debug() and logException() write to both loggers, each one only when its own debug level is
     * on.
     */
    private static LoggerWrapper LOGGER = LoggerWrapper.getInstance("SecurityAtn");
    private static Logger WEBLOGIC_LOG = WebLogic9LoggerFactory.getInstance()
            .getLogger(EcasIAV2LoginModule.class);

    private Subject subject;
    private CallbackHandler callbackHandler;
    private boolean loginSucceeded = false;
    private boolean principalsInSubject = false;
    private EcasUser ecasUser;
    private Set<Principal> otherPrincipalsForSubject;
    private Set<Principal> publicCredentialsForSubject;
    // receives the ECAS user name under the ECAS_USER and JAAS shared name keys
    private Map<String, Object> sharedState;
    private Map<String, Object> options;

    private void debug(final String message) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(message);
        }
        if (WEBLOGIC_LOG.isDebugEnabled()) {
            WEBLOGIC_LOG.debug(message);
        }
    }

    /**
     * Called by WLS to deploy the LoginModule
     *
     * @param subject         the JAAS subject
     * @param callbackHandler the CallbackHandler that will be used to get the ECAS
     *                        Ticket.
     * @param sharedState     Map that receives the ECAS user name under the ECAS_USER
     *                        and JAAS shared name keys.
     * @param options         the login module options
     */
    public void initialize(final Subject subject, final CallbackHandler callbackHandler,
            final Map<String, ?> sharedState, final Map<String, ?> options) {
        debug("initialize (" + subject + ", " + callbackHandler + ", " + sharedState +
                ", " + options + ") started");
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        // These are unchecked casts. login() writes the user name into sharedState, so the map
        // passed in must accept puts.
        this.sharedState = (Map<String, Object>) sharedState;
        this.options = (Map<String, Object>) options;
        // Both sets are recreated on every initialize, so nothing from an earlier use of this
        // instance carries over.
        this.otherPrincipalsForSubject = new HashSet<Principal>();
        this.publicCredentialsForSubject = new HashSet<Principal>();
    }

    /**
     * Login method that is called by Identity Asserter Weblogic Stack.
     *
     * @return false if we were not able to setup the TicketLoginModule.
     * @throws LoginException if it is thrown by the TicketLoginModule's login.
     */
    public final boolean login() throws LoginException {
        // Step 1 asks the handler for an already logged in TicketLoginModule. An IOException or
        // UnsupportedCallbackException here is only logged, and the method falls through to step
        // 2.
        final String methodName = "EcasIAV2LoginModule::login";
        TicketLoginModule ticketLoginModule = null;
        try {
            // 1. try to see if we have already an Ecas Callback available (=> it contains a TicketModule)
            final Callback[] callbacks = new Callback[]{
                    new EcasIAV2Callback()
            };
            callbackHandler.handle(callbacks);
            // The handler may replace the array element, so its type is checked before the cast.
            if (callbacks[0] instanceof EcasIAV2Callback) {
                final EcasIAV2Callback ecasIAV2Callback = (EcasIAV2Callback) callbacks[0];
                final LoginException loginException = ecasIAV2Callback.getLoginException();
                // A LoginException stored in the callback is rethrown as is, without trying the
                // ticket path.
                if (null != loginException) {
                    throw loginException;
                }
                ticketLoginModule = ecasIAV2Callback.getTicketLoginModule();
            }
        } catch (IOException ioe) {
            logException(methodName, ioe);
        } catch (UnsupportedCallbackException uce) {
            logException(methodName, uce);
        }
        // This point is reached when step 1 failed or returned no module.
        if (null == ticketLoginModule) {
            // 2. otherwise get the ticket and the target service through Name/Password callbacks
            String spTicket = null;
            char[] spUrlChars = null;
            try {
                final NameCallback nameCallback = new NameCallback("ECAS Ticket");
                final PasswordCallback passwordCallback = new PasswordCallback("Target " +
                        "Service URL", false);
                final Callback[] callbacks = new Callback[]{
                        nameCallback,
                        passwordCallback
                };
                /*
                 * spTicket will be in nameCallback.getName()
                   serviceUrl will be in passwordCallback.getPassword()
                 */
                callbackHandler.handle(callbacks);
                // The handler is expected to put the ticket in the name and the target service URL
                // in the password.
                if (callbacks[0] instanceof NameCallback) {
                    final NameCallback ticketCallback = (NameCallback) callbacks[0];
                    spTicket = ticketCallback.getName();
                }
                if (callbacks[1] instanceof PasswordCallback) {
                    final PasswordCallback serviceCallback = (PasswordCallback) callbacks[1];
                    spUrlChars = serviceCallback.getPassword();
                }
            } catch (IOException ioe) {
                // A handler failure on this path makes login return false, and no exception is
                // thrown.
                logException(methodName, ioe);
                return false;
            } catch (UnsupportedCallbackException uce) {
                logException(methodName, uce);
                return false;
            }
            // A missing ticket, a missing URL or an unknown ticket prefix all return false before
            // any validation is attempted.
            if (null == spTicket) {
                return false;
            }
            if (null == spUrlChars) {
                return false;
            }

            if (!ServiceTicketPrefix.isServiceTicket(spTicket)) {
                return false;
            }
            // The URL string is built from the password characters.
            final String targetServiceUrl = String.valueOf(spUrlChars);
            final BackEndTicketCallbackHandler backEndTicketCallbackHandler = new
                    BackEndTicketCallbackHandler(spTicket, targetServiceUrl, getValidationConfig());
            // The ticket module works on its own new Subject. This module's subject is only
            // changed in commit().
            Subject authSubject = new Subject();
            ticketLoginModule = new TicketLoginModule(authSubject, backEndTicketCallbackHandler,
                    sharedState, options);
            // A LoginException from the ticket validation propagates out of login() unchanged.
            ticketLoginModule.login();
        }

        // From here on, ticketLoginModule is non-null on both paths.
        this.ecasUser =
                new EcasUser.Builder(ticketLoginModule.getDetailedUser()).build();
        // add the strengths to PublicCredentials
        final List strengths = ticketLoginModule.getStrengths();
        if (null != strengths) {
            // A null list adds nothing. Each element is cast to Strength, so any other element
            // type throws ClassCastException.
            for (int i = 0, n = strengths.size(); i < n; i++) {
                publicCredentialsForSubject
                        .add(new EcasStrength(((Strength) strengths.get(i)).asStrength()));
            }
        }
        final EcasLoginDate ecasLoginDate = new EcasLoginDate(
                ticketLoginModule.getLoginDate().getDate());
        // The login date is always added as a public credential, alongside the strengths.
        publicCredentialsForSubject.add(ecasLoginDate);
        // add the ecasGroups to otherPrincipalsForSubject
        final List ecasGroups = ticketLoginModule.getEcasGroups();
        if (null != ecasGroups) {
            for (int i = 0, n = ecasGroups.size(); i < n; i++) {
                // Elements are cast to Group; only the name is kept, wrapped as EcasGroup.
                otherPrincipalsForSubject
                        .add(new EcasGroup(((Group) ecasGroups.get(i)).getName()));
            }
        }
        // add the extraGroups to otherPrincipalsForSubject
        final List extraGroups = ticketLoginModule.getExtraGroups();
        if (null != extraGroups) {
            for (int i = 0, n = extraGroups.size(); i < n; i++) {
                // Extra groups are kept as ExtraGroup, so they stay distinct from ECAS groups that
                // have the same name.
                otherPrincipalsForSubject
                        .add(new ExtraGroup(((Group) extraGroups.get(i)).getName()));
            }
        }

        // The same user name is stored under both keys.
        sharedState.put(LoginModuleConstant.ECAS_USER.getName(),
                ecasUser.getName());
        sharedState.put(LoginModuleConstant.JAAS_SHARED_NAME.toString(), ecasUser.getName());
        // set to true to be able commit
        loginSucceeded = true;

        debug(methodName + ": login successful for: " + ecasUser.getName());
        return loginSucceeded;
    }


    /**
     * Return the ECAS Validation Config that should be used by the underlying API:<p>
     * It is either taken from the configuration of the ClassLoaderLocal OR if not
     * from the login module options.
     *
     * @return the ECAS Validation Config to be used.
     */
    private EcasValidationConfigIntf getValidationConfig() {
        // The validation config from ClassLoaderLocal wins. The options are used only when that
        // config is absent or has no validation config, and the result may still be null.
        EcasValidationConfigIntf validationConfig = null;
        final EcasConfigurationIntf ecasConfiguration = ClassLoaderLocal.getConfiguration();
        if (null != ecasConfiguration) {
            validationConfig = ecasConfiguration.getValidationConfig();
        }
        if (null == validationConfig) {
            validationConfig = (EcasValidationConfigIntf) this.options
                    .get(LoginModuleConstant.ECAS_VALIDATION_CONFIG.getName());
        }
        return validationConfig;
    }

    // logs the exception at debug level
    private void logException(final String methodName, final Exception ex) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(methodName + ": " + ex, ex);
        }
        if (WEBLOGIC_LOG.isDebugEnabled()) {
            WEBLOGIC_LOG.debug(methodName + ": " + ex, ex);
        }
    }

    /**
     * Called by WLS Identity Asserter Stack to commit the user principals
     * and credentials
     */
    public boolean commit() throws LoginException {
        // Commit changes the Subject only after a successful login; otherwise it returns false.
        if (loginSucceeded) {
            final Set<Principal> principals = subject.getPrincipals();
            // always try to add first; when an equal principal is already there,
            // it is removed, the user added, and the removed principals re-added
            boolean userAdded = principals.add(ecasUser);
            // When add returns false, every principal equal to ecasUser, in either direction, is
            // removed so that this exact instance ends up in the Subject. Re-adding a removed
            // principal does nothing when ecasUser's presence makes it a duplicate.
            if (!userAdded) {
                final List<Principal> removedPrincipals = new ArrayList<Principal>();
                for (Iterator<Principal> i = principals.iterator(); i.hasNext(); ) {
                    Principal principal = i.next();
                    // Both directions are tested because the two classes' equals need not agree.
                    if (ecasUser.equals(principal) || principal.equals(ecasUser)) {
                        removedPrincipals.add(principal);
                        i.remove();
                    }
                }
                userAdded = principals.add(ecasUser);
                // This still fails only if the set refuses the user even after every equal
                // principal is gone, and then a LoginException is thrown.
                if (!userAdded) {
                    throw new eu.zalsatro.digit.ecas.client.jaas.LoginException(
                            "Could not add the ECAS DetailedUser Principal " +
                                    "into the Subject");
                }
                for (Principal removed : removedPrincipals) {
                    principals.add(removed);
                }
            }
            // The group principals and credentials are added only after the user principal is in
            // place.
            principals.addAll(otherPrincipalsForSubject);
            subject.getPublicCredentials().addAll(publicCredentialsForSubject);
            // This flag lets abort() undo exactly what commit added.
            principalsInSubject = true;
            debug("EcasIAV2LoginModule::commit principals committed");
            return true;
        } else {
            return false;
        }
    }

    /**
     * This is the abort method that will be called by the IA Stack of WLS
     */
    public boolean abort() {
        // We only need to do something if we actually did something
        if (principalsInSubject) {
            // Just remove the Principals and credentials that we added
            final Set<Principal> principals = subject.getPrincipals();
            // abort() always returns true. It removes nothing when commit never ran or failed.
            principals.remove(ecasUser);
            principals.removeAll(otherPrincipalsForSubject);
            subject.getPublicCredentials().removeAll(publicCredentialsForSubject);
            principalsInSubject = false;
        }
        return true;
    }

    /**
     * Logout for JAAS.
     *
     * @return always true.
     */
    public boolean logout() {
        // logout leaves the Subject untouched and always succeeds.
        return true;
    }
}
