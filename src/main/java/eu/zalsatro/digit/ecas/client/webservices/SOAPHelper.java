package eu.zalsatro.digit.ecas.client.webservices;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Provides helper methods for Client interaction with SOAP requests and response.
 * <p>
 * As the Servlet Container does not recognise SOAP requests as being of any type different
 * than of type text/xml some configuration may be necessary for Servlet Containers.
 *
 */
public final class SOAPHelper
{
	// ================================= STATIC ===============================

	private static final Logger LOG = ClientFactory.getInstance().getLogger(SOAPHelper.class);
	/**
	 * Initial mark limit for determineContentLength; it doubles on every pass that does not reach
	 * the end of the stream.
	 */
	private static final int CHUNK_SIZE = 16384;

    /**
     * Determines the content length of the given input stream by reading it in its entirety.
     * The stream is reset afterwards, so it must support marking.
     * @param is the input stream.
     * @return the content length.
     * @throws IOException if unable to read the input stream.
     */
    static int determineContentLength(InputStream is) throws IOException {
        // Each pass marks, reads up to chunkSize bytes and resets. For a 40000 byte body: 16384
        // bytes are read and reset, then 32768 are read and reset, then the end of stream is hit
        // after 40000 bytes, so 40000 is returned.
        int chunkSize = CHUNK_SIZE;
        while (true)
        {
            is.mark(chunkSize);
            try
            {
                int i = 0;
                while (i < chunkSize)
                {
                    int b = is.read();
                    if (b == -1) return i;
                    i++;
                }
            } finally
            {
                // This also runs on the return above, so the stream is always back at the position
                // it had on entry.
                is.reset();
            }
            chunkSize += chunkSize;
        }
    }

    /**
     * Extract the SOAP headers from the HTTP request and put it into MimeHeaders format
     * @param request the HTTPServletRequest
     * @return headers as MimeHeaders
     */
    public static MimeHeaders getHeaders(HttpServletRequest request)
    {
        // Each header's value is split on commas and every trimmed piece becomes its own MIME
        // header entry, so "a, b" yields two entries. A value with no tokens adds nothing.
        final Enumeration headerNames = request.getHeaderNames();
        final MimeHeaders headers = new MimeHeaders();
        while (headerNames.hasMoreElements())
        {
            final String headerName = (String) headerNames.nextElement();
            // getHeader gives only the first value of a repeated header.
            final String headerValue = request.getHeader(headerName);
            final StringTokenizer values = new StringTokenizer(headerValue, ",");
            while (values.hasMoreTokens())
            {
                headers.addHeader(headerName, values.nextToken().trim());
            }
        }
        return headers;
    }

    /**
     * Construct a SOAPMessage object from the HTTP servlet request.
     * @param request the HTTPServletRequest
     * @return a SOAPMessage object if the HTTP request can be decoded as a SOAP Request
     * @throws IOException if unable to decode the request
     * @throws SOAPException if unable to decode the request
     */
    public static SOAPMessage getSOAPMessage(HttpServletRequest request) throws IOException, SOAPException
    {
        final String contentType = request.getContentType();
        // Without a Content-Type the body is never read and no message is built.
        if (null == contentType)
        {
            return null;
        }
        // find the MessageFactory
        final MessageFactory messageFactory;
        if (SOAPHelper.isSOAP12Request(contentType))
        {
            messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
        }
        else if (SOAPHelper.isSOAP11Request(contentType))
        {
            messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
        }
        else
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Received a non-SOAP request: \"" + request + "\"");
            }
            return null;
        }
        // process the request
        SOAPMessage soapMessage = null;
        // A body that does not parse as SOAP surfaces as IllegalArgumentException and yields null;
        // IOException and SOAPException still propagate to the caller.
        try
        {
            final ServletInputStream inputStream = request.getInputStream();
            // The stream is reset after parsing so the body can be read again, and that requires
            // mark support.
            if (!inputStream.markSupported())
            {
                throw new IOException("This Servlet Container does not provide a javax.servlet.ServletInputStream implementation supporting #java.io.InputStream.mark(): \"" + inputStream.getClass() + "\"");
            }
            // determine the content length
            int contentLength = request.getContentLength();
            // -1 means the length is unknown, so the body is scanned to find it before marking.
            if (contentLength == -1)
            {
                contentLength = determineContentLength(inputStream);
            }
            // The mark limit equals the body length, so the reset below is still valid after the
            // parser has consumed everything.
            inputStream.mark(contentLength);
            try
            {
                soapMessage = messageFactory.createMessage(getHeaders(request), inputStream);
            } finally
            {
                // The stream is reset even when parsing throws, so the request body stays readable
                // afterwards.
                inputStream.reset();
            }
        }
        catch (IllegalArgumentException notASoapMessage)
        {
            // does not parse properly as a SOAP message
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Received a non-SOAP request: \"" + request + "\"", notASoapMessage);
            }
        }
        return soapMessage;
    }

    /**
     * Determines whether this Servlet Request appears to be a SOAP 1.1 Request.
     * @param contentType the Content-Type from a servlet request.
     * @return true if the servlet request is more than likely to be a SOAP 1.1 Request; false otherwise.
     */
    public static boolean isSOAP11Request(String contentType)
    {
        if (null == contentType)
        {
            return false;
        }
        // This is a case-insensitive prefix match, so parameters such as "; charset=UTF-8" are
        // ignored.
        return contentType.regionMatches(true, 0, "text/xml", 0, "text/xml".length());
    }

    /**
     * Determines whether this Servlet Request appears to be a SOAP 1.2 Request.
     * @param contentType the Content-Type from a servlet request.
     * @return true if the servlet request is more than likely to be a SOAP 1.2 Request; false otherwise.
     */
    public static boolean isSOAP12Request(String contentType)
    {
        if (null == contentType)
        {
            return false;
        }
        return contentType.regionMatches(true, 0, "application/soap+xml", 0, "application/soap+xml".length());
    }

    /**
     * Determines whether this Servlet Request appears to be a SOAP Request.
     * @param request the servlet request.
     * @return true if the servlet request appears to be a SOAP Request; false otherwise.
     */
    public static boolean isSOAPRequest(HttpServletRequest request)
    {
        final String contentType = request.getContentType();
        if (null == contentType)
        {
            return false;
        }
        return isSOAP12Request(contentType) || isSOAP11Request(contentType);
    }

    /**
     * Put the SOAP headers into the HTTP response.
     * @param headers the headers from the SOAP response
     * @param response the HTTPServletResponse
     */
    public static void putHeaders(MimeHeaders headers, HttpServletResponse response)
    {
        // This reverses getHeaders: all values of a name are joined with commas into one header,
        // e.g. "a" and "b" become "a,b". A name with several values is visited once per value, but
        // setHeader replaces, so only one header results.
        final Iterator it = headers.getAllHeaders();
        while (it.hasNext())
        {
            final MimeHeader header = (MimeHeader) it.next();
            final String[] values = headers.getHeader(header.getName());
            if (values.length == 1)
            {
                response.setHeader(header.getName(), header.getValue());
            }
            else
            {
                final StringBuilder concat = new StringBuilder();
                int i = 0;
                while (i < values.length)
                {
                    if (i != 0)
                    {
                        concat.append(',');
                    }
                    concat.append(values[i++]);
                }
                response.setHeader(header.getName(), concat.toString());
            }
        }
    }

	// =============================== CONSTRUCTOR ============================

	private SOAPHelper()
	{
	}
}
