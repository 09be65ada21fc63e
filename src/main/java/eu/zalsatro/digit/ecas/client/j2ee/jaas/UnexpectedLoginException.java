package eu.zalsatro.digit.ecas.client.j2ee.jaas;

/**
 * Unexpected RunTime Login Exception.
 * 
 */
public class UnexpectedLoginException extends eu.zalsatro.digit.ecas.client.jaas.LoginException {
    
	/**
	 * The parent is the jaas-package LoginException, not this package's, so a catch of this
	 * package's LoginException misses it. Keep this value fixed for serialized instances.
	 */
	private static final long serialVersionUID = -1101214984659246887L;

	/**
     * Constructs an UnexpectedLoginException with no detail message.
     * A detail message is a String that describes this particular exception.
     */
    public UnexpectedLoginException()
    {}
    
    /**
     * Constructs an UnexpectedLoginException with the specified detail
     * message.
     * A detail message is a String that describes this particular exception.
     *
     * @param msg the detail message
     */
    public UnexpectedLoginException(final String msg)
    {
        super(msg);
    }
    
    /**
     * Constructs an UnexpectedLoginException with the specified cause.
     * 
     * @param cause exception being wrapped
     * 
     */
    public UnexpectedLoginException(final Throwable cause)
    {
        // Cause handling is the parent's; this class adds no state.
        super(cause);
    }
    
    /**
     * Constructs an UnexpectedLoginException with the specified detail
     * message and cause.
     * A detail message is a String that describes this particular exception.
     * 
     * @param msg the detailed message
     * @param cause exception being wrapped
     */
    public UnexpectedLoginException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }
}
