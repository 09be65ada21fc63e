package eu.zalsatro.digit.ecas.client.webservices;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.ticket.DefaultTicketResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;

/**
 * A TicketResolver that falls back to extracting the ticket from the SOAP Header.
 *
 */
public final class SOAPTicketResolver extends DefaultTicketResolver implements TicketResolver, ConfigurationDependent, Serializable
{
//	================================= STATIC ====================================

	/** Serial Version UID. */
	private static final long serialVersionUID = -4376645009883482947L;

	private static final Logger LOG = ClientFactory.getInstance().getLogger(SOAPTicketResolver.class);

//	============================ IMPLEMENTATION : DefaultTicketResolver =========

	/**
	 * @see eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver#getTicket(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String getTicket(HttpServletRequest request)
	{
        // The parent resolver is asked first; the SOAP body is parsed only when it finds no
        // ticket.
        String ticket = super.getTicket(request);
        if (null == ticket)
        {
            // SOAP is implemented (internally) as an extension of HTTP so the
            // request is also a HTTP request
            final String contentType = request.getContentType();
            // Without a Content-Type there is no body to parse as SOAP.
            if (null != contentType)
            {
                // we can attempt to get the Ticket from the SOAP headers
                ticket = getTicketWithSOAP(request);
            }
        }
        return ticket;
    }

    /**
     * Returns the ticket from the first handled SOAP header element whose first child has a value.
     * Returns null when nothing matches and also when parsing fails; errors are logged, not
     * thrown.
     */
    private String getTicketWithSOAP(HttpServletRequest request)
    {
        try
        {
            final SOAPMessage soapMessage = SOAPHelper.getSOAPMessage(request);
            if (null == soapMessage)
            {
                // SOAP not handled, ticket was not found
                return null;
            }
            final SOAPHeader soapHeader = soapMessage.getSOAPHeader();
            if (null == soapHeader)
            {
                // no SOAP Header, ticket was not found
                return null;
            }
            // looks for our header
            final Iterator<SOAPHeaderElement> iterator = soapHeader.examineAllHeaderElements();
            while (iterator.hasNext())
            {
                final SOAPHeaderElement soapHeaderElement = iterator.next();
                // Only header elements whose qualified names are in
                // ServiceTicketServerSOAPHandler.HEADERS_HANDLED are considered.
                if (ServiceTicketServerSOAPHandler.HEADERS_HANDLED.contains(soapHeaderElement.getElementQName()))
                {
                    final Node firstChild = soapHeaderElement.getFirstChild();
                    if (null != firstChild)
                    {
                        // Only a text-like first child has a node value. An element child yields
                        // null, and the search continues with the next header.
                        final String ticket = firstChild.getNodeValue();
                        if (null != ticket)
                        {
                            if (LOG.isDebugEnabled())
                            {
                                // The ticket is anonymized before logging.
                                LOG.debug("ECAS " + soapHeaderElement.getLocalName() + " found in SOAP Headers: \"" + TicketAnonymizer.anonymize(ticket) + "\"");
                            }
                            return ticket;
                        }
                    }
                }
            }
        } catch (SOAPException se)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("Unable to process SOAP Message to extract Ticket", se);
            }
        }
        catch (IOException ioe)
        {
            if (LOG.isErrorEnabled())
            {
                LOG.error("Unable to process SOAP Request to find Ticket", ioe);
            }

        }
        return null;
    }
}
