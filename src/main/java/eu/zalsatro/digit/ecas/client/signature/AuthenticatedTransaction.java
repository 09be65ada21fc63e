package eu.zalsatro.digit.ecas.client.signature;

/**
 * Represents an authenticated transaction.
 */
public interface AuthenticatedTransaction extends Message {
}
