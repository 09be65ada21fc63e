package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Indicate a problem occurred whilst attempting ProxyTicket validation.
 */
public class EcasProxyCommunicationException extends FailedTicketValidationException
{
    /**
     * Extends FailedTicketValidationException, so code catching that type also catches this one;
     * every constructor only delegates.
     */
    private static final long serialVersionUID = -8825501789597326876L;

    /**
     * Construct an exception with no diagnostic messages.
     */
    public EcasProxyCommunicationException()
    {
        super();
    }

    /**
     * Construct an exception with a root cause.
     */
    public EcasProxyCommunicationException(final Throwable rootCause)
    {
        super(rootCause);
    }

    /**
     * Construct an exception with a diagnostic message.
     *
     * @param  s The diagnostic message.
     *
     */
    public EcasProxyCommunicationException
    (
        final String s)
    {
        super(s);
    }

    /**
     * Construct an exception with a diagnostic message and a root cause.
     *
     * @param s the diagnostic message.
     */
    public EcasProxyCommunicationException
    (
        final String s,
        final Throwable rootCause)
    {
        super(s, rootCause);
    }
}
