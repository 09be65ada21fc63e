package eu.zalsatro.digit.ecas.client.webservices;

import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Base of the server-side SOAP handlers: declares the ECAS headers as understood (see
 * {@link #getHeaders()}) while the ticket itself is read and validated by the ECAS filter.
 *
 */
public abstract class AbstractServerSOAPHandler implements SOAPHandler<SOAPMessageContext>
{
    /** Whether the processing of inbound messages goes on after this handler. */
    private final Boolean continueProcessing;

    /**
     * @param continueProcessing whether the processing of inbound messages goes on after this handler.
     */
    protected AbstractServerSOAPHandler(Boolean continueProcessing)
    {
        this.continueProcessing = continueProcessing;
    }

    public boolean handleMessage(SOAPMessageContext context)
    {
        // outbound messages (the responses) always go on
        return Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))
                || continueProcessing.booleanValue();
    }

    public boolean handleFault(SOAPMessageContext context)
    {
        return true;
    }

    public void close(MessageContext context)
    {
    }
}
