package eu.zalsatro.digit.ecas.client.webservices;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.org.bouncycastle.util.Arrays;

import java.io.ByteArrayInputStream;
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
 * Static helpers for reading SOAP requests from servlets and copying MIME headers into servlet
 * responses. The class cannot be instantiated.
 */
public final class SOAPHelper {

    private static final Logger LOG = ClientFactory.getInstance().getLogger(SOAPHelper.class);

    /**
     * This is the first buffer size for readMarkableFully. Each pass that fills the buffer doubles
     * it (16384, 32768, 65536 bytes and so on), and every pass rereads the stream from the mark.
     */
    private static final int CHUNK_SIZE = 16384;

    /**
     * This method reads fully the whole <code>inputStream</code>.
     * If an <code>IOException</code> is thrown while reading, all characters read are lost.
     * <p/>
     *
     * @param inputStream the stream to read from
     * @return the read bytes.
     * @throws IOException when the incoming stream is not markable.
     */
    static byte[] readMarkableFully(final InputStream inputStream) throws IOException {
        byte[] buffer = null;
        int chunkSize = CHUNK_SIZE;
        int charsRead;
        int charsReadTotal;
        // Each pass marks with a read limit equal to the buffer size, so the reset stays valid for
        // everything that pass can read.
        while (true) {
            // We try to read everything into a bytes array of the chunkSize capacity.
            // if the capacity is not enough, we "reset" the 'inputStream', and try again
            // with a bigger 'chunkSize' bytes array.
            inputStream.mark(chunkSize);
            // The reset in finally runs on success as well as when a read throws. The caller gets
            // a copy of the bytes, and the stream is back at the mark for whoever reads the body
            // next.
            try {
                buffer = new byte[chunkSize];
                // read as much as we can
                charsRead = 0;
                charsReadTotal = 0;
                // A read that exactly fills the buffer leaves charsRead positive. So a body of
                // exactly chunkSize bytes costs one more pass at double the size before -1 is
                // seen.
                while (charsReadTotal < buffer.length &&
                        (charsRead = inputStream.read(buffer, charsReadTotal, buffer.length - charsReadTotal)) != -1) {
                    charsReadTotal += charsRead;
                }
                // charsRead is -1 only when the stream ended before the buffer filled. An empty
                // stream returns an empty array on the first pass.
                if (charsRead == -1) {
                    // all the 'inputStream' has been read. We can exit the loop
                    return Arrays.copyOf(buffer, charsReadTotal);
                }
            } finally {
                // reset the reading state of the 'inputStream'
                inputStream.reset();
            }
            // if we got here it means : charsRead != -1. We can try read again the entire 'inupStream'
            // with a bigger capacity
            chunkSize += chunkSize;
        }
    }

    /**
     * Returns the headers of the sent HttpServletRequest. Comma-separated header values are split into
     * separate values.
     *
     * @param request The sent request.
     * @return A MimeHeaders container containing the headers (name & value) of the
     *         sent HttpServletRequest.
     */
    public static MimeHeaders getHeaders(HttpServletRequest request) {
        // getHeader returns only the first value of a repeated header name, and every comma splits
        // the value, even one inside quotes. StringTokenizer drops empty pieces and trim removes
        // spaces, so "a, ,b" gives "a" and "b".
        Enumeration headerEnum = request.getHeaderNames();
        MimeHeaders headers = new MimeHeaders();
        while (headerEnum.hasMoreElements()) {
            String headerName = (String) headerEnum.nextElement();
            String headerValue = request.getHeader(headerName);
            StringTokenizer values = new StringTokenizer(headerValue, ",");
            while (values.hasMoreTokens()) {
                headers.addHeader(headerName, values.nextToken().trim());
            }
        }
        return headers;
    }

