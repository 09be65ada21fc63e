/*
 * Binds each client certificate type a TLS server may request to its lower-case standard name and
 * its BouncyCastle code, with one MAPPER built over all constants.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.ClientCertificateType;

/**
 * The name and value of a client certificate type a TLS server may request.
 */
enum JsseClientCertificateType implements JsseMapping<Short> {
    RSA_SIGN("rsa_sign", ClientCertificateType.rsa_sign),
    DSS_SIGN("dss_sign", ClientCertificateType.dss_sign),
    ECDSA_SIGN("ecdsa_sign", ClientCertificateType.ecdsa_sign);

    /**
     * Enum constants are initialised before this static field, so values() already holds every
     * constant when MAPPER is built.
     */
    static final JsseMapper<Short, JsseClientCertificateType> MAPPER = new JsseMapper<Short, JsseClientCertificateType>(values());

    private final transient String name;
    private final transient Short value;

    /**
     * The short code is boxed into a Short once here, so getValue meets the JsseMapping<Short>
     * contract without boxing on each call.
     */
    JsseClientCertificateType(final String name, final short value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getJsseName() {
        return name;
    }

    @Override
    public Short getValue() {
        return value;
    }
}
