package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Login module able to validate an ECAS-issued ticket, signed message or back-end ticket obtained through the
 * CallbackHandler and derive a DetailedUser from it if successful.
 * <p>
 * The login() method handles the relevant Callbacks received from the CallbackHandler.
 * Upon success it provides an AuthenticatedDetailedUser, its groups, its strengths and the date of the login.
 *
 */
public final class TicketLoginModule implements LoginModule {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(TicketLoginModule.class);

    /**
     * The Subject that is being authenticated.
     */
    private Subject subject;

    /**
     * This instance of the CallbackHandler received from the LoginContext.
     */
    private CallbackHandler callbackHandler;
    private Map sharedState;
    private Map options;

    /**
     * The eventual Groups that can be retrieved from the result of the successful login.
     */
    private List groups;

    /**
     * The eventual ECAS Groups that the principal is part of.
     * These groups are authorization groups and can be used to protect
     * resources.
     */
    private List ecasGroups;

    /**
     * The eventual extra Groups returned by the validation.
     */
    private List extraGroups;

    /**
     * The eventual Strengths that can be retrieved from the result of the successful login.
     */
    private List strengths;

    /**
     * The date of this login.
     */
    private LoginDate loginDate;

    /**
     * The successfully authenticated detailed user.
     */
    private DetailedUser detailedUser;

    /**
     * Whether the login was successful.
     */
    private boolean loginSuccessful;

    /**
     * Constructor.
     */
    public TicketLoginModule() {
    }

    /**
     * Constructor.
     */
    public TicketLoginModule(final Subject subject, final CallbackHandler callbackHandler, final Map sharedState, final Map options) {
        // This does the same as initialize(), so the module can be used without going through a
        // LoginContext.
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final Subject subject, final CallbackHandler callbackHandler, final Map sharedState, final Map options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
    }

    /**
     * These getters return null until login() succeeds. The lists are the fields themselves, not
     * copies.
     */
    public DetailedUser getDetailedUser() {
        return this.detailedUser;
    }

    public List getGroups() {
        return groups;
    }

    public List getEcasGroups() {
        return ecasGroups;
    }

    public List getExtraGroups() { return extraGroups; }

    public boolean isLoginSuccessful() {
        return loginSuccessful;
    }

    /*
     * Returns the first strength.
     */
    public Strength getStrength() {
        // Call this only after a successful login. Before that strengths is null; after a login
        // with no strengths the iterator has no first element and next() throws.
        return (Strength) strengths.iterator().next();
    }

    public List getStrengths() {
        return strengths;
    }

    public LoginDate getLoginDate() {
        return loginDate;
    }

