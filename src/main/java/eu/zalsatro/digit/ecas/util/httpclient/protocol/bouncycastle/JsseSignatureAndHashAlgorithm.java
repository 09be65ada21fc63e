/*
 * Names each TLS signature-and-hash pair, held as a BouncyCastle SignatureAndHashAlgorithm. At
 * construction each pair is split into its hash and signature codes, and each code is resolved
 * through the JsseHashAlgorithm and JsseSignatureAlgorithm mappers. A pair counts as implemented
 * only when both halves are, and the static block collects those pairs once into
 * IMPLEMENTED_VALUES, which implementedValues copies out. Because the constructors read the other
 * two enums' mappers, those enums are initialised first, and an unresolvable code fails this
 * enum's initialisation.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.HashAlgorithm;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * RFC 5246 7.4.1.4.1 Possible values for both hash and signature.
 * <p>
 * Values obtained from BouncyCastle
 * {@link SignatureAndHashAlgorithm}.
 *
 */
public enum JsseSignatureAndHashAlgorithm implements JsseMapping<SignatureAndHashAlgorithm> {
	/**
	 * Each row pairs one hash with one signature algorithm; the JSSE name follows a
	 * hash-"with"-signature pattern, with NONE for the unhashed form.
	 */
	NONE_WITH_RSA(                "NONEwithRSA",      new SignatureAndHashAlgorithm(HashAlgorithm.none,    SignatureAlgorithm.rsa)),
	MD5_WITH_RSA(                 "MD5withRSA",       new SignatureAndHashAlgorithm(HashAlgorithm.md5,     SignatureAlgorithm.rsa)),
	SHA1_WITH_RSA(                "SHA1withRSA",      new SignatureAndHashAlgorithm(HashAlgorithm.sha1,    SignatureAlgorithm.rsa)),
	SHA224_WITH_RSA(              "SHA224withRSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha224,  SignatureAlgorithm.rsa)),
	SHA256_WITH_RSA(              "SHA256withRSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha256,  SignatureAlgorithm.rsa)),
	SHA384_WITH_RSA(              "SHA384withRSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha384,  SignatureAlgorithm.rsa)),
	SHA512_WITH_RSA(              "SHA512withRSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha512,  SignatureAlgorithm.rsa)),

	NONE_WITH_DSA(                "NONEwithDSA",      new SignatureAndHashAlgorithm(HashAlgorithm.none,    SignatureAlgorithm.dsa)),
	MD5_WITH_DSA(                 "MD5withDSA",       new SignatureAndHashAlgorithm(HashAlgorithm.md5,     SignatureAlgorithm.dsa)),
	SHA1_WITH_DSA(                "SHA1withDSA",      new SignatureAndHashAlgorithm(HashAlgorithm.sha1,    SignatureAlgorithm.dsa)),
	SHA224_WITH_DSA(              "SHA224withDSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha224,  SignatureAlgorithm.dsa)),
	SHA256_WITH_DSA(              "SHA256withDSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha256,  SignatureAlgorithm.dsa)),
	SHA384_WITH_DSA(              "SHA384withDSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha384,  SignatureAlgorithm.dsa)),
	SHA512_WITH_DSA(              "SHA512withDSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha512,  SignatureAlgorithm.dsa)),

	NONE_WITH_ECDSA(                "NONEwithECDSA",    new SignatureAndHashAlgorithm(HashAlgorithm.none,    SignatureAlgorithm.ecdsa)),
	MD5_WITH_ECDSA(                 "MD5withECDSA",     new SignatureAndHashAlgorithm(HashAlgorithm.md5,     SignatureAlgorithm.ecdsa)),
	SHA1_WITH_ECDSA(                "SHA1withECDSA",    new SignatureAndHashAlgorithm(HashAlgorithm.sha1,    SignatureAlgorithm.ecdsa)),
	SHA224_WITH_ECDSA(              "SHA224withECDSA",  new SignatureAndHashAlgorithm(HashAlgorithm.sha224,  SignatureAlgorithm.ecdsa)),
	SHA256_WITH_ECDSA(              "SHA256withECDSA",  new SignatureAndHashAlgorithm(HashAlgorithm.sha256,  SignatureAlgorithm.ecdsa)),
	SHA384_WITH_ECDSA(              "SHA384withECDSA",  new SignatureAndHashAlgorithm(HashAlgorithm.sha384,  SignatureAlgorithm.ecdsa)),
	SHA512_WITH_ECDSA(              "SHA512withECDSA",  new SignatureAndHashAlgorithm(HashAlgorithm.sha512,  SignatureAlgorithm.ecdsa)),


	// Apple proprietary values.
	APPLE_HASH_237_WITH_APPLE_HASH_237("APPLE237", new SignatureAndHashAlgorithm((short) 237, (short) 237)),
	/**
	 * The Apple rows use the same code, 237, 238 or 239, for both hash and signature. Their
	 * signature codes resolve to APPLE_SIGN entries flagged not implemented, so these rows are in
	 * MAPPER but never in IMPLEMENTED_VALUES.
	 */
	APPLE_HASH_238_WITH_APPLE_HASH_238("APPLE238", new SignatureAndHashAlgorithm((short) 238, (short) 238)),
	APPLE_HASH_239_WITH_APPLE_HASH_239("APPLE239", new SignatureAndHashAlgorithm((short) 239, (short) 239)),

	// TLS 1.3
	RSA_PSS_RSAE_SHA256("RSA_PSS_RSAE_SHA256", SignatureAndHashAlgorithm.rsa_pss_rsae_sha256),
	/**
	 * The TLS 1.3 rows take BouncyCastle's predefined pair constants instead of building a pair,
	 * but their hash and signature codes must still both resolve or the constructor throws.
	 */
	RSA_PSS_RSAE_SHA384("RSA_PSS_RSAE_SHA384", SignatureAndHashAlgorithm.rsa_pss_rsae_sha384),
	RSA_PSS_RSAE_SHA512("RSA_PSS_RSAE_SHA512", SignatureAndHashAlgorithm.rsa_pss_rsae_sha512),
	RSA_PSS_PSS_SHA256 ("RSA_PSS_PSS_SHA256",  SignatureAndHashAlgorithm.rsa_pss_pss_sha256),
	RSA_PSS_PSS_SHA384 ("RSA_PSS_PSS_SHA384",  SignatureAndHashAlgorithm.rsa_pss_pss_sha384),
	RSA_PSS_PSS_SHA512 ("RSA_PSS_PSS_SHA512",  SignatureAndHashAlgorithm.rsa_pss_pss_sha512),
	ED25519            ("ED25519",             SignatureAndHashAlgorithm.ed25519),
        ED448              ("ED448",               SignatureAndHashAlgorithm.ed448);

	/**
	 * Initialised after every constant's constructor has run, so each entry already has both
	 * halves resolved.
	 */
	static final JsseMapper<SignatureAndHashAlgorithm, JsseSignatureAndHashAlgorithm> MAPPER = new JsseMapper<>(
        values());

    /**
     * Filled once by the static block below, in declaration order, and not changed afterwards.
     */
    private static final JsseSignatureAndHashAlgorithm[] IMPLEMENTED_VALUES;
    static {
        List<JsseSignatureAndHashAlgorithm> implementedValues = new ArrayList<>();

        // Runs after all constants exist, so isImplemented sees the resolved halves; e.g.
        // SHA256_WITH_RSA is kept only if JsseHashAlgorithm reports its SHA-256 entry implemented,
        // since RSA is flagged implemented.
        for (JsseSignatureAndHashAlgorithm value : values()) {
            if (value.isImplemented()) {
                implementedValues.add(value);
            }
        }

        // Sizing the target array to the list avoids a second allocation; if no pair qualifies,
        // the result is an empty array, not null.
        IMPLEMENTED_VALUES = implementedValues.toArray(new JsseSignatureAndHashAlgorithm[implementedValues.size()]);
    }

    public static JsseSignatureAndHashAlgorithm[] implementedValues() {
        return IMPLEMENTED_VALUES.clone();
    }

    private final transient String name;
    private final transient SignatureAndHashAlgorithm value;
    private final transient JsseHashAlgorithm jsseHashAlgorithm;
    private final transient JsseSignatureAlgorithm jsseSignatureAlgorithm;
    
    /**
     * Resolves both halves eagerly, so the two getters never return null. A code with no matching
     * constant throws IllegalArgumentException, which during enum initialisation surfaces as
     * ExceptionInInitializerError.
     */
    JsseSignatureAndHashAlgorithm(final String name, final SignatureAndHashAlgorithm value) {
        this.name = name;
        this.value = value;
        short hash = value.getHash();
        this.jsseHashAlgorithm =  JsseHashAlgorithm.MAPPER.fromValue(hash);
        // A null lookup result is treated as an unknown code and reported with the raw short
        // value.
        if (null == this.jsseHashAlgorithm) {
            throw new IllegalArgumentException("Unknown HashAlgorithm: " + hash);
        }
        
        short signature = value.getSignature();
        // Same check for the signature half; e.g. the ECDSA rows pass SignatureAlgorithm.ecdsa,
        // which must match the code 3 of JsseSignatureAlgorithm.ECDSA.
        this.jsseSignatureAlgorithm = JsseSignatureAlgorithm.MAPPER.fromValue(signature);
        if (null == this.jsseSignatureAlgorithm) {
            throw new IllegalArgumentException("Unknown SignatureAlgorithm: " + signature);
        }
    }

    
    public JsseHashAlgorithm getJsseHashAlgorithm() {
        return jsseHashAlgorithm;
    }


    /**
     * @return the JSSE name of the SignatureAndHashAlgorithm.
     */
    public String getJsseName() { return name; }
    
    
    
    public JsseSignatureAlgorithm getJsseSignatureAlgorithm() {
        return jsseSignatureAlgorithm;
    }

    /**
     * @return the value of the TLS SignatureAndHashAlgorithm.
     */
    public SignatureAndHashAlgorithm getValue() {
        return value;
    }
    
    /**
     * Computed on every call from the two halves rather than stored; e.g. SHA1_WITH_ECDSA is true
     * only when JsseHashAlgorithm's SHA-1 entry and JsseSignatureAlgorithm.ECDSA both report
     * implemented.
     */
    public boolean isImplemented() {
        return jsseHashAlgorithm.isImplemented() && jsseSignatureAlgorithm.isImplemented();
    }

    /**
     * Prints the JSSE name, e.g. "SHA256withECDSA", rather than the constant name.
     */
    @Override
    public String toString() {
        return getJsseName();
    }

}
