package eu.zalsatro.digit.ecas.client.j2ee.jaas;

/**
 * Ticket validation failed, base class of specific ticket validation failures.
 * <br>
 * This is a base class for all ticket validation failures.
 * 
 */
public class FailedTicketValidationException extends eu.zalsatro.digit.ecas.client.jaas.LoginException {
    
	/**
	 * The parent is the jaas-package LoginException, not the one in this package, so catching this
	 * package's LoginException misses this type. Keep this value fixed so serialized instances
	 * still load.
	 */
	private static final long serialVersionUID = 1883516043353981369L;

	/**
     * Constructs a FailedTicketValidationException with no detail message.
     * A detail message is a String that describes this particular exception.
     */
    public FailedTicketValidationException()
    {}
    
    /**
     * Constructs a FailedTicketValidationException with the specified detail
     * message.
     * A detail message is a String that describes this particular exception.
     *
     * @param msg the detail message
     */
    public FailedTicketValidationException(final String msg)
    {
        super(msg);
    }
    
    /**
     * Constructs a FailedTicketValidationException with the specified cause.
     * 
     * @param cause exception being wrapped
     * 
     */
    public FailedTicketValidationException(final Throwable cause)
    {
        super(cause);
    }
    
    /**
     * External load of original exception.
     * <p>This method is a hook used to set the
     * exception that caused the Failed Ticket Validation.
     * <br>
     * @param rootException <code>Throwable</code> original exception.
     */
    public void setRootException(final Throwable rootException) {
        // Passes the original exception to the parent's hook unchanged. Its once-only rules are
        // the parent's.
        super.setRootException(rootException);
    }
    
    /**
     * Constructs a FailedTicketValidationException with the specified detail
     * message and cause.
     * A detail message is a String that describes this particular exception.
     * 
     * @param msg the detailed message
     * @param cause exception being wrapped
     */
    public FailedTicketValidationException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }
}
