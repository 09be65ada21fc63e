/*
 * Extends the ticket, service and remote-address triple of ServiceTicketInfo with a client
 * fingerprint and a session ID hash, exposed through PrivateTicketInfo. All five values are fixed
 * at construction and nothing checks them, so any of them may be null. Equality and hashing first
 * defer to the parent and then add the two extra fields, and toString appends a second brace block
 * after the parent's full text.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.util.Line;

/**
 * Private information about an authenticated session.
 */
final class PrivateServiceTicketInfo extends ServiceTicketInfo implements PrivateTicketInfo {

    private final String clientFingerprint;

    private final String sessionIdHash;

    /**
     * Passes the shared three values to the parent; the two extra values are stored as given.
     */
    PrivateServiceTicketInfo(String ticket, String service, String realRemoteAddr, String clientFingerprint, String sessionIdHash) {
        super(ticket, service, realRemoteAddr);
        this.clientFingerprint = clientFingerprint;
        this.sessionIdHash = sessionIdHash;
    }   // PrivateServiceTicketInfo()

    /**
     * Get the hashed session id.
     * @return the encoded session ID.
     */
    public String getSessionIdHash(){
        return sessionIdHash;
    }

    /**
     * Get the client fingerprint.
     * @return the client fingerprint.
     */
    public String getClientFingerprint() {
        return clientFingerprint;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing runtime classes means a plain ServiceTicketInfo with the same ticket, service
        // and address is never equal to an instance of this subclass.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PrivateServiceTicketInfo that = (PrivateServiceTicketInfo)o;

        if (clientFingerprint != null ? !clientFingerprint.equals(that.clientFingerprint) : that.clientFingerprint != null) return false;
        if (sessionIdHash != null ? !sessionIdHash.equals(that.sessionIdHash) : that.sessionIdHash != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Only the fingerprint is mixed into the parent hash. Equal objects still get equal
        // hashes, because equals also requires the session ID hashes to match.
        int result = super.hashCode();
        result = 31 * result + (clientFingerprint != null ? clientFingerprint.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer(super.toString()).append("{");
        buffer.append(Line.EOL).append('\t');
        buffer.append("clientFingerprint=\"").append(clientFingerprint).append("\"");
        buffer.append("sessionIdHash=\"").append(sessionIdHash).append("\"");
        buffer.append(Line.EOL);
        buffer.append("}");
        return buffer.toString();
    }
}   // PrivateServiceTicketInfo{}