    /**
     * Login and authenticate against the ECAS server.
     * The callbacks are tried in order: ticket, signed user confirmation message, signed authenticated message
     * and back-end ticket; the first one handled by the CallbackHandler is validated.
     *
     * @return TRUE if the login succeeded.
     * @throws javax.security.auth.login.LoginException if unable to login.
     */
    @Override
    public final boolean login() throws javax.security.auth.login.LoginException {
        final String methodName = "TicketLoginModule::login()";
        if (LOG.isDebugEnabled()) {
            // At debug level this logs the subject, the handler and sharedState.
            LOG.debug(methodName + "["+ this.subject +", "+this.callbackHandler+", "+this.sharedState+"] started");
        }

        // A missing handler is the only case rejected before any mechanism is tried.
        if (null == this.callbackHandler) {
            throw new javax.security.auth.login.LoginException("callbackHandler cannot be null");
        }

        // check whether a ticket or a signature can be found
        TicketCallbackIntf ticketCallback = new TicketCallback();
        SignedUserConfirmationMessageCallbackIntf signedUserConfirmationMessageCallback = new SignedUserConfirmationMessageCallback();
        SignedAuthenticatedMessageCallbackIntf signedAuthenticatedMessageCallback = new SignedAuthenticatedMessageCallback();
        BackEndTicketCallbackIntf backEndTicketCallback = new BackEndTicketCallback();

        boolean usingTicket = false;
        boolean usingSignature = false;
        boolean usingTransaction = false;
        boolean usingBackEndTicket = false;

        try {
            // A one-element array is used so the handler can replace the element. The checks below
            // read back slot 0 and do not rely on the local variable alone.
            Callback[] ticketCallbacks = { ticketCallback };
            this.callbackHandler.handle(ticketCallbacks);
            // The same instance means the handler filled our own callback in place.
            if (ticketCallback == ticketCallbacks[0]) {
                usingTicket = true;
                if (LOG.isDebugEnabled()) {
                    LOG.debug(methodName+": handling ticket callback succeeded; proceeding to authentication using ticket");
                }
            } else if (ticketCallbacks[0] instanceof TicketCallbackIntf) {
                // The handler swapped in its own implementation of the interface, and from here on
                // that object is the one read for the ticket.
                ticketCallback = (TicketCallbackIntf) ticketCallbacks[0];
                usingTicket = true;
                if (LOG.isDebugEnabled()) {
                    LOG.debug(methodName+": handling ticket callback succeeded; proceeding to authentication using overwritten ticket");
                }
            } else {
                // The slot now holds an unrelated type or null. The flag stays false, and the next
                // mechanism is tried instead of failing here.
                if (LOG.isErrorEnabled()) {
                    LOG.error(methodName+": handling ticket callback failed; ticket callback was "+
                            ((ticketCallbacks[0] != null) ? "overwritten by unknown implementation: "+ticketCallbacks[0].getClass().getName() :
                                    "maliciously set to null"));
                }
            }
        } catch (IOException ioe) {
            // An IOException is only logged at debug level and, like UnsupportedCallbackException,
            // falls through to the next mechanism.
            if (LOG.isDebugEnabled()) {
                LOG.debug(methodName+": handling ticket callback failed: "+ioe, ioe);
            }
        } catch (UnsupportedCallbackException e) {
            // unsupported callback: try the next mechanism
        }

        // Precedence is ticket, then user confirmation signature, then authenticated message, then
        // back-end ticket. Each later mechanism is only offered to the handler if every earlier
        // one was declined, so at most one flag ends up true.
        if (!usingTicket) {
            // check whether a signature is used
            try {
                Callback[] signatureCallbacks = { signedUserConfirmationMessageCallback };
                this.callbackHandler.handle(signatureCallbacks);
                if (signedUserConfirmationMessageCallback == signatureCallbacks[0]) {
                    usingSignature = true;
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(methodName+": handling signature callback succeeded; proceeding to authentication using signature");
                    }
                } else if (signatureCallbacks[0] instanceof SignedUserConfirmationMessageCallbackIntf) {
                    signedUserConfirmationMessageCallback = (SignedUserConfirmationMessageCallbackIntf) signatureCallbacks[0];
                    usingSignature = true;
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(methodName+": handling signature callback succeeded; proceeding to authentication using overwritten signature");
                    }
                } else {
                    if (LOG.isErrorEnabled()) {
                        LOG.error(methodName+": handling signature callback failed; signature callback was "+
                                ((signatureCallbacks[0] != null) ? "overwritten by unknown implementation: "+signatureCallbacks[0].getClass().getName() :
                                        "maliciously set to null"));
                    }
                }
            } catch (IOException ioe) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(methodName+": handling signature callback failed: "+ioe, ioe);
                }
            } catch (UnsupportedCallbackException e) {
                // unsupported callback: try the next mechanism
            }
        }

	    // This is reached only when neither a ticket nor a user confirmation signature was
	    // accepted.
	    if (!usingTicket && !usingSignature) {
		    // check whether a signed authenticated message is used
		    try {
			    Callback[] transactionCallbacks = { signedAuthenticatedMessageCallback };
			    this.callbackHandler.handle(transactionCallbacks);
			    if (signedAuthenticatedMessageCallback == transactionCallbacks[0]) {
				    usingTransaction = true;
				    if (LOG.isDebugEnabled()) {
					    LOG.debug(methodName+": handling transaction callback succeeded; proceeding to authentication using transaction");
				    }
			    } else if (transactionCallbacks[0] instanceof SignedAuthenticatedMessageCallbackIntf) {
				    signedAuthenticatedMessageCallback = (SignedAuthenticatedMessageCallbackIntf) transactionCallbacks[0];
				    usingTransaction = true;
				    if (LOG.isDebugEnabled()) {
					    LOG.debug(methodName+": handling transaction callback succeeded; proceeding to authentication using overwritten transaction");
				    }
			    } else {
				    if (LOG.isErrorEnabled()) {
					    LOG.error(methodName+": handling transaction callback failed; transaction callback was "+
							  ((transactionCallbacks[0] != null) ? "overwritten by unknown implementation: "+transactionCallbacks[0].getClass().getName() :
								      "maliciously set to null"));
				    }
			    }
		    } catch (IOException ioe) {
			    if (LOG.isDebugEnabled()) {
				    LOG.debug(methodName+": handling transaction callback failed: "+ioe, ioe);
			    }
		    } catch (UnsupportedCallbackException e) {
			    // unsupported callback: try the next mechanism
		    }
	    }

        // The back-end ticket is the last mechanism tried. If it is declined, the check below
        // fails the login.
        if (!usingTicket && !usingSignature && !usingTransaction) {
            // check whether a backEnd to backEnd call is used
            try {
                Callback[] backEndTicketCallbacks = { backEndTicketCallback };
                this.callbackHandler.handle(backEndTicketCallbacks);
                if (backEndTicketCallback == backEndTicketCallbacks[0]) {
                    usingBackEndTicket = true;
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(methodName + ": handling backEnd ticket callback succeeded; proceeding to authentication using backEnd ticket");
                    }
                } else if (backEndTicketCallbacks[0] instanceof BackEndTicketCallbackIntf) {
                    backEndTicketCallback = (BackEndTicketCallbackIntf) backEndTicketCallbacks[0];
                    usingBackEndTicket = true;
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(methodName + ": handling backEnd ticket callback succeeded; proceeding to authentication using overwritten backEnd ticket");
                    }
                } else {
                    if (LOG.isErrorEnabled()) {
                        LOG.error(methodName + ": handling backEnd ticket callback failed; backEnd ticket callback was " +
                                ((backEndTicketCallbacks[0] != null) ? "overwritten by unknown implementation: " + backEndTicketCallbacks[0].getClass().getName() :
                                        "maliciously set to null"));
                    }
                }
            } catch (IOException ioe) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(methodName + ": handling backEnd ticket callback failed: " + ioe, ioe);
                }
            } catch (UnsupportedCallbackException e) {
                // unsupported callback: nothing left to try
            }
        }

        // All four mechanisms were declined, threw, or had their slot replaced by something
        // unusable.
        if (!usingTicket && !usingSignature && !usingTransaction && !usingBackEndTicket) {
            // none of the callbacks could be handled
            throw new FailedLoginException("handling callback failed: no ticket, signature or transaction");
        }

        // check the ticket
        DetailedValidatedUser validatedUser;
        if (usingTicket) {
            final String ticket = ticketCallback.getTicket();
            final String targetService = ticketCallback.getTargetService();
            final EcasValidationConfigIntf validationConfig = ticketCallback.getEcasValidationConfig();

            // A callback being accepted is not enough: each of its three inputs must also be
            // non-null, otherwise InvalidCallbackException is thrown before any validation.
            if (null == ticket) {
                throw new InvalidCallbackException("ticket cannot be null");
            }
            if (null == targetService) {
                throw new InvalidCallbackException("targetService cannot be null");
            }
            if (null == validationConfig) {
                throw new InvalidCallbackException("validationConfig cannot be null");
            }

            // A new validator is built for every login from the configuration the callback
            // supplied, not from anything held by this module.
            final ServerUserValidator userValidator = new ServerUserValidator(validationConfig);
            validatedUser = (DetailedValidatedUser) userValidator.validate(ticket, targetService, ticketCallback.getRequest());
        } else if (usingSignature) {
            // check the signature
            final UserConfirmationMessage signedUserConfirmationMessage = signedUserConfirmationMessageCallback.getUserConfirmationMessage();
            final String targetService = signedUserConfirmationMessageCallback.getTargetService();
            final EcasValidationConfigIntf validationConfig = signedUserConfirmationMessageCallback.getEcasValidationConfig();
            if (null == signedUserConfirmationMessage) {
                throw new InvalidCallbackException("signedUserConfirmationMessage cannot be null");
            }
            if (null == targetService) {
                throw new InvalidCallbackException("targetService cannot be null");
            }
            if (null == validationConfig) {
                throw new InvalidCallbackException("validationConfig cannot be null");
            }

            final ServerUserValidator userValidator = new ServerUserValidator(validationConfig);
            // The signed message and the request are taken from the callback object chosen above,
            // which may be a replacement supplied by the handler.
            validatedUser = (DetailedValidatedUser) userValidator.validateSignedUserConfirmationMessage(signedUserConfirmationMessage, targetService, signedUserConfirmationMessageCallback.getRequest());
        } else if (usingTransaction) {
	        // check the signed authenticated message
	        final AuthenticatedMessage signedAuthenticatedMessage = signedAuthenticatedMessageCallback.getAuthenticatedMessage();
	        final String targetService = signedAuthenticatedMessageCallback.getTargetService();
	        final EcasValidationConfigIntf validationConfig = signedAuthenticatedMessageCallback.getEcasValidationConfig();
	        if (null == signedAuthenticatedMessage) {
		        throw new InvalidCallbackException("signedAuthenticatedMessage cannot be null");
	        }
	        if (null == targetService) {
		        throw new InvalidCallbackException("targetService cannot be null");
	        }
	        if (null == validationConfig) {
		        throw new InvalidCallbackException("validationConfig cannot be null");
	        }

	        final ServerUserValidator userValidator = new ServerUserValidator(validationConfig);
	        validatedUser = (DetailedValidatedUser) userValidator.validateSignedAuthenticatedMessage(signedAuthenticatedMessage, targetService,
                    signedAuthenticatedMessageCallback.getRequest());
        } else {
            final String ticket = backEndTicketCallback.getTicket();
            final String targetService = backEndTicketCallback.getTargetService();
            final EcasValidationConfigIntf validationConfig = backEndTicketCallback.getEcasValidationConfig();

            if (null == ticket) {
                throw new InvalidCallbackException("ticket cannot be null");
            }
            if (null == targetService) {
                throw new InvalidCallbackException("targetService cannot be null");
            }
            if (null == validationConfig) {
                throw new InvalidCallbackException("validationConfig cannot be null");
            }

            final ServerUserValidator userValidator = new ServerUserValidator(validationConfig);
            // Unlike the other three mechanisms, the back-end ticket is validated without a
            // request.
            validatedUser = (DetailedValidatedUser) userValidator.validate(ticket, targetService);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(methodName + ": ticket validation successful for: " + validatedUser);
        }

        // add all the ECAS Groups to our Principals so that they become populated into the Subject
        ecasGroups=new ArrayList<>();
        // A null group list from the validated user leaves ecasGroups empty instead of null, so
        // commit() and abort() can pass it to addAll and removeAll.
        List validatedGroups = validatedUser.getGroups();
        if (null != validatedGroups) {
            int n = validatedGroups.size();
            for (int i = 0; i < n; i++) {
                ecasGroups.add(new AuthenticatedGroup((String) validatedGroups.get(i)));
            }
        }

        // add all extra Groups to our Principals so that they become populated into the Subject
        extraGroups=new ArrayList<>();
        // Extra groups get the same null-to-empty handling as the ECAS groups.
        List extraGroupList = validatedUser.getExtraGroups();
        if (null != extraGroupList) {
            int n = extraGroupList.size();
            for (int i=0;i<n;i++){
                extraGroups.add(new ExtraGroupImpl((String)extraGroupList.get(i)));
            }
        }

        // combine ECAS and extra groups
        groups = new ArrayList<>();
        // ECAS groups come first, then extra groups. Duplicates are kept in this list, but adding
        // them to the Subject's principal set collapses equal ones.
        groups.addAll(ecasGroups);
        groups.addAll(extraGroups);

        // Unlike the group lists, getStrengths() is used without a null check, so the validated
        // user must return a list.
        final List strengthConstants = validatedUser.getStrengths();
        // The validated user holds strength names; each becomes one AuthenticatedStrength.
        strengths = new ArrayList<Strength>(strengthConstants.size());

        int n = strengthConstants.size();
        for (int i=0; i<n; i++) {
            final eu.zalsatro.digit.ecas.client.constants.Strength strengthConstant = eu.zalsatro.digit.ecas.client.constants.Strength.valueOf((String) strengthConstants.get(i));
            strengths.add(new AuthenticatedStrength(strengthConstant));
        }

        loginDate = new LoginDateImpl(validatedUser.getLoginDate());
        detailedUser = new AuthenticatedDetailedUser.Builder(validatedUser).build();
        // This is set only after every field has been built. commit() populates the Subject only
        // when this flag is true.
        loginSuccessful = true;

        if (LOG.isInfoEnabled()) {
            LOG.info(methodName+": successful login for user: '"+detailedUser.getName()+"' with groups: "+groups);
        }
        // This is always true at this point. Every failure path leaves by throwing a
        // LoginException.
        return loginSuccessful;
    }

    /**
     * Commits the authenticated Subject.
     * If this LoginModule's own login method succeeded, adds the DetailedUser and the groups the user is
     * part of as Principals, and its Strengths and the date of this login as public credentials of the Subject.
     *
     * @return TRUE if the login succeeded and the Subject was populated, FALSE otherwise.
     * @exception LoginException if the DetailedUser could not be added to the Subject.
     */
    @Override
    public boolean commit() throws javax.security.auth.login.LoginException {
        // If login() did not succeed, commit() returns false and touches nothing.
        if (loginSuccessful) {
            final Set principals = this.subject.getPrincipals();

            // add the detailed user as principal to the Subject
            final boolean userAdded = principals.add(this.detailedUser);
            if (!userAdded) {
                throw new LoginException("Could not add the ECAS DetailedUser Principal into the Subject");
            }

            // add each group to the Subject
            principals.addAll(this.groups);

            // Strengths and the login date go into the public credentials, not the principals.
            final Set publicCredentials = this.subject.getPublicCredentials();
            // the list of Strength Groups
            publicCredentials.addAll(this.strengths);
            // record the date of this login
            publicCredentials.add(loginDate);

            return true;
        }
        return false;
    }

    /**
     * Abort the authentication.
     * <p>
     * Removes from the Subject whatever this LoginModule may have added.
     */
    @Override
    public boolean abort() throws javax.security.auth.login.LoginException {
        // unassign the subject
        final Set principals = this.subject.getPrincipals();
        // This runs whether or not commit() ever added anything. The group and strength lists are
        // null before a successful login, hence the guards.
        if (null != detailedUser) {
            principals.remove(detailedUser);
        }
        if (null != groups) {
            principals.removeAll(groups);
        }

        final Set publicCredentials = this.subject.getPublicCredentials();
        if (null != strengths) {
            publicCredentials.removeAll(strengths);
        }
        // loginDate is also null until login() succeeds.
        if (null != loginDate) {
            publicCredentials.remove(loginDate);
        }
        return true;
    }

    /**
     * Logs out this principal.
     */
    @Override
    public boolean logout() throws javax.security.auth.login.LoginException {
      return true;
    }
}
