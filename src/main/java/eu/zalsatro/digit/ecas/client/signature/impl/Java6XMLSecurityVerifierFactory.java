/*
 * Creates a new Java6XMLSecurityVerifier on each call and passes the given SignatureTypeRegistry
 * through unchanged, so each verifier resolves signature types from the caller's registry.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
import eu.zalsatro.digit.ecas.client.signature.impl.dependencies.Java6XMLSecurityVerifier;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifier;
import eu.zalsatro.digit.ecas.client.signature.verify.VerifierFactory;

/**
 * Factory for Java6XMLSecurityVerifier instances.
 * <p>
 * @see Java6XMLSecurityVerifier
 * @see VerifierFactory
 */
public final class Java6XMLSecurityVerifierFactory implements VerifierFactory {

    @Override
    public Verifier newVerifier(final SignatureTypeRegistry signatureTypeRegistry) {
        return new Java6XMLSecurityVerifier(signatureTypeRegistry);
    }

}
