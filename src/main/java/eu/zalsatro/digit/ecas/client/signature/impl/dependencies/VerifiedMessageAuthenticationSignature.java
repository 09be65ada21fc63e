/*
 * Pairs the MessageInfo bound from a signed authenticated message with a verified flag; the binder
 * builds it with true only after the XML signature has passed validation.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationSignature;
import eu.zalsatro.digit.ecas.client.signature.MessageInfo;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

final class VerifiedMessageAuthenticationSignature
        implements MessageAuthenticationSignature, Verifiable {

    private final MessageInfo messageInfo;

    private final boolean verified;

    VerifiedMessageAuthenticationSignature(final MessageInfo messageInfo, boolean verified) {
        this.messageInfo = messageInfo;
        this.verified = verified;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Performs no new check; returns the flag set at construction, as isVerified() does.
     */
    public boolean verify() {
        return verified;
    }
}
