package eu.zalsatro.digit.ecas.client.validation;

/**
 * Private information about an authenticated session.
 */
interface PrivateTicketInfo extends TicketInfo {

    /**
     * Get the hashed session id.
     * @return the encoded session ID.
     */
    public String getSessionIdHash();

    /**
     * Get the client fingerprint.
     * @return the client fingerprint.
     */
    public String getClientFingerprint();

}   // PrivateTicketInfo{}
