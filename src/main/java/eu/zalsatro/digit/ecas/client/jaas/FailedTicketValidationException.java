package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Indicate a problem occurred whilst attempting ticket validation.
 */
public class FailedTicketValidationException extends eu.zalsatro.digit.ecas.client.j2ee.jaas.FailedTicketValidationException
{
    /**
     * Extends the j2ee FailedTicketValidationException, so callers catching that type also receive
     * this one.
     */
    private static final long serialVersionUID = 1883516043353981369L;

    /**
     * Construct an exception with no diagnostic messages.
     */
    public FailedTicketValidationException()
    {
        super();
    }

    /**
     * Construct an exception with a diagnostic message.
     *
     * @param  s The diagnostic message.
     */
    public FailedTicketValidationException
    (
        final String s)
    {
        super(s);
    }

    /**
     * Construct an exception with a root cause.
     */
    public FailedTicketValidationException(final Throwable rootCause)
    {
        super(rootCause);
    }

    /**
     * Delegates unchanged to the superclass.
     */
    public void setRootException(final Throwable rootException)
    {
      super.setRootException(rootException);
    }

    /**
     * Construct an exception with a diagnostic message and a root cause.
     *
     * @param s the diagnostic message.
     */
    public FailedTicketValidationException
    (
        final String s,
        final Throwable rootCause)
    {
        super(s, rootCause);
    }
}
