/*
 * Names the single SOAP header, EcasSOAPConstants.SERVICE_TICKET_HEADER, that this handler reports
 * through getHeaders.
 */
package eu.zalsatro.digit.ecas.client.webservices;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.util.Collections;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * The implementation for the SOAPHandler interface for Service Tickets.
 *
 */
public final class ServiceTicketServerSOAPHandler extends AbstractServerSOAPHandler implements SOAPHandler<SOAPMessageContext>
{
    // ================================= STATIC FIELDS ======================

	private static final Logger LOG = ClientFactory.getInstance().getLogger(ServiceTicketServerSOAPHandler.class);

    /**
     * Package-visible and unmodifiable; SOAPTicketResolver also reads it to choose the header
     * element that holds the ticket, so a name added here changes both classes.
     */
    static final Set<QName> HEADERS_HANDLED = Collections.singleton(EcasSOAPConstants.SERVICE_TICKET_HEADER);

    // ================================= CONSTRUCTORS =======================

    public ServiceTicketServerSOAPHandler()
    {
        super(Boolean.TRUE);
    }

    // ================================= PUBLIC METHODS =====================

    @Override
    public Set<QName> getHeaders()
    {
        // Returns the shared singleton set itself, which callers cannot modify.
        return HEADERS_HANDLED;
    }

}
