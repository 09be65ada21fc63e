/*
 * Pairs a user confirmation document with its signature and a verification flag fixed when the
 * object is built. All fields are final and verify simply reports that flag, so the verification
 * outcome comes entirely from whoever constructs the object.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignature;
import eu.zalsatro.digit.ecas.client.signature.VerifiedSignature;
import eu.zalsatro.digit.ecas.client.signature.VerifiedUserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

import org.w3c.dom.Document;

final class Java6VerifiedSignedUserConfirmationMessage implements VerifiedUserConfirmationMessage, Verifiable {

    /**
     * The document representing the user confirmation message.
     */
    private final Document document;

    /**
     * The signature of the user confirmation message.
     */
    private final UserConfirmationSignature userConfirmationSignature;

    /**
     * Indicates if the signature is valid.
     */
    private final boolean verified;

    /**
     * Package-private; arguments are stored as given, with no null checks.
     */
    Java6VerifiedSignedUserConfirmationMessage(
	    final Document document,
	    final UserConfirmationSignature userConfirmationSignature,
	    final boolean verified) {
	this.document = document;
	this.userConfirmationSignature = userConfirmationSignature;
	this.verified = verified;
    }

    @Override
    public String getText() {
	// The text is converted from the document by Java6DocumentUtils on every call instead of being
	// kept.
	return Java6DocumentUtils.toText(document);
    }

    @Override
    public Document getDocument() {
	return document;
    }

    /**
     * Same object as getUserConfirmationSignature, returned through the wider VerifiedSignature
     * type.
     */
    @Override
    public VerifiedSignature getSignature() {
	return userConfirmationSignature;
    }

    @Override
    public UserConfirmationSignature getUserConfirmationSignature() {
	return userConfirmationSignature;
    }

    @Override
    public boolean isVerified() {
	return verified;
    }

    /**
     * Returns the flag passed to the constructor without checking anything, matching isVerified.
     */
    @Override
    public boolean verify() {
	return verified;
    }

}
