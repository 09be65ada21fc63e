/*
 * Answers a redirect that a SOAP caller cannot follow by writing a SOAP fault in its place.
 * interceptMandatoryRedirection picks the SOAP version from the request Content-Type using
 * SOAPHelper's prefix checks. One of two private builders then creates the fault with SAAJ, sets
 * status 400, copies the message's MIME headers onto the response and streams the envelope.
 * Requests with no Content-Type or another one are handed back to the caller by returning false.
 * Optional redirections instead run the rest of the filter chain when a chain is given.
 */
package eu.zalsatro.digit.ecas.client.webservices;

import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

/**
 * The implementation of a RedirectionInterceptor that answers a mandatory redirection of a SOAP request with a SOAP Fault.
 *
 */
public final class SOAPRedirectionInterceptor implements RedirectionInterceptor, Serializable
{
	// ============================ INTERFACE METHODS =====================

	/**
	 * @see eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor#enrichResponseOnRedirection(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public HttpServletResponse enrichResponseOnRedirection(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
        // Returns the same response object untouched, so nothing is added to redirected responses.
        return response;
	}

	/**
	 * @see eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor#interceptMandatoryRedirection(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public boolean interceptMandatoryRedirection(HttpServletRequest request, HttpServletResponse response, FilterChain fc) throws IOException, ServletException
	{
        // A missing Content-Type can't be classified, so it falls through to false and the normal
        // redirection goes ahead.
        final String contentType = request.getContentType();
        if (null != contentType)
        {
            if (SOAPHelper.isSOAP12Request(contentType))
            {
                sendSOAP12Fault(request, response);
                // Returning true tells the caller that the response is already written and the
                // redirect must not be sent.
                return true;
            }
            else if (SOAPHelper.isSOAP11Request(contentType))
            {
                sendSOAP11Fault(request, response);
                return true;
            }
        }
        // A request whose type starts with neither application/soap+xml nor text/xml, such as a
        // form post, returns false and is redirected as usual.
        return false;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor#interceptOptionalRedirection(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.FilterChain)
     */
    @Override
    public boolean interceptOptionalRedirection(HttpServletRequest request, HttpServletResponse response, FilterChain fc) throws IOException, ServletException
    {
        if (null != fc)
        {
            // we process the request to provide back the resulting service and let the
            // calling Filter handle the consequences
            fc.doFilter(request, response);
            // The chain has already produced the response, so returning true keeps the calling
            // filter from redirecting as well.
            return true;
        } // else this is not going to be intercepted
        return false;
    }

    // ========================= PRIVATE METHODS ======================

    private void sendSOAP11Fault(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            final MessageFactory messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
            final SOAPMessage message = messageFactory.createMessage();
            final SOAPBody soapBody = message.getSOAPBody();
            final SOAPFault soapFault = soapBody.addFault();
            // SOAP 1.1 fault codes are qualified names in the envelope namespace; Client marks the
            // request, not the server, as the cause of the fault.
            final QName faultName = new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client");
            soapFault.setFaultCode(faultName);
            soapFault.setFaultActor(request.getRemoteAddr());
            soapFault.setFaultString("Missing ECAS Ticket");
            // saveChanges updates the message's MIME headers, such as Content-Type, so it must run
            // before putHeaders reads them.
            message.saveChanges();
            // Status and headers are set before anything is written to the output stream, because
            // a committed response ignores later header changes.
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            SOAPHelper.putHeaders(message.getMimeHeaders(), response);
            final OutputStream os = response.getOutputStream();
            message.writeTo(os);
            os.flush();
        } catch (SOAPException se)
        {
            // Any SAAJ failure while building or writing the fault reaches the container as a
            // ServletException.
            throw new ServletException(se);
        }
    }

    private void sendSOAP12Fault(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            final MessageFactory messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
            final SOAPMessage message = messageFactory.createMessage();
            final SOAPBody soapBody = message.getSOAPBody();
            final SOAPFault soapFault = soapBody.addFault();
            // SOAP 1.2 calls the client-side fault code Sender, and uses a fault role and
            // language-tagged reason text in place of the 1.1 actor and fault string.
            final QName faultName = new QName(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, "Sender");
            soapFault.setFaultCode(faultName);
            soapFault.setFaultRole(request.getRemoteAddr());
            soapFault.addFaultReasonText("Missing ECAS Ticket", Locale.ENGLISH);
            message.saveChanges();
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            SOAPHelper.putHeaders(message.getMimeHeaders(), response);
            final OutputStream os = response.getOutputStream();
            message.writeTo(os);
            os.flush();
        } catch (SOAPException se)
        {
            throw new ServletException(se);
        }
    }

}
