package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

/**
 * Callback handler that fills {@link SignedAuthenticatedMessageCallbackIntf signed authenticated
 * message callbacks} with the values it was constructed with. Any other callback is passed to
 * {@link #handleOtherCallback(Callback)}.
 */
public final class SignedAuthenticatedMessageCallbackHandler
        implements SignedAuthenticatedMessageCallbackHandlerIntf {
    /**
     * One logger shared by all instances.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(SignedAuthenticatedMessageCallbackHandler.class);
    private AuthenticatedMessage authenticatedMessage;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;

    /**
     * Constructs a callback handler with the specified values.
     *
     * @param authenticatedMessage The AuthenticatedMessage used for signed authentication.
     * @param targetService        The target service URL.
     * @param ecasValidationConfig The ECAS validation configuration.
     * @param request              The HTTP request (if available, null otherwise).
     */
    public SignedAuthenticatedMessageCallbackHandler(AuthenticatedMessage authenticatedMessage,
                                                     String targetService,
                                                     EcasValidationConfigIntf ecasValidationConfig,
                                                     HttpServletRequest request) {
        // Kept by reference and given unchanged to every matching callback; request may be null
        // when no HTTP request is available.
        this.authenticatedMessage = authenticatedMessage;
        this.targetService = targetService;
        this.ecasValidationConfig = ecasValidationConfig;
        this.request = request;
    }


    public void handle(Callback[] callbacks)
            throws IOException, UnsupportedCallbackException {
        // A null array is treated as no callbacks, like an empty one, and nothing is thrown.
        if (null == callbacks) {
            return;
        }

        // Callbacks are filled in order; the first unsupported one throws, so later callbacks in
        // the array are left unfilled.
        for (int i = 0; i < callbacks.length; i++) {
            SignedAuthenticatedMessageCallbackIntf signedAuthenticatedMessageCallback = null;
            // instanceof is tried first so a callback from this class loader is used as is,
            // without a proxy.
            if (callbacks[i] instanceof SignedAuthenticatedMessageCallbackIntf) {
                signedAuthenticatedMessageCallback = (SignedAuthenticatedMessageCallbackIntf) callbacks[i];
            } else if (ConventionalNameProxy.implementsInterfaceNames(callbacks[i], new Class[]{callbackIntfClass != null ? callbackIntfClass : (callbackIntfClass = loadClass("eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackIntf"))})) {
                // callback from another class loader: wrap it in a proxy matched by interface name
                signedAuthenticatedMessageCallback = (SignedAuthenticatedMessageCallbackIntf) ConventionalNameProxy.newInstance(callbacks[i], new Class[]{callbackIntfClass != null ? callbackIntfClass : (callbackIntfClass = loadClass("eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackIntf"))});
            }

            // All four values are set, nulls included, overwriting anything the callback already
            // held.
            if (null != signedAuthenticatedMessageCallback) {
                signedAuthenticatedMessageCallback.setAuthenticatedMessage(this.authenticatedMessage);
                signedAuthenticatedMessageCallback.setTargetService(this.targetService);
                signedAuthenticatedMessageCallback.setEcasValidationConfig(this.ecasValidationConfig);
                signedAuthenticatedMessageCallback.setRequest(this.request);

                // The guard avoids building the message, which calls the callback's toString, when
                // debug is off.
                if (LOG.isDebugEnabled()) {
                    LOG.debug(new StringBuffer()
                            .append("transaction callback handled: ")
                            .append(signedAuthenticatedMessageCallback).toString());
                }
            } else {
                // handleOtherCallback throws UnsupportedCallbackException, which ends the loop.
                handleOtherCallback(callbacks[i]);
            }
        }
    }


    /**
     * The class is final, so this cannot be overridden: every unrecognised callback throws, with
     * the rejected callback in the exception.
     */
    protected void handleOtherCallback(Callback callback)
            throws IOException, UnsupportedCallbackException {
        throw new UnsupportedCallbackException(callback);
    }

    /**
     * Same layout as the callback's toString: Object's class@hash, then each field on its own
     * tab-indented line.
     */
    public String toString() {
        final String formatting = new StringBuffer()
                .append(Line.EOL)
                .append("\t").toString();
        final StringBuffer sbuff = new StringBuffer(super.toString())
                .append("[");
        sbuff.append(formatting).append("authenticatedMessage='").append(this.authenticatedMessage).append("',");
        sbuff.append(formatting).append("targetService='").append(this.targetService).append("',");
        sbuff.append(formatting).append("ecasValidationConfig='").append(this.ecasValidationConfig).append("',");
        sbuff.append(formatting).append("request='").append(this.request).append("'");
        sbuff.append("]");
        return sbuff.toString();
    }

    // Static fields

    /**
     * Lazily loaded {@link SignedAuthenticatedMessageCallbackIntf} class.
     */
    static Class callbackIntfClass;


    /**
     * Load a locally needed class
     *
     * @param className The name of the class.
     * @return The loaded class.
     * @throws NoClassDefFoundError If the class cannot be loaded through normal means.
     */
    static final Class loadClass(final String className) {
        try {
            // Class.forName(String) uses this class's loader, so the interface found matches the
            // one the instanceof check compares against; concurrent first calls both get that same
            // Class.
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            // Turns the checked exception into an Error; only the message is kept, not the
            // original exception as cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
