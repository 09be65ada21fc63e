/*
 * Extends the j2ee.jaas class of the same simple name, hence the qualified superclass. It adds the
 * ticket string involved. Only the constructors with a ticket argument and setTicket store it; the
 * others leave it null, which getTicket then returns.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public class InvalidTicketException
        extends eu.zalsatro.digit.ecas.client.j2ee.jaas.InvalidTicketException {
    private static final long serialVersionUID = -3326246843610242878L;
    /**
     * Null unless given at construction or through setTicket.
     */
    private String ticket;

    public InvalidTicketException() {
        super();
    }

    public InvalidTicketException(Throwable rootCause) {
        super(rootCause);
    }

    public InvalidTicketException(String message) {
        super(message);
    }

    public InvalidTicketException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public InvalidTicketException(String message, String ticket) {
        super(message);
        this.ticket = ticket;
    }

    public InvalidTicketException(String message, Throwable rootCause, String ticket) {
        super(message, rootCause);
        this.ticket = ticket;
    }

    public String getTicket() {
        return this.ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