    /**
     * Builds a SOAPMessage from the content of the request, using a SOAP 1.1 or SOAP 1.2 MessageFactory
     * depending on the "Content-Type" of the request.
     *
     * @param request the HttpServletRequest. Cannot be <code>null</code>.
     * @return the SOAP message, or <code>null</code> when the request is not a SOAP one.
     * @throws IOException   when an I/O problem occurs or when the servlet input stream does not support marking
     * @throws SOAPException when a SOAP related problem occurs
     * @see javax.servlet.ServletInputStream
     * @see javax.servlet.http.HttpServletRequest
     * @see javax.xml.soap.MessageFactory
     * @see javax.xml.soap.MimeHeaders
     * @see javax.xml.soap.SOAPException
     */
    public static SOAPMessage getSOAPMessage(HttpServletRequest request) throws IOException, SOAPException {
        String contentType = request.getContentType();
        if (null == contentType) {
            // A content type cannot have a "null" value. Here we received a "null" value.
            // Therefore, we reject the HTTP request since it is not a valid SOAP one.
            return null;
        }
        MessageFactory messageFactory;
        if (isSOAP12Request(contentType)) {
            messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
        } else if (isSOAP11Request(contentType)) {
            messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
        } else {
            // Mmmh ... it isn't a SOAP request
            if (LOG.isDebugEnabled()) {
                LOG.debug("Received a non-SOAP request: \"" + request + "\"");
            }
            return null;
        }
        SOAPMessage result = null;
        try {
            // The "Content-Type" may look like SOAP while the content beneath is not a SOAP message
            ServletInputStream servletInputStream = request.getInputStream();
            // readMarkableFully relies on mark and reset. The reset leaves the body readable again
            // for later handling of the same request.
            if (!servletInputStream.markSupported()) {
                throw new IOException("This Servlet Container does not provide a javax.servlet.ServletInputStream implementation supporting #java.io.InputStream.mark(): \"" + servletInputStream.getClass() + "\"");
            }
            byte[] content = readMarkableFully(servletInputStream);
            // The message is parsed from the in-memory copy, with the request headers split as in
            // getHeaders.
            result = messageFactory.createMessage(getHeaders(request), new ByteArrayInputStream(content));
        } catch (IllegalArgumentException ignore) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Received a non-SOAP request: \"" + request + "\"", ignore);
            }
        }
        return result;
    }

    /**
     * Checks if a given HTTP "Content-Type" header value corresponds to a SOAP 1.1 HTTP request, that is whether it
     * starts with "text/xml" (case-insensitive).
     *
     * @param contentType The value of the "Content-Type" HTTP header. <code>null</code> is allowed for this parameter.
     * @return <code>true</code> when corresponding to a SOAP 1.1 HTTP request.
     */
    public static boolean isSOAP11Request(final String contentType) {
        if (null == contentType) {
            return false;
        }
        // This is a prefix match only. "TEXT/XML; charset=UTF-8" is accepted, and a value shorter
        // than the prefix gives false rather than an exception.
        return contentType.regionMatches(true, 0, "text/xml", 0, "text/xml".length());
    }

    /**
     * Checks if a given HTTP "Content-Type" header value corresponds to a SOAP 1.2 HTTP request, that is whether it
     * starts with "application/soap+xml" (case-insensitive).
     *
     * @param contentType The value of the "Content-Type" HTTP header. <code>null</code> is allowed for this parameter.
     * @return <code>true</code> when corresponding to a SOAP 1.2 HTTP request.
     */
    public static boolean isSOAP12Request(final String contentType) {
        if (null == contentType) {
            return false;
        }
        return contentType.regionMatches(true, 0, "application/soap+xml", 0, "application/soap+xml".length());
    }

    /**
     * Checks if the given HTTP request corresponds to a SOAP one. This is done independently of the authentication
     * process, it is just deducted from the 'Content-Type' header. Support is provided here for the SOAP 1.1 and 1.2
     * versions.
     *
     * @param request The request. It cannot be <code>null</code>.
     * @return <code>true</code> when the request is a SOAP one. Otherwise, it returns <code>false</code>.
     */
    public static boolean isSOAPRequest(HttpServletRequest request) {
        final String contentType = request.getContentType();
        if (null == contentType) {
            return false;
        }
        return isSOAP12Request(contentType) || isSOAP11Request(contentType);
    }

    /**
     * Sets the headers of the sent <code>MimeHeaders</code> within the provided <code>response</code>. When a header
     * name has several values, they are joined with commas into a single header value.
     *
     * @param headers  The container from which the headers are read.
     * @param response The response to which the headers are to be added. This response must not have been committed. In
     *                 other words, the response must not have yet been sent to the SOAP requester.
     */
    public static void putHeaders(MimeHeaders headers, HttpServletResponse response) {
        // getAllHeaders yields one entry per value, so a name with n values is set n times with
        // the same joined text. setHeader replaces each time, leaving one header.
        Iterator i = headers.getAllHeaders();
        while (i.hasNext()) {
            MimeHeader header = (MimeHeader) i.next();
            final String[] values = headers.getHeader(header.getName());
            if (values.length == 1) {
                response.setHeader(header.getName(), header.getValue());
            } else {
                // Values ["a", "b"] become "a,b", the reverse of the split done in getHeaders.
                StringBuilder concat = new StringBuilder();
                int c = 0;
                while (c < values.length) {
                    if (c != 0) {
                        concat.append(',');
                    }
                    concat.append(values[c++]);
                }
                response.setHeader(header.getName(), concat.toString());
            }
        }
    }

    private SOAPHelper() {
    }
}
