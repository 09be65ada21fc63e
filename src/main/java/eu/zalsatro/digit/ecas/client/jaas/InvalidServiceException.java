/*
 * Extends FailedTicketValidationException with one optional string, the service. Only the two
 * constructors with a service argument and setService fill it. Other constructors leave it null,
 * so callers must handle a null from getService.
 */
package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Exception thrown when service in the ticket, and the service to which the ticket is presented
 * do not match.
 */
public class InvalidServiceException
        extends FailedTicketValidationException {
    private static final long serialVersionUID = 2810195083117554818L;
    /**
     * Null unless it was given to a constructor or set through setService.
     */
    private String service;

    /**
     * The superclass no-argument constructor runs implicitly, so message and cause are both null.
     */
    public InvalidServiceException() {
    }

    public InvalidServiceException(Throwable rootCause) {
        super(rootCause);
    }

    public InvalidServiceException(String message) {
        super(message);
    }

    public InvalidServiceException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public InvalidServiceException(String message, String service) {
        super(message);
        this.service = service;
    }

    public InvalidServiceException(String message, Throwable rootCause, String service) {
        super(message, rootCause);
        this.service = service;
    }

    public String getService() {
        return this.service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
