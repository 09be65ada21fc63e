/*
 * Value object holding a ticket, the service it was issued for and the user's real remote address,
 * with equality and hashing over all three. Nothing checks the values, so any field may be null;
 * equals and hashCode treat two nulls as equal. PrivateServiceTicketInfo extends this class and
 * builds on these methods.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.util.Line;

/**
 * Holds information about a service ticket provided during the login process.
 */
class ServiceTicketInfo implements TicketInfo {

    // ****************************************
    // Constructors and Initializers
    // ****************************************

    /**
     * Builds a new instance of the class.
     *
     * @param ticket ECAS ticket to be validated.
     * @param service The CAS service this ticket is valid for.
     * @param realRemoteAddr The true remote address of the user, whether proxied or not.
     */
    ServiceTicketInfo(final String ticket, final String service, final String realRemoteAddr) {
        this.ticket = ticket;
        this.service = service;
        this.realRemoteAddr = realRemoteAddr;
    }


    // ****************************************
    // Implementation
    // ****************************************

    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing runtime classes means a PrivateServiceTicketInfo never equals a plain
        // instance, even when the three values match.
        if (o == null || getClass() != o.getClass()) return false;

        final ServiceTicketInfo that = (ServiceTicketInfo) o;

        if (realRemoteAddr != null ? !realRemoteAddr.equals(that.realRemoteAddr) : that.realRemoteAddr != null) return false;
        if (service != null ? !service.equals(that.service) : that.service != null) return false;
        if (ticket != null ? !ticket.equals(that.ticket) : that.ticket != null) return false;

        return true;
    }

    public String getRealRemoteAddr() {
        return realRemoteAddr;
    }

    public String getService() {
        return service;
    }

    public String getTicket() {
        return ticket;
    }

    public int hashCode() {
        // Combines ticket, service and address in that order with a multiplier of 31; a null field
        // contributes 0.
        int result = ticket != null ? ticket.hashCode() : 0;
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (realRemoteAddr != null ? realRemoteAddr.hashCode() : 0);
        return result;
    }

    public String toString() {
        // Starts from Object.toString (class name and identity hash), then writes one tab-indented
        // line per field inside braces. Subclasses append their own block after this text.
        final StringBuffer buffer = new StringBuffer(super.toString()).append("{");
        buffer.append(Line.EOL).append('\t');
        buffer.append("ticket=\"").append(ticket).append("\"");
        buffer.append(Line.EOL).append('\t');
        buffer.append("service=\"").append(service).append("\"");
        buffer.append(Line.EOL).append('\t');
        buffer.append("realRemoteAddr=\"").append(realRemoteAddr).append("\"");

        buffer.append(Line.EOL);
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Fields are final and set only in the constructor.
     */
    private final String ticket;

    private final String service;

    private final String realRemoteAddr;

}   // ServiceTicketInfo{}
