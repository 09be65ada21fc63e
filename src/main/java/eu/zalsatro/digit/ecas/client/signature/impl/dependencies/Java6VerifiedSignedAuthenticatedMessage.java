/*
 * Holds an authentication message document together with its signature and a verification outcome
 * decided before construction. Nothing here checks the signature: verify and isVerified both
 * report the flag given to the constructor, and all three fields are final, so the result cannot
 * change afterwards.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationSignature;
import eu.zalsatro.digit.ecas.client.signature.VerifiedAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedSignature;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

import org.w3c.dom.Document;

final class Java6VerifiedSignedAuthenticatedMessage implements VerifiedAuthenticatedMessage, Verifiable {

    /**
     * The document representing the auth message.
     */
    private final Document document;

    /**
     * The signature of the authentication message.
     */
    private final MessageAuthenticationSignature messageAuthenticationSignature;

    /**
     * Indicates if the signature is valid.
     */
    private final boolean verified;

    /**
     * Package-private and with no null checks, so callers in this package must pass the outcome
     * they already computed.
     */
    Java6VerifiedSignedAuthenticatedMessage(
        final Document document,
        final MessageAuthenticationSignature messageAuthenticationSignature,
        final boolean verified) {
        this.document = document;
        this.messageAuthenticationSignature = messageAuthenticationSignature;
        this.verified = verified;
    }

    @Override
    public MessageAuthenticationSignature getMessageAuthenticationSignature() {
        return messageAuthenticationSignature;
    }

    /**
     * Returns the same object as getMessageAuthenticationSignature, seen through the wider
     * VerifiedSignature interface.
     */
    @Override
    public VerifiedSignature getSignature() {
        return messageAuthenticationSignature;
    }

    /**
     * The text is derived from the document by Java6DocumentUtils on every call rather than being
     * stored.
     */
    @Override
    public String getText() {
        return Java6DocumentUtils.toText(document);
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    /**
     * Does no verification work; it repeats the stored flag, so it always agrees with isVerified.
     */
    @Override
    public boolean verify() {
        return verified;
    }
}
