package eu.zalsatro.digit.ecas.client.signature;

/**
 * Thrown when the ECAS Server rejects the requesting service of a signature request.
 */
public class InvalidServiceException extends SignatureException {

    private static final long serialVersionUID = 1L;

    private final String service;

    public InvalidServiceException(final String message, final String service) {
        super(message);
        this.service = service;
    }

    /**
     * @return the rejected service.
     */
    public String getService() {
        return this.service;
    }
}
