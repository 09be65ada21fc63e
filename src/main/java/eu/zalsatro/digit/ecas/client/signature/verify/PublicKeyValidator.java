package eu.zalsatro.digit.ecas.client.signature.verify;

import java.security.PublicKey;

/**
 * Interface PublicKeyValidator must be implemented by every PublicKey validator to be
 * configured as public key validator
 */
public interface PublicKeyValidator {

    /**
     * This method must validate the public key and return <code>true</code> if the public key is
     * validated
     *
     * @throws InvalidPublicKeyException if the public key is invalid.
     */
    boolean validate(PublicKey publicKey) throws InvalidPublicKeyException;
}
