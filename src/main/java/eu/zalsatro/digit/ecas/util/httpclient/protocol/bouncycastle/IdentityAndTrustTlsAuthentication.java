/*
 * Supplies the client side of TLS authentication for a Bouncy Castle connection, using one
 * IdentityAndTrust both as the source of the client identity and as the judge of server trust.
 * When the server asks for a client certificate, getClientCredentials converts the identity chain
 * and picks a path by private-key kind. Each of the RSA, DSA and EC paths hands a key converter to
 * a shared helper, which checks the requested certificate types and signature algorithms before
 * building a signer. When the server sends its chain, notifyServerCertificate converts it and
 * tries up to three trust checks in turn, keeping the chain only if one of them accepts. Debug
 * output goes to standard output only when JSSE debugging is enabled.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.spec.ECParameterSpec;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

/**
 * {@link TlsAuthentication} which allows specifying an
 * additional {@link IdentityAndTrust}.
 */
final class IdentityAndTrustTlsAuthentication implements TlsAuthentication {
    private final BcTlsCrypto crypto;
    private final ExposedTlsClientProtocol tlsClientProtocol;
    private final IdentityAndTrust identityAndTrust;
    /**
     * Assigned only at the end of notifyServerCertificate, after a trust check has accepted the
     * chain, so it stays null until then and after a rejected chain.
     */
    private X509Certificate[] serverCertificateChain;

    /**
     * Turns a JCA private key of one kind into the Bouncy Castle lightweight key parameters that
     * BcDefaultTlsCredentialedSigner needs; each key-specific method supplies an anonymous
     * subclass for its own key type.
     */
    abstract static class PrivateKeyConverter<T extends PrivateKey> {
        abstract AsymmetricKeyParameter convert(T privateKey);
    }

    /**
     * All three collaborators are required and are shared by both handshake callbacks, so null is
     * rejected here rather than midway through a handshake.
     */
    IdentityAndTrustTlsAuthentication(final BcTlsCrypto crypto, final ExposedTlsClientProtocol tlsClientProtocol, final IdentityAndTrust identityAndTrust) {
        CommonUtils.checkNotNull(crypto, "crypto");
        CommonUtils.checkNotNull(tlsClientProtocol, "tlsClientProtocol");
        CommonUtils.checkNotNull(identityAndTrust, "identityAndTrust");
        this.crypto = crypto;
        this.tlsClientProtocol = tlsClientProtocol;
        this.identityAndTrust = identityAndTrust;
    }

    /**
     * Returns null, meaning no client certificate is sent, when the request has no certificate
     * types, the identity chain is null or empty, the key is not RSA, DSA or EC, or the type
     * helper refuses; an issuer the server did not advertise only changes the debug output.
     */
    @Override
    public TlsCredentials getClientCredentials(final CertificateRequest certificateRequest) throws IOException {
        final short[] certificateTypes = certificateRequest.getCertificateTypes();
        final Vector<SignatureAndHashAlgorithm> supportedSignatureAlgorithms = certificateRequest.getSupportedSignatureAlgorithms();
        final Vector<X500Name> certificateAuthorities = certificateRequest.getCertificateAuthorities();

        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client received certificate request for mutual authentication: ");
            if (null != certificateTypes) {
                String certTypeMessage;
                try {
                    // Unmapped type codes make the mapper throw IllegalArgumentException; its
                    // message is printed in place of the names, so an unknown code does not end
                    // the handshake here.
                    final String[] names = JsseClientCertificateType.MAPPER.arrayMap(JsseMapper.box(certificateTypes));
                    certTypeMessage = Arrays.toString(names);
                } catch (final IllegalArgumentException iae) {
                    certTypeMessage = iae.getMessage();
                }
                System.out.println("\t-TLS server accepts client certificate of types: " + certTypeMessage);
            } else {
                System.out.println("\t-TLS server does not accept client certificate from any type.");
            }

            if (null != supportedSignatureAlgorithms) {
                String signatureAlgorithmMessage;
                try {
                    final Set<String> names = JsseSignatureAndHashAlgorithm.MAPPER.mapValues(supportedSignatureAlgorithms);
                    signatureAlgorithmMessage = names.toString();
                } catch (final IllegalArgumentException iae) {
                    signatureAlgorithmMessage = iae.getMessage();
                }
                System.out.println("\t-TLS server accepts client certificate signature algorithms: " + signatureAlgorithmMessage);
            } else {
                System.out.println("\t-TLS server does not support any signature algorithm extension.");
            }

            if (null != certificateAuthorities && !certificateAuthorities.isEmpty()) {
                for (final X500Name certificateAuthority : certificateAuthorities) {
                    System.out.println("\t-TLS server accepts client certificate from Certificate Authority: " + certificateAuthority);
                }
            } else {
                System.out.println("\t-TLS server does not accept client certificate from any Certificate Authority.");
            }
        }

