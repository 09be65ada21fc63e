/*
 * Enumerates signature-and-hash pairs, each a JSSE name plus a BouncyCastle
 * SignatureAndHashAlgorithm built from a hash code and a signature code. Each constructor resolves
 * both codes through the JsseHashAlgorithm and JsseSignatureAlgorithm mappers and keeps the
 * resulting constants, so every code used here must be known to those mappers. After all constants
 * and MAPPER exist, a static block collects the pairs whose two parts are both implemented into
 * IMPLEMENTED_VALUES. implementedValues hands that array out as a copy.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.SignatureAndHashAlgorithm;

import java.util.ArrayList;
import java.util.List;

public enum JsseSignatureAndHashAlgorithm implements JsseMapping<SignatureAndHashAlgorithm> {

    /**
     * SignatureAndHashAlgorithm takes the hash code first and the signature code second. For
     * example, SHA256_WITH_RSA is hash 4 with RSA.getValue(), which is 1. Hash codes 0 to 6 repeat
     * for each of the three signature families.
     */
    NONE_WITH_RSA               ("NONEwithRSA",     new SignatureAndHashAlgorithm(  (short)0, JsseSignatureAlgorithm.RSA.getValue())),
    MD5_WITH_RSA                ("MD5withRSA",      new SignatureAndHashAlgorithm(  (short)1, JsseSignatureAlgorithm.RSA.getValue())),
    SHA1_WITH_RSA               ("SHA1withRSA",     new SignatureAndHashAlgorithm(  (short)2, JsseSignatureAlgorithm.RSA.getValue())),
    SHA224_WITH_RSA             ("SHA224withRSA",   new SignatureAndHashAlgorithm(  (short)3, JsseSignatureAlgorithm.RSA.getValue())),
    SHA256_WITH_RSA             ("SHA256withRSA",   new SignatureAndHashAlgorithm(  (short)4, JsseSignatureAlgorithm.RSA.getValue())),
    SHA384_WITH_RSA             ("SHA384withRSA",   new SignatureAndHashAlgorithm(  (short)5, JsseSignatureAlgorithm.RSA.getValue())),
    SHA512_WITH_RSA             ("SHA512withRSA",   new SignatureAndHashAlgorithm(  (short)6, JsseSignatureAlgorithm.RSA.getValue())),

    NONE_WITH_DSA               ("NONEwithDSA",     new SignatureAndHashAlgorithm(  (short)0, JsseSignatureAlgorithm.DSA.getValue())),
    MD5_WITH_DSA                ("MD5withDSA",      new SignatureAndHashAlgorithm(  (short)1, JsseSignatureAlgorithm.DSA.getValue())),
    SHA1_WITH_DSA               ("SHA1withDSA",     new SignatureAndHashAlgorithm(  (short)2, JsseSignatureAlgorithm.DSA.getValue())),
    SHA224_WITH_DSA             ("SHA224withDSA",   new SignatureAndHashAlgorithm(  (short)3, JsseSignatureAlgorithm.DSA.getValue())),
    SHA256_WITH_DSA             ("SHA256withDSA",   new SignatureAndHashAlgorithm(  (short)4, JsseSignatureAlgorithm.DSA.getValue())),
    SHA384_WITH_DSA             ("SHA384withDSA",   new SignatureAndHashAlgorithm(  (short)5, JsseSignatureAlgorithm.DSA.getValue())),
    SHA512_WITH_DSA             ("SHA512withDSA",   new SignatureAndHashAlgorithm(  (short)6, JsseSignatureAlgorithm.DSA.getValue())),

    NONE_WITH_ECDSA             ("NONEwithECDSA",   new SignatureAndHashAlgorithm(  (short)0, JsseSignatureAlgorithm.ECDSA.getValue())),
    MD5_WITH_ECDSA              ("MD5withECDSA",    new SignatureAndHashAlgorithm(  (short)1, JsseSignatureAlgorithm.ECDSA.getValue())),
    SHA1_WITH_ECDSA             ("SHA1withECDSA",   new SignatureAndHashAlgorithm(  (short)2, JsseSignatureAlgorithm.ECDSA.getValue())),
    SHA224_WITH_ECDSA           ("SHA224withECDSA", new SignatureAndHashAlgorithm(  (short)3, JsseSignatureAlgorithm.ECDSA.getValue())),
    SHA256_WITH_ECDSA           ("SHA256withECDSA", new SignatureAndHashAlgorithm(  (short)4, JsseSignatureAlgorithm.ECDSA.getValue())),
    SHA384_WITH_ECDSA           ("SHA384withECDSA", new SignatureAndHashAlgorithm(  (short)5, JsseSignatureAlgorithm.ECDSA.getValue())),
    SHA512_WITH_ECDSA           ("SHA512withECDSA", new SignatureAndHashAlgorithm(  (short)6, JsseSignatureAlgorithm.ECDSA.getValue())),

    /**
     * These three use the same code for hash and signature, such as 0xED with 0xED. The signature
     * side resolves to APPLE_SIGN_237 to APPLE_SIGN_239, whose implemented flag is false, so these
     * pairs never enter IMPLEMENTED_VALUES.
     */
    APPLE_HASH_237_WITH_APPLE_HASH_237     ("APPLE237",     new SignatureAndHashAlgorithm( (short)0xED, (short)0xED )),
    APPLE_HASH_238_WITH_APPLE_HASH_238     ("APPLE238",     new SignatureAndHashAlgorithm( (short)0xEE, (short)0xEE )),
    APPLE_HASH_239_WITH_APPLE_HASH_239     ("APPLE239",     new SignatureAndHashAlgorithm( (short)0xEF, (short)0xEF )),

    // Opaque hash

    APPLE_SIGN_4                ( "APPLE_SIGN_4",   new SignatureAndHashAlgorithm( (short)0x08, (short)0x04 )),
    APPLE_SIGN_5                ( "APPLE_SIGN_5",   new SignatureAndHashAlgorithm( (short)0x08, (short)0x05 )),
    APPLE_SIGN_6                ( "APPLE_SIGN_6",   new SignatureAndHashAlgorithm( (short)0x08, (short)0x06 )),

    ED25519                     ( "ED25519",        new SignatureAndHashAlgorithm( (short)0x08, (short)0x07 )),
    ED448                       ( "ED448",          new SignatureAndHashAlgorithm( (short)0x08, (short)0x08 )),

    ;

    /**
     * Returns a clone, so callers can reorder or overwrite the result without affecting the array
     * built by the static block.
     */
    public static JsseSignatureAndHashAlgorithm[] implementedValues() {
        return IMPLEMENTED_VALUES.clone();
    }

    // Map
    static final JsseMapper<SignatureAndHashAlgorithm, JsseSignatureAndHashAlgorithm> MAPPER =
            new JsseMapper<>(JsseSignatureAndHashAlgorithm.values());

    //////////////////////////////////////////////////////////////////////

    private static final JsseSignatureAndHashAlgorithm[] IMPLEMENTED_VALUES;

    private final transient String  name;
    private final transient SignatureAndHashAlgorithm value;

    private final transient JsseHashAlgorithm jsseHashAlgorithm;
    private final transient  JsseSignatureAlgorithm jsseSignatureAlgorithm;

    /**
     * Throws IllegalArgumentException when either code has no mapping. Because this runs during
     * enum initialisation, such a failure makes the whole enum unusable rather than dropping a
     * single constant.
     */
    JsseSignatureAndHashAlgorithm(final String name, final SignatureAndHashAlgorithm value) {
        this.name = name;
        this.value = value;

        final short hash = value.getHash();
        // A null from the mapper means the hash code is unknown. The check below turns that into
        // an exception, so the stored hash algorithm is never null and isImplemented can
        // dereference it.
        this.jsseHashAlgorithm = JsseHashAlgorithm.MAPPER.fromValue(hash);
        if (null == this.jsseHashAlgorithm)
            throw new IllegalArgumentException("Unknown HashAlgorithm: " + hash);

        final short signature = value.getSignature();
        this.jsseSignatureAlgorithm = JsseSignatureAlgorithm.MAPPER.fromValue(signature);
        if (null == this.jsseSignatureAlgorithm)
            throw new IllegalArgumentException("Unknown SignatureAlgorithm: " + signature);

    }

    public JsseHashAlgorithm getJsseHashAlgorithm() {
        return jsseHashAlgorithm;
    }

    public String getJsseName() {
        return name;
    }

    public JsseSignatureAlgorithm getJsseSignatureAlgorithm() {
        return jsseSignatureAlgorithm;
    }

    public SignatureAndHashAlgorithm getValue() {
        return value;
    }

    /**
     * True only when both resolved parts are implemented. For example, SHA256_WITH_RSA depends on
     * RSA, which is flagged true, and on what JsseHashAlgorithm reports for code 4.
     */
    public boolean isImplemented() {
        return this.jsseHashAlgorithm.isImplemented() && this.jsseSignatureAlgorithm.isImplemented();
    }

    @Override
    public String toString() {
        return getJsseName();
    }

    //////////////////////////////////////////////////////////////////////

    static {
        // Static initialisers run in textual order, so this block runs after every constant and
        // MAPPER exist. The list keeps values() order, so IMPLEMENTED_VALUES holds the pairs in
        // declaration order.
        final List<JsseSignatureAndHashAlgorithm> implementedValues = new ArrayList<>();
        for (JsseSignatureAndHashAlgorithm value : JsseSignatureAndHashAlgorithm.values()) {
            if (value.isImplemented())
                implementedValues.add(value);
        }
        IMPLEMENTED_VALUES = implementedValues.toArray(new JsseSignatureAndHashAlgorithm[implementedValues.size()]);
    }

}
