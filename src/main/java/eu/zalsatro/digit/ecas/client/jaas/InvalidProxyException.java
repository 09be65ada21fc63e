/*
 * Extends the j2ee.jaas class of the same simple name, which is why that name is fully qualified.
 * It adds an optional array, the untrusted proxy chain, to the inherited message and cause. Only
 * the two constructors taking the array and the setter fill it.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public class InvalidProxyException
        extends eu.zalsatro.digit.ecas.client.j2ee.jaas.InvalidProxyException {
    private static final long serialVersionUID = -7781675831037989273L;
    /**
     * Null after the first four constructors. The array is stored by reference as given, with no
     * copy and no null or length check.
     */
    private String[] untrustedProxyChain;

    public InvalidProxyException() {
        super();
    }

    public InvalidProxyException(Throwable cause) {
        super(cause);
    }

    public InvalidProxyException(String message) {
        super(message);
    }

    public InvalidProxyException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidProxyException(String message, String[] untrustedProxyChain) {
        super(message);
        this.untrustedProxyChain = untrustedProxyChain;
    }

    public InvalidProxyException(String message,
                                 Throwable cause,
                                 String[] untrustedProxyChain) {
        super(message, cause);
        this.untrustedProxyChain = untrustedProxyChain;
    }

    public String[] getUntrustedProxyChain() {
        // Returns the held array itself, so changes a caller makes to its elements show in this
        // exception too.
        return this.untrustedProxyChain;
    }

    public void setUntrustedProxyChain(String[] untrustedProxyChain) {
        this.untrustedProxyChain = untrustedProxyChain;
    }
}
