package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Default values for the ECAS Client.
 *
 */
public final class DefaultValue extends AbstractConstant implements Constant, Serializable {
    /**
     * Changing this makes streams written with the current value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -258947674107858769L;

    /**
     * URL to the login page of the ECAS Server
     */
    public static final DefaultValue LOGIN_URL =
            new DefaultValue("https://auth-server.example:7002/cas/login");

    /**
     * URL to the validation service for tickets
     */
    public static final DefaultValue VALIDATE_URL =
            new DefaultValue("https://auth-server.example:7002/cas/TicketValidationService");

    /**
     * URL of the proxy service for proxy granting tickets
     */
    public static final DefaultValue PROXY_URL =
            new DefaultValue("https://auth-server.example:7002/cas/proxy");

    /**
     * URL of the Initialisation Signature Service
     */
    public static final DefaultValue INIT_SIGNATURE_URL =
            new DefaultValue("https://auth-server.example:7002/cas/signature/init");

    /**
     * URL of the Signature Service
     */
    public static final DefaultValue SIGNATURE_URL =
            new DefaultValue("https://auth-server.example:7002/cas/signature/sign.do");

    /**
     * URL of the Retrieval of Signature Service
     */
    public static final DefaultValue RETRIEVE_SIGNATURE_URL =
            new DefaultValue("https://auth-server.example:7002/cas/signature/get");

    /**
     * URL of the Transaction Signing Service
     */
    public static final DefaultValue TRANSACTION_URL =
            new DefaultValue("https://auth-server.example:7002/cas/transaction/sign");

    /**
     * Trust Store for the ECAS Client to communicate with the remote services on an authenticated
     * and encrypted channel.
     */
    public static final DefaultValue EUROPEAN_COMMISSION_TRUST_STORE =
            new DefaultValue("EuropeanCommissionTrustStore.jks");

    /**
     * The default ECAS Server host name for an optional direct access.
     */
    public static final DefaultValue ECAS_SERVER_DIRECT_HOST_NAME =
            new DefaultValue("auth-server.example");

    /**
     * The default ECAS protocol version.
     */
    public static final DefaultValue ECAS_PROTOCOL_VERSION = new DefaultValue("5.8");

    /**
     * Private constructor.
     *
     * @param name the name of the enumerated
     */
    private DefaultValue(final String name) {
        // The argument is the default value itself, not a key name.
        super(name);
    }

    /**
     * Get the value as a String.
     *
     * @return the enumerated as a String
     */
    public String getValue() {
        // Same string as getName, since the value is stored as the constant's name.
        return this.getName();
    }


    /*
        Serialization control
     */

    /**
     * next ordinal for this type
     */
    private static int nextOrdinal = 0;

    /**
     * assign an ordinal to this constant instance
     */
    private final int ordinal = DefaultValue.nextOrdinal++;

    /**
     * these constants in their defined order
     */
    private static final DefaultValue[] VALUES =
            {LOGIN_URL, VALIDATE_URL, PROXY_URL, INIT_SIGNATURE_URL, SIGNATURE_URL, RETRIEVE_SIGNATURE_URL,
             TRANSACTION_URL, EUROPEAN_COMMISSION_TRUST_STORE, ECAS_SERVER_DIRECT_HOST_NAME, ECAS_PROTOCOL_VERSION};

    /**
     * Handling the deserialization. Return VALUES[ordinal]
     *
     * @return VALUES[ordinal]
     *
     * @throws java.io.ObjectStreamException if an error occurs
     */
    Object readResolve() throws ObjectStreamException {
        // Ordinals follow field declaration order, from LOGIN_URL at 0 to ECAS_PROTOCOL_VERSION at
        // 9, so VALUES must list the constants in that same order. New constants belong at the end
        // of both. Returning the shared instance keeps identity comparisons working after
        // deserialization. An ordinal outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        return VALUES[this.ordinal];
    }
}
