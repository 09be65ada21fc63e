package eu.zalsatro.digit.ecas.client.validation;

/**
 * Result of a ticket validation: an {@link AuthenticationSuccess} or an {@link AuthenticationFailure}.
 */
public interface ValidationResult {

    /**
     * @return <code>true</code> if the ticket was accepted, <code>false</code> otherwise.
     */
    boolean isSuccessful();
}
