package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.jaas.TicketLoginModule;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * ECAS CallbackHandler implementation for Oracle Weblogic Identity Asserter V2.<br/>
 * <p/>
 * The EcasIAV2CallbackHandler is used by the EcasIAV2LoginModule to hold an ECAS {@link TicketLoginModule}
 * that has already performed successfully JAAS Login process using the ECAS CAS Ticket.
 * <p/>
 */

public final class EcasIAV2CallbackHandler implements CallbackHandler {

    private static final Logger LOG = LoggerFactory.getInstance()
            .getLogger(EcasIAV2CallbackHandler.class);

    /**
     * Holds null when the WebLogic IdentityDomainNames class cannot be loaded. handle() then
     * throws an IOException on the first name request instead of answering with an empty name.
     */
    private static final Class<?> IDENTITY_DOMAIN_NAMES_CLASS;

    static {
        Class<?> identityDomainNamesClass = null;
        try {
            // The lookup uses this class's own loader, so the result depends on what that loader
            // can see, not on the thread's context loader.
            final ClassLoader classLoader = EcasIAV2CallbackHandler.class.getClassLoader();
            identityDomainNamesClass = classLoader
                    .loadClass("weblogic.security.auth.callback.IdentityDomainNames");
        } catch (ClassNotFoundException e) {
            // the class stays null when it is not available
        }
        // The field is assigned once, after the try, so that it is definitely assigned whether or
        // not the class was found.
        IDENTITY_DOMAIN_NAMES_CLASS = identityDomainNamesClass;
    }

    /**
     * Never null, and its login has already succeeded; the constructor rejects anything else.
     */
    private final TicketLoginModule ticketLoginModule;

    /**
     * false until the first name request has been answered without a name, so that no caching occurs.
     */
    private boolean preventedCaching;

    /**
     * Constructs a CallbackHandler initialized with the {@link TicketLoginModule} that has
     * already performed successfully JAAS Login process using an ECAS CAS Ticket.
     *
     * @param ticketLoginModule not null.
     */
    public EcasIAV2CallbackHandler(final TicketLoginModule ticketLoginModule) {
        if (null == ticketLoginModule) {
            throw new IllegalArgumentException("ticketLoginModule cannot be null");
        }
        if (!ticketLoginModule.isLoginSuccessful()) {
            throw new IllegalArgumentException(
                    "provided ticketLoginModule's login wasn't successful");
        }
        this.ticketLoginModule = ticketLoginModule;
    }

    /**
     * A null array returns without doing anything. Callbacks are handled in array order. The first
     * unsupported or failing one throws, and the earlier ones in the array are already filled by
     * then.
     */
    public void handle(final Callback[] callbacks)
            throws IOException, UnsupportedCallbackException {
        if (null == callbacks) {
            return;
        }
        for (int i = 0; i < callbacks.length; i++) {
            final Callback callback = callbacks[i];
            if (LOG.isDebugEnabled()) {
                LOG.debug("EcasIAV2CallbackHandler handling " + callback);
            }
            if (callback instanceof EcasIAV2Callback) {
                ((EcasIAV2Callback) callback).setTicketLoginModule(this.ticketLoginModule);
            } else if (callback instanceof NameCallback) {
                // The flag is shared by this branch and the IdentityDomainUserCallback branch.
                // Only the first name request of either kind on this handler instance goes
                // unanswered, and every later one gets the user name.
                if (!this.preventedCaching) {
                    // in that case no caching must occur
                    this.preventedCaching = true;
                    // The flag is already set at this point, so even when this throws, the next
                    // name request returns the user name.
                    if (null == IDENTITY_DOMAIN_NAMES_CLASS) {
                        throw new IOException("No Identity Assertion caching: as if" +
                                " weblogic.security.identityAssertionTTL < 0");
                    } else {
                        ((NameCallback) callback).setName(null);
                    }
                } else {
                    String name = this.ticketLoginModule.getDetailedUser().getName();
                    ((NameCallback) callback).setName(name);
                }
            } else if (null != callback && "weblogic.security.auth.callback.IdentityDomainUserCallback"
                    .equals(callback.getClass().getName())) {
                // the WLS 12.2.1 case, handled through reflection
                try {
                    // Any failure in the reflective steps below ends in the catch and comes out as
                    // an IOException.
                    final Constructor<?> constructor = IDENTITY_DOMAIN_NAMES_CLASS
                            .getConstructor(String.class, String.class);
                    String name = null;
                    // The credential is null on both paths; only the name changes between the
                    // first request and later ones.
                    String credential = null;
                    if (!this.preventedCaching) {
                        // in that case no caching must occur
                        this.preventedCaching = true;
                        name = null;
                    } else {
                        name = this.ticketLoginModule.getDetailedUser().getName();
                    }
                    final Object identityDomainNames = constructor.newInstance(
                            name, credential);
                    // setUser is looked up with exactly the IdentityDomainNames parameter type, so
                    // a method taking a supertype would not match.
                    final Method setUserMethod = callback.getClass().getMethod("setUser",
                            IDENTITY_DOMAIN_NAMES_CLASS);
                    setUserMethod.invoke(callback, identityDomainNames);
                } catch (Exception ex) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error("IdentityCallbackHandler failed for WLS 12.2.1 with " +
                                "callback: " + callback.getClass().getName() + " due to: " + ex,
                                ex);
                    }
                    // The message is copied from the cause, and the cause is kept for the stack
                    // trace.
                    final IOException ioException = new IOException(ex.getMessage());
                    ioException.initCause(ex);
                    throw ioException;
                }
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("IdentityCallbackHandler " +
                            (null == callback ? null : callback.getClass().getName()) +
                            " is not supported");
                }
                // A null element also ends here, because it fails every instanceof test and the
                // explicit null check above. It is thrown with a null callback.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
