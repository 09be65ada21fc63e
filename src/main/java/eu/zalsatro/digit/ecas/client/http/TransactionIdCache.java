package eu.zalsatro.digit.ecas.client.http;

/**
 * Keeps the login request transaction id negotiated with the ECAS Server.
 */
public interface TransactionIdCache {

    /**
     * @return the cached transaction id, or {@code null} if none.
     */
    String getTransactionId(LoginParameters loginParameters);

    void setTransactionId(LoginParameters loginParameters, String loginRequestId);
}
