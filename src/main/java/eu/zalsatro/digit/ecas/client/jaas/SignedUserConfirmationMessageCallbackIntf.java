package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;

/**
 * Defines a callback which can hold a {@link UserConfirmationMessage}.
 */
public interface SignedUserConfirmationMessageCallbackIntf
        extends WebCallbackIntf {

    /**
     * Returns the {@link UserConfirmationMessage}.
     *
     * @return the {@link UserConfirmationMessage}
     */
    public UserConfirmationMessage getUserConfirmationMessage();

    /**
     * Sets the {@link UserConfirmationMessage}.
     *
     * @param signedUserConfirmationMessage the {@link UserConfirmationMessage}
     */
    public void setUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage);

}
