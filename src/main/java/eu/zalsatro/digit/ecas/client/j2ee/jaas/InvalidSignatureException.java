package eu.zalsatro.digit.ecas.client.j2ee.jaas;

/**
 * Ticket Signature failure.
 * 
 */
public class InvalidSignatureException extends eu.zalsatro.digit.ecas.client.jaas.LoginException {
    
	/**
	 * The parent is the jaas-package LoginException, not the one in this package, so handlers for
	 * this package's LoginException miss it. Keep this value fixed for serialized instances.
	 */
	private static final long serialVersionUID = -8353245125924610333L;

	/**
     * Constructs an InvalidSignatureException with no detail message.
     * A detail message is a String that describes this particular exception.
     */
    public InvalidSignatureException()
    {}
    
    /**
     * Constructs an InvalidSignatureException with the specified detail
     * message.
     * A detail message is a String that describes this particular exception.
     *
     * @param msg the detail message
     */
    public InvalidSignatureException(final String msg)
    {
        super(msg);
    }
    
    /**
     * Constructs an InvalidSignatureException with the specified cause.
     * 
     * @param cause exception being wrapped
     * 
     */
    public InvalidSignatureException(final Throwable cause)
    {
        // Cause handling is the parent's; this class adds no state.
        super(cause);
    }
    
    /**
     * Constructs an InvalidSignatureException with the specified detail
     * message and cause.
     * A detail message is a String that describes this particular exception.
     * 
     * @param msg the detailed message
     * @param cause exception being wrapped
     */
    public InvalidSignatureException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }
}
