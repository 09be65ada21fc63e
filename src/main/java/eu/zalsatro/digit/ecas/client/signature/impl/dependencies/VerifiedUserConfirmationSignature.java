package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.SignatureInfo;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignature;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

/**
 * When verification is used, use this implementation of {@link UserConfirmationSignature}
 * to return results.
 *
 */
final class VerifiedUserConfirmationSignature implements UserConfirmationSignature, Verifiable {

	/**
	 * Field signatureInfo
	 */
	private final SignatureInfo signatureInfo;
	/**
	 * Field verified
	 */
	private final boolean verified;

	/**
	 * Constructor <code>VerifiedUserConfirmationSignature</code> creates a new VerifiedUserConfirmationSignature
	 * instance with the given signatureInfo to be set and with the given verified variable
	 * to be used for building up the object
	 * 
	 * @param signatureInfo where signatureInfo will be set
	 * @param verified the verified variable used to build up the object 
	 */
	VerifiedUserConfirmationSignature(final SignatureInfo signatureInfo,
	                                  final boolean verified) {
		// Stored as given with no null check, so getSignatureInfo() can return null if the caller
		// passed null.
		this.signatureInfo = signatureInfo;
		this.verified = verified;
	}

	/**
	 * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignature#getSignatureInfo()
	 */
	@Override
	public SignatureInfo getSignatureInfo() {
		return this.signatureInfo;
	}

	/**
	 * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#isVerified()
	 */
	@Override
	public boolean isVerified() {
		return this.verified;
	}

	/**
	 * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#verify()
	 */
	@Override
	public boolean verify() {
		// Returns the constructor flag; no verification runs here and the value is fixed for the
		// object's life.
		return this.verified;
	}

}
