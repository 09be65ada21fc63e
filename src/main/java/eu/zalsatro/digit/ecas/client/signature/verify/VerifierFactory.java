package eu.zalsatro.digit.ecas.client.signature.verify;

import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;

/**
 * Factory to produce {@link Verifier} instances.
 */
public interface VerifierFactory {

    /**
     * Creates a new {@link Verifier} instance capable of verifying signatures created from the associated
     * {@link SignatureTypeRegistry}.
     * 
     * @param str the signature types registry to associate with the verifier
     * @return a newly created verifier instance
     */
    Verifier newVerifier(SignatureTypeRegistry str);
}
