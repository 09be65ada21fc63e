/*
 * Binds the two TLS compression methods to their JSSE names and BouncyCastle codes; MAPPER is
 * built over both constants, and toString prints the JSSE name.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.CompressionMethod;

/**
 * The JSSE name and value of a TLS compression method.
 */
enum JsseCompressionMethod implements JsseMapping<Short> {
    NULL("NULL", CompressionMethod._null),
    DEFLATE("DEFLATE", CompressionMethod.DEFLATE);

    /**
     * The constants are initialised before this static field, so values() already returns both of
     * them here.
     */
    static final JsseMapper<Short, JsseCompressionMethod> MAPPER = new JsseMapper<Short, JsseCompressionMethod>(values());

    private final transient String name;
    private final transient Short value;

    /**
     * The short code is boxed once into the Short that getValue returns under JsseMapping<Short>.
     */
    JsseCompressionMethod(final String name, final short value) {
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

    @Override
    public String toString() {
        return getJsseName();
    }
}
