/*
 * Defines the exception for failures while fetching a CAS user's groups, as declared by
 * ExtraGroupHandlerIntf.getGroups. It extends ValidationProcessingException, so handlers for that
 * type catch it too, and its four constructors pass the message and cause straight to the parent.
 */
package eu.zalsatro.digit.ecas.client.validation;

/**
 * Thrown to indicate that there was an error with the service retrieving the groups the CAS user belongs to.
 */
public class ExtraGroupHandlingException
        extends ValidationProcessingException {

    /**
     * Fixed serialization version id; keep it unchanged so serialized instances remain readable.
     */
    private static final long serialVersionUID = -7704320196942761625L;

    /**
     * Constructs a new  <code>ExtraGroupHandlingException</code> with no detail message.
     */
    public ExtraGroupHandlingException() {
        super();
    }

    /**
     * Constructs a new  <code>ExtraGroupHandlingException</code> with the
     * specified detail message.
     *
     * @param message the detail message
     */
    public ExtraGroupHandlingException(final String message) {
        super(message);
    }

    /**
     * Constructs a new  <code>ExtraGroupHandlingException</code> specifying the root
     * cause of the error.
     *
     * @param exception the cause of the error
     */
    public ExtraGroupHandlingException(final Throwable exception) {
        super(exception);
    }

    /**
     * Constructs a new  <code>ExtraGroupHandlingException</code> specifying both the
     * detail message and the root cause of the error.
     *
     * @param message   the detail message
     * @param exception the cause of the error
     */
    public ExtraGroupHandlingException(final String message,
                                       final Throwable exception) {
        super(message, exception);
    }
}
