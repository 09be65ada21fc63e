/*
 * An immutable value holder for a message authentication request: the constructor stores the
 * service, proxy ticket, fingerprint and message once, and the getters return them unchanged.
 */
package eu.zalsatro.digit.ecas.client.signature;

/**
 * Immutable implementation of {@link MessageAuthenticationSignatureRequest}.
 */
public final class MessageAuthenticationSignatureRequestImpl implements MessageAuthenticationSignatureRequest {
    private final String service;
    private final String proxyTicket;
    private final String fingerPrint;
    private final Message message;

    /**
     * Performs no validation, so any argument may be null and is returned as null. The message is
     * stored by reference, so changes made to that object later remain visible through getMessage.
     */
    public MessageAuthenticationSignatureRequestImpl(final String service, final String proxyTicket,
            final String fingerPrint, final Message message) {
        this.service = service;
        this.proxyTicket = proxyTicket;
        this.fingerPrint = fingerPrint;
        this.message = message;
    }

    /**
     * @see MessageAuthenticationSignatureRequest#getService()
     */
    public String getService() {
        return service;
    }

    /**
     * @see MessageAuthenticationSignatureRequest#getProxyTicket()
     */
    public String getProxyTicket() {
        return proxyTicket;
    }

    /**
     * @see MessageAuthenticationSignatureRequest#getFingerPrint()
     */
    public String getFingerPrint() {
        return fingerPrint;
    }

    /**
     * @see MessageAuthenticationSignatureRequest#getMessage()
     */
    public Message getMessage() {
        return message;
    }
}
