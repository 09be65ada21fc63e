package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * The verifier Factory is used to instantiate verifiers.
 *
 */

public interface VerifierFactory {

    /**
     * @return the configured verifier.
     */
    Verifier getVerifier();

    /**
     * @return a new verifier.
     */
    Verifier newVerifier();

}
