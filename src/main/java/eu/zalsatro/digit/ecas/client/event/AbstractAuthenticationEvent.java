package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

import java.util.EventObject;

import javax.servlet.http.HttpServletRequest;

/**
 * This event notifies about the outcome of an authentication
 * attempt.
 */
abstract class AbstractAuthenticationEvent
        extends EventObject {
    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     *
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    AbstractAuthenticationEvent(HttpServletRequestHolder source) {
        // EventObject rejects a null source with IllegalArgumentException here, so the request is
        // read below only for a non-null holder.
        super(source);
        final HttpServletRequest httpServletRequest = source.getHttpServletRequest();
        // The request text is taken once at construction, so toString reports the request as it
        // stood when the event was built.
        requestToString = httpServletRequest.toString();
        // The value is null when the attribute is absent. A non-String value makes this cast throw
        // ClassCastException.
        service = (String)httpServletRequest.getAttribute(RequestConstant.SERVICE_ATTRIBUTE.toString());
    }

    /**
     * Returns the holder of the servlet request this event
     * originates from.
     *
     * @return  The servlet request holder.
     */
    public HttpServletRequestHolder getHttpServletRequestHolder() {
        return (HttpServletRequestHolder)getSource();
    }

    /**
     * Returns the service request attribute as a string
     * or <code>null</code> if it is not found.
     *
     * @return  The service as a string or null.
     */
    public String getService() {
        return service;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return  a string representation of this object.
     */
    public String toString() {
        return new StringBuffer()
            .append(getClass().getName())
            .append("[request=")
            .append(requestToString)
            .append("]")
            .toString();
    }

// fields -------------------------------------------------------

    /**
     * The string representation of the request.
     */
    private final String requestToString;

    /**
     * The service value as a string.
     */
    private final String service;
}