        // A request without certificate types cannot be matched, so this returns before the
        // identity is read; the type helper relies on this array being non-null.
        if (null == certificateTypes) {
            return null;
        }
        final X509Certificate[] identityCertificateChain = identityAndTrust.getIdentityCertificateChain();
        if (null == identityCertificateChain || identityCertificateChain.length == 0) {
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("\t-TLS client does not possess any client certificate, unable to comply with the certificate request.");
            }
            return null;
        }
        TlsCertificate[] bouncyCastleChain;
        try {
            // Encoding failures are rewrapped as IOException with the original cause, since this
            // callback may only throw IOException.
            bouncyCastleChain = CertificateUtil.convertToBcTlsCertificate(crypto, identityCertificateChain);
        } catch (CertificateEncodingException e) {
            final IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
        final Certificate clientCertificateChain = new Certificate(bouncyCastleChain);
        // The issuer of the leaf certificate at index 0 is compared with each distinguished name
        // the server advertised as an acceptable authority.
        final X500Name clientCertificateIssuer = CertificateUtil.convertToBcCert(bouncyCastleChain[0]).getIssuer();
        // The labelled block lets the first matching authority skip the "not advertised" message;
        // with or without a match, control continues to key selection below.
        issuerCheck: {
            if (null != certificateAuthorities) {
                for (final X500Name certificateAuthority : certificateAuthorities) {
                    if (certificateAuthority.equals(clientCertificateIssuer)) {
                        if (JsseUtil.isJsseDebugEnabled()) {
                            System.out.println("\t-TLS client possesses a client certificate issued by an accepted Certificate Authority: " + clientCertificateIssuer);
                            System.out.println("\t-client certificate:");
                            final StringBuilder sb = new StringBuilder(256);
                            CertificateUtil.appendCertificateDetails(identityCertificateChain[0], sb, "\t\t", "\n");
                            System.out.println(sb.toString());
                        }
                        break issuerCheck;
                    }
                }
            }
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("\t-TLS client possesses a client certificate issued by a Certificate Authority which is not advertised as acceptable: " + clientCertificateIssuer);
                System.out.println("\t-client certificate:");
                final StringBuilder sb = new StringBuilder(256);
                CertificateUtil.appendCertificateDetails(identityCertificateChain[0], sb, "\t\t", "\n");
                System.out.println(sb.toString());
            }
        }
            final TlsContext tlsContext = tlsClientProtocol.getTlsContext();
            // The runtime key type selects the path; instanceof is false for null, so a missing
            // key falls through to the final branch and yields null.
            final PrivateKey identityPrivateKey = identityAndTrust.getIdentityPrivateKey();
            if (identityPrivateKey instanceof RSAPrivateKey) {
                return getRsaTlsCredentials(certificateTypes, supportedSignatureAlgorithms, clientCertificateChain, (RSAPrivateKey) identityPrivateKey, tlsContext);
            } else if (identityPrivateKey instanceof DSAPrivateKey) {
                return getDsaTlsCredentials(certificateTypes, supportedSignatureAlgorithms, clientCertificateChain, (DSAPrivateKey) identityPrivateKey, tlsContext);
            } else if (identityPrivateKey instanceof ECPrivateKey) {
                return getEcTlsCredentials(certificateTypes, supportedSignatureAlgorithms, clientCertificateChain, (ECPrivateKey) identityPrivateKey, tlsContext);
            } else {
                if (JsseUtil.isJsseDebugEnabled()) {
                    // Guards against a null key so the debug line still prints.
                    System.out.println("\t-TLS client possesses an unknown private key algorithm: " + (null == identityPrivateKey ? null : identityPrivateKey.getAlgorithm()));
                }
                return null;
            }
    }

    /**
     * The DSA path requires the DSS_SIGN certificate type and the DSA signature algorithm; its
     * converter copies the domain values P, Q and G and the private value X.
     */
    private TlsCredentials getDsaTlsCredentials(final short[] certificateTypes, final Vector<SignatureAndHashAlgorithm> supportedSignatureAlgorithms, final Certificate clientCertificateChain, final DSAPrivateKey privateKey, final TlsContext tlsContext) {
        return getTlsCredentialsForType(
                JsseClientCertificateType.DSS_SIGN, certificateTypes, supportedSignatureAlgorithms,
                JsseSignatureAlgorithm.DSA, clientCertificateChain,
                new PrivateKeyConverter<DSAPrivateKey>() {
                    @Override
                    AsymmetricKeyParameter convert(final DSAPrivateKey dsaPrivateKey) {
                        final DSAParams params = dsaPrivateKey.getParams();
                        final DSAParameters dsaParameters = new DSAParameters(params.getP(), params.getQ(), params.getG());
                        return new DSAPrivateKeyParameters(dsaPrivateKey.getX(), dsaParameters);
                    }
                }, privateKey, tlsContext);
    }

    /**
     * The EC path requires the ECDSA_SIGN certificate type; its converter uses EC5Util to turn the
     * JCA curve spec into a Bouncy Castle spec, then builds domain parameters from curve,
     * generator, order, cofactor and seed around the private scalar S.
     */
    private TlsCredentials getEcTlsCredentials(final short[] certificateTypes, final Vector<SignatureAndHashAlgorithm> supportedSignatureAlgorithms, final Certificate clientCertificateChain, final ECPrivateKey privateKey, final TlsContext tlsContext) {
        return getTlsCredentialsForType(
                JsseClientCertificateType.ECDSA_SIGN, certificateTypes, supportedSignatureAlgorithms,
                JsseSignatureAlgorithm.ECDSA, clientCertificateChain,
                new PrivateKeyConverter<ECPrivateKey>() {
                    @Override
                    AsymmetricKeyParameter convert(final ECPrivateKey ecPrivateKey) {
                        final ECParameterSpec params = EC5Util.convertSpec(ecPrivateKey.getParams());
                        return new ECPrivateKeyParameters(ecPrivateKey.getS(), new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed()));
                    }
                }, privateKey, tlsContext);
    }

    /**
     * Reads the identity chain afresh on each call and returns its leaf, or null when the chain is
     * null or empty.
     */
    X509Certificate getLocalCertificate() {
        final X509Certificate[] identityCertificateChain = identityAndTrust.getIdentityCertificateChain();
        if (null == identityCertificateChain || identityCertificateChain.length == 0) {
            return null;
        }else{
            return identityCertificateChain[0];
        }
    }

    /**
     * Returns exactly what IdentityAndTrust returns, which can be null or empty.
     */
    X509Certificate[] getLocalCertificateChain() {
        return identityAndTrust.getIdentityCertificateChain();
    }


    /**
     * The RSA path requires the RSA_SIGN certificate type; its converter builds private key
     * parameters from the modulus and private exponent alone.
     */
    private TlsCredentials getRsaTlsCredentials(final short[] certificateTypes, final Vector<SignatureAndHashAlgorithm> supportedSignatureAlgorithms, final Certificate clientCertificateChain, final RSAPrivateKey privateKey, final TlsContext tlsContext) {
        return getTlsCredentialsForType(
                JsseClientCertificateType.RSA_SIGN, certificateTypes, supportedSignatureAlgorithms,
                JsseSignatureAlgorithm.RSA, clientCertificateChain,
                new PrivateKeyConverter<RSAPrivateKey>() {
                    @Override
                    AsymmetricKeyParameter convert(final RSAPrivateKey rsaPrivateKey) {
                        return new RSAKeyParameters(true, rsaPrivateKey.getModulus(), rsaPrivateKey.getPrivateExponent());
                    }
                }, privateKey, tlsContext);
    }

    /**
     * Null until notifyServerCertificate has accepted a chain.
     */
    X509Certificate[] getServerCertificateChain() {
        return serverCertificateChain;
    }

    /**
     * Applies two gates before building a signer: the server must list this certificate type, and,
     * if it sent signature algorithms, one of them must use this signature algorithm.
     */
    private <T extends PrivateKey> TlsCredentials getTlsCredentialsForType(
            final JsseClientCertificateType clientCertificateType,
            final short[] certificateTypes, final Vector<SignatureAndHashAlgorithm> supportedSignatureAlgorithms,
            final JsseSignatureAlgorithm signatureAlgorithm, final Certificate clientCertificateChain,
            final PrivateKeyConverter<T> privateKeyConverter, final T privateKey,
            final TlsContext tlsContext) {
        // Compares the short code of our certificate type with each code the server sent; a miss
        // returns null and the leaf subject is printed for debugging.
        if (!org.bouncycastle.util.Arrays.contains(certificateTypes, clientCertificateType.getValue().shortValue())) {
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("\t-TLS server does not accept " + clientCertificateType.getJsseName() + " which is the type of our client certificate: " + CertificateUtil.convertToBcCert(clientCertificateChain.getCertificateAt(0)).getSubject());
            }
            return null;
        } else {
            SignatureAndHashAlgorithm signatureAndHashAlgorithm = null;
            // A null list means the server sent no signature algorithms, so the check is skipped
            // and the signer receives a null algorithm; otherwise the first entry with a matching
            // signature code wins, so the server's order fixes the hash, e.g. for an RSA key the
            // list [sha256/ecdsa, sha384/rsa, sha256/rsa] yields sha384/rsa.
            if (null != supportedSignatureAlgorithms) {
                for (int i = 0; i < supportedSignatureAlgorithms.size(); i++) {
                    final SignatureAndHashAlgorithm sigAlg = supportedSignatureAlgorithms.elementAt(i);
                    if (sigAlg.getSignature() == signatureAlgorithm.getValue().shortValue()) {
                        signatureAndHashAlgorithm = sigAlg;
                        break;
                    }
                }
                // A list that is present but has no entry for this signature algorithm means the
                // server rejects our key type, so no credentials are offered.
                if (null == signatureAndHashAlgorithm) {
                    if (JsseUtil.isJsseDebugEnabled()) {
                        final Set<String> names = JsseSignatureAndHashAlgorithm.MAPPER.mapValues(supportedSignatureAlgorithms);
                        System.out.println("\t-TLS server explicitly does not accept the " + signatureAlgorithm.getJsseName() + " signature algorithm (only accepted algorithms: " + names + ").");
                    }
                    return null;
                }
            }
            // The key is converted only after both gates pass, so a refused request never touches
            // key material.
            final AsymmetricKeyParameter asymmetricKeyParameter = privateKeyConverter.convert(privateKey);
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("\t-TLS client using client certificate with private key: " + privateKey.getAlgorithm());
            }

            // The signer is bound to the crypto parameters of the current TLS context and signs
            // with the chosen algorithm, or none when the server sent no list.
            return new BcDefaultTlsCredentialedSigner(
                    new TlsCryptoParameters(tlsContext),
                    crypto, asymmetricKeyParameter, clientCertificateChain, signatureAndHashAlgorithm);
        }
    }

    /**
     * Rejects a missing or empty chain with a bad_certificate alert, then accepts the chain only
     * if one of the IdentityAndTrust checks approves it; every failure leaves the stored chain
     * unchanged and surfaces as IOException.
     */
    @Override
    public void notifyServerCertificate(final TlsServerCertificate serverCertificate) throws IOException {
        // Null wrapper, null certificate and empty list are treated alike, and all fail before any
        // conversion.
        final boolean isEmpty = serverCertificate == null
                || null == serverCertificate.getCertificate()
                || serverCertificate.getCertificate().isEmpty();
        if (isEmpty) {
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("TLS client did not receive any server certificate!");
            }
            throw new TlsFatalAlert(AlertDescription.bad_certificate);
        }
        final Certificate certificate = serverCertificate.getCertificate();
        final TlsCertificate[] chain = certificate.getCertificateList();
        X509Certificate serverCertificateJsse = null;
        try {
            // The Bouncy Castle chain is converted to JCA certificates because IdentityAndTrust
            // works on X509Certificate arrays.
            final X509Certificate[] serverCertificateChain = CertificateUtil.convert(chain);

            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println(
                        "TLS client received server certificate chain of length " + chain.length);
                for (int i1 = 0; i1 < serverCertificateChain.length; i1++) {
                    System.out
                            .println("Server Certificate no" + (i1 + 1) + ": "
                                    + serverCertificateChain[i1]);

                    // Errors while building the dump are printed and skipped, so debug output
                    // cannot stop the trust decision.
                    try {
                        System.out
                                .println("Server Certificate no" + (i1 + 1)
                                        + " Dump: "
                                        + serverCertificateChain[i1]
                                        .getSubjectX500Principal().getName()
                                        + "\n"
                                        + DesktopUtil
                                        .certificateToStringWithHeaders(serverCertificateChain[i1]));
                    } catch (final CertificateException ce) {
                        ce.printStackTrace();
                    }
                }
            }
            // The leaf is kept in a variable declared outside the try so the catch blocks can
            // describe it; it stays null if conversion fails before this point.
            serverCertificateJsse = serverCertificateChain[0];
            final String peerHostName = tlsClientProtocol.getPeerHostName();
            final int peerPort = tlsClientProtocol.getPeerPort();
            // Checks in order: checkServerTrusted with the peer host and port, then
            // isDirectlyTrusted, then isIssuedByTrustedCA; the first acceptance ends the sequence,
            // and only when all three refuse is a CertPathValidatorException thrown.
            if (!identityAndTrust.checkServerTrusted(serverCertificateChain, peerHostName, peerPort)) {
                final X509Certificate directlyTrustedCertificate = identityAndTrust.isDirectlyTrusted(serverCertificateChain);
                if (null == directlyTrustedCertificate) {
                    final X509Certificate trustedCA = identityAndTrust.isIssuedByTrustedCA(serverCertificateChain);
                    if (null == trustedCA) {
                        throw new CertPathValidatorException("Server certificate chain is neither directly trusted nor issued by a trusted Certificate Authority");
                    }
                    if (JsseUtil.isJsseDebugEnabled()) {
                        final StringBuilder sb = new StringBuilder("TLS client is trusting server certificate:\n");
                        CertificateUtil.appendCertificateDetails(serverCertificateJsse, sb, "\t", "\n");
                        sb.append("\nissued by trusted Certificate Authority: \n");
                        CertificateUtil.appendCertificateDetails(trustedCA, sb, "\t", "\n");
                        System.out.println(sb.toString());
                    }
                }
            }
            // Reached only when one of the three checks accepted the chain.
            this.serverCertificateChain = serverCertificateChain;
        } catch (final CertPathValidatorException serverCertificateChainNotTrusted) {
            final StringBuilder sb = new StringBuilder(100);
            sb.append("TLS client is not trusting server certificate:\n");
            CertificateUtil.appendCertificateDetails(serverCertificateJsse, sb, "\t", "\n");
            sb.append("\nwhich is unknown");
            final String message = sb.toString();
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println(message);
            }
            final IOException cause = new IOException(message);
            cause.initCause(serverCertificateChainNotTrusted);
            throw new TlsFatalAlert(AlertDescription.bad_certificate, cause);
        } catch (final IOException ioe) {
            throw ioe;
        } catch (final Exception ex) {
            final StringBuilder sb = new StringBuilder(100);
            if (null != serverCertificateJsse) {
                sb.append("TLS client is not trusting server certificate:\n");
                CertificateUtil.appendCertificateDetails(serverCertificateJsse, sb, "\t", "\n");
                sb.append("\nbecause: ");
            }
            final String message = sb.append(ex).toString();
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println(message);
                ex.printStackTrace();
            }
            final IOException ioException = new IOException(message);
            ioException.initCause(ex);
            throw ioException;
        }
    }
}
