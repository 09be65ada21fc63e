package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Interface which all verifiable signed messages must implement. Provides the methods to trigger the
 * validation of the signature as well as checking if this message has already been verified.
 *
 */
public interface Verifiable {

	/**
	 * Returns <code>true</code> if the object has been verified to be authentic (this is, the
	 * signature was checked and found to be valid), or <code>false</code> otherwise. If not already
	 * verified, this method triggers the verification process.
	 * 
	 * @return true if the object has been verified, false otherwise
	 * @throws VerificationException if the verification itself fails, which means that it couldn't
	 *             be determined if the object was authentic or not
	 */
	boolean verify() throws VerificationException;

	/**
	 * @return <code>true</code> if the object is already verified.
	 */
	boolean isVerified();

}
