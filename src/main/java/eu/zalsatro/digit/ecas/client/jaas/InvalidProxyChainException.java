/*
 * Adds no fields to InvalidProxyException. Each constructor forwards to the matching
 * InvalidProxyException constructor, so the untrusted chain passed in here is stored and read
 * through the inherited getUntrustedProxyChain and setUntrustedProxyChain.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public class InvalidProxyChainException
        extends InvalidProxyException {
    private static final long serialVersionUID = 7982769556776159133L;

    public InvalidProxyChainException() {
        super();
    }

    public InvalidProxyChainException(Throwable cause) {
        super(cause);
    }

    public InvalidProxyChainException(String message) {
        super(message);
    }

    public InvalidProxyChainException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The chain array is held by InvalidProxyException; without this constructor or the one below,
     * the chain stays null.
     */
    public InvalidProxyChainException(String message, String[] untrustedProxyChain) {
        super(message, untrustedProxyChain);
    }

    public InvalidProxyChainException(String message,
                                      Throwable cause,
                                      String[] untrustedProxyChain) {
        super(message, cause, untrustedProxyChain);
    }
}
