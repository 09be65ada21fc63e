/*
 * Copies a user confirmation message, target service, validation configuration and HTTP request,
 * all fixed at construction, into each callback given to handle that is a
 * SignedUserConfirmationMessageCallbackIntf or can be wrapped as one through
 * ConventionalNameProxy. Any other callback goes to handleOtherCallback, which throws
 * UnsupportedCallbackException, so the loop stops at the first unrecognised callback and the
 * callbacks before it stay filled.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

public final class SignedUserConfirmationMessageCallbackHandler
        implements SignedUserConfirmationMessageCallbackHandlerIntf {

    private static final Logger LOG = ClientFactory.getInstance().getLogger(SignedUserConfirmationMessageCallbackHandler.class);

    private UserConfirmationMessage userConfirmationMessage;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;

    public SignedUserConfirmationMessageCallbackHandler(
            final UserConfirmationMessage userConfirmationMessage,
            final String targetService,
            final EcasValidationConfigIntf ecasValidationConfig,
            final HttpServletRequest request) {
        super();
        this.userConfirmationMessage = userConfirmationMessage;
        this.targetService = targetService;
        this.ecasValidationConfig = ecasValidationConfig;
        this.request = request;
    }

    public void handle(final Callback[] callbacks)
            throws IOException, UnsupportedCallbackException {

        // A null array is nothing to handle and returns quietly; an empty array also falls through
        // the loop doing nothing.
        if (null == callbacks) {
            return;
        }

        for (int i = 0; i < callbacks.length; i++) {
            SignedUserConfirmationMessageCallbackIntf signedUserConfirmationMessageCallback = null;

            // The direct type check runs first, and the name-based check below is tried only when
            // it fails, so a callback that matches directly is never proxied.
            if (callbacks[i] instanceof SignedUserConfirmationMessageCallbackIntf) {
                signedUserConfirmationMessageCallback = (SignedUserConfirmationMessageCallbackIntf)
                        callbacks[i];
            } else if (ConventionalNameProxy.implementsInterfaceNames(callbacks[i],
                    new Class[]{SignedUserConfirmationMessageCallbackIntf.class})) {
                // The setters below are called on the proxy returned here, not on the raw
                // callback.
                signedUserConfirmationMessageCallback = (SignedUserConfirmationMessageCallbackIntf)
                        ConventionalNameProxy.newInstance(callbacks[i],
                                new Class[]{SignedUserConfirmationMessageCallbackIntf.class});
            }

            if (null != signedUserConfirmationMessageCallback) {
                // All four values are set as given, so any value passed as null at construction
                // reaches the callback as null.
                signedUserConfirmationMessageCallback.setUserConfirmationMessage(userConfirmationMessage);
                signedUserConfirmationMessageCallback.setTargetService(targetService);
                signedUserConfirmationMessageCallback.setEcasValidationConfig(ecasValidationConfig);
                signedUserConfirmationMessageCallback.setRequest(request);

                if (LOG.isDebugEnabled()) {
                    // The concatenation calls the callback's own toString, so the debug line
                    // carries whatever state that callback prints.
                    LOG.debug("signedUserConfirmationMessage callback handled: "
                            + signedUserConfirmationMessageCallback);
                }
            } else {
                handleOtherCallback(callbacks[i]);
            }
        }
    }

    /**
     * The default treats every callback that is not a confirmation-message callback as unsupported
     * and throws with that callback.
     */
    protected void handleOtherCallback(final Callback callback)
            throws IOException, UnsupportedCallbackException {
        throw new UnsupportedCallbackException(callback);
    }

    public String toString() {

        final String formatting = Line.EOL + "\t";

        // Starts from Object's class-and-hash string, then adds each field on its own tab-indented
        // line inside brackets; null fields print as "null".
        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");
        sbuff.append(formatting);
        sbuff.append("userConfirmationMessage='").append(userConfirmationMessage).append("',");
        sbuff.append(formatting);
        sbuff.append("targetService='").append(targetService).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasValidationConfig='").append(ecasValidationConfig).append("',");
        sbuff.append(formatting);
        sbuff.append("request='").append(request).append("'");

        sbuff.append("]");
        return sbuff.toString();
    }

}
