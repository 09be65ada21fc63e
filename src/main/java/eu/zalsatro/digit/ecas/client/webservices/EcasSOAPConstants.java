package eu.zalsatro.digit.ecas.client.webservices;

import javax.xml.namespace.QName;

/**
 * Names of the SOAP headers that carry ECAS tickets.
 *
 */
public final class EcasSOAPConstants
{
    /** Namespace of the ECAS SOAP headers. */
    public static final String NAMESPACE_URI = "urn:eu:zalsatro:digit:ecas:soap";

    /** The SOAP header holding the service ticket (its text content). */
    public static final QName SERVICE_TICKET_HEADER = new QName(NAMESPACE_URI, "ServiceTicket");

    private EcasSOAPConstants()
    {
    }
}
