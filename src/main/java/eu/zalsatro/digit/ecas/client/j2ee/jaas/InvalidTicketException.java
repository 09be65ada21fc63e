package eu.zalsatro.digit.ecas.client.j2ee.jaas;

/**
 * Invalid Ticket, i.e. non-existant or otherwise invalid (including Fake) tickets.
 * 
 */
public class InvalidTicketException extends eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException {
    
	/**
	 * Extends the jaas-package FailedTicketValidationException, not the one in this package, so
	 * handlers catching this package's FailedTicketValidationException miss it. Keep this value
	 * fixed for serialized instances.
	 */
	private static final long serialVersionUID = -3326246843610242878L;
    
    /**
     * Constructs a InvalidTicketException without detail message.
     * A detail message is a String that describes this particular exception.
     */
    public InvalidTicketException()
    {}
    
    /**
     * Constructs a InvalidTicketException with the specified cause.
     * 
     * @param cause exception being wrapped
     * 
     */
    public InvalidTicketException(final Throwable cause)
    {
        super(cause);
    }
    
    /**
     * Constructs a InvalidTicketException with the specified detail
     * message.
     * A detail message is a String that describes this particular exception.
     *
     * @param msg the detailed message
     */
    public InvalidTicketException(final String msg)
    {
        super(msg);
    }
    
    /**
     * Constructs a InvalidTicketException with the specified detail
     * message and cause.
     * A detail message is a String that describes this particular exception.
     * 
     * @param msg the detailed message
     * @param cause exception being wrapped
     */
    public InvalidTicketException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }
}
