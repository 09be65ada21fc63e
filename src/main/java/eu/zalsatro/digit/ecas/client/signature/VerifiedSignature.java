package eu.zalsatro.digit.ecas.client.signature;

/**
 * General information about validated signature.
 *
 */
public interface VerifiedSignature {

    // General placeholder that is currently empty.

}
