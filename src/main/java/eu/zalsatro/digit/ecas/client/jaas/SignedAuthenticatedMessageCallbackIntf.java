package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;

/**
 * Callback for the signed authentication.
 */
public interface SignedAuthenticatedMessageCallbackIntf
        extends WebCallbackIntf {

    /**
     * Gets the authenticated message used to generate this signed authentication.
     *
     * @return The authenticated message.
     */
    AuthenticatedMessage getAuthenticatedMessage();

    /**
     * Sets the authenticated message used to generate this signed authentication.
     *
     * @param authenticatedMessage The authenticated message.
     */
    void setAuthenticatedMessage(AuthenticatedMessage authenticatedMessage);
}
