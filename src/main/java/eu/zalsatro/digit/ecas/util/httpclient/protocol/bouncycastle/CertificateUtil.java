/*
 * Converts certificates between JCA X509Certificate and the BouncyCastle Certificate and TLS
 * certificate types. Each conversion passes through the DER encoding, which one side produces and
 * the other side parses. The class also formats certificate details for the debug output. A single
 * X.509 CertificateFactory is shared by all JCA-bound conversions.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A utility class to convert between certificate related classes from the
 * native JCA and BouncyCastle.
 */
final class CertificateUtil {

    /**
     * If the platform has no X.509 factory, the static block throws, so the class fails to
     * initialize and every method becomes unusable.
     */
    private static final CertificateFactory CERTIFICATE_FACTORY;
    static {
        try {
            CERTIFICATE_FACTORY = CertificateFactory.getInstance("X.509");
        } catch (final CertificateException ce) {
            throw new IllegalStateException(ce);
        }
    }

    /**
     * Appends four lines, each starting with the indent: subject, issuer, key algorithm with
     * serial number, and validity period. endOfLine goes only between lines, never after the last
     * one, and the same builder is returned so calls can be chained.
     */
    static StringBuilder appendCertificateDetails(final X509Certificate certificate, final StringBuilder sb,
                                                             final String indent, final String endOfLine) {
        sb.append(indent);
        sb.append("Subject: ").append(certificate.getSubjectX500Principal().getName());
        sb.append(endOfLine);
        sb.append(indent);
        sb.append("Issuer:  ").append(certificate.getIssuerX500Principal().getName());
        sb.append(endOfLine);
        sb.append(indent);
        sb.append("Algorithm: ").append(certificate.getPublicKey().getAlgorithm())//
            .append("; ");
        // The serial number is printed in lowercase hex, so a serial of 255 appears as "0xff".
        sb.append("Serial number: 0x").append(certificate.getSerialNumber().toString(16));
        sb.append(endOfLine);
        sb.append(indent);
        sb.append("Valid from ").append(certificate.getNotBefore()).append(" until ")
                .append(certificate.getNotAfter());
        return sb;
    }

    static X509Certificate convert(final Certificate bouncycastleCertificate) throws IOException, CertificateException {
        // The BouncyCastle structure is re-encoded and then parsed by the JCA factory, which
        // yields a separate JCA object.
        return (X509Certificate) CERTIFICATE_FACTORY.generateCertificate(new ByteArrayInputStream(bouncycastleCertificate.getEncoded()));
    }

    static X509Certificate[] convert(final Certificate[] bouncycastleChain) throws IOException, CertificateException {
        final X509Certificate[] x509Certificates = new X509Certificate[bouncycastleChain.length];
        for (int i = 0; i < bouncycastleChain.length; i++) {
            x509Certificates[i] = convert(bouncycastleChain[i]);
        }
        return x509Certificates;
    }

    static X509Certificate[] convert(final TlsCertificate[] chain) throws IOException, CertificateException {
        final X509Certificate[] x509Certificates = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++) {
            // Each TLS certificate takes two hops: its encoding is first parsed into a
            // BouncyCastle Certificate, which is then turned into a JCA certificate.
            x509Certificates[i] = convert(convertToBcCert(chain[i]));
        }
        return x509Certificates;
    }

    static Certificate convertToBcCert(final TlsCertificate certificate) {
        try {
            // A parse failure is rethrown as unchecked IllegalArgumentException, so the
            // TlsCertificate overload of convert can only throw its declared checked exceptions
            // from the JCA step.
            return BcTlsCertificate.parseCertificate(certificate.getEncoded());
        } catch (final IOException ioe) {
            throw new IllegalArgumentException(ioe);
        }
    }

    static Certificate convert(final X509Certificate x509Certificate) throws CertificateEncodingException {
        return Certificate.getInstance(x509Certificate.getEncoded());
    }

    static Certificate[] convertToBcCert(final X509Certificate[] x509CertificateChain) throws CertificateEncodingException {
        final Certificate[] bouncycastleChain = new Certificate[x509CertificateChain.length];
        for (int i = 0; i < x509CertificateChain.length; i++) {
            bouncycastleChain[i] = convert(x509CertificateChain[i]);
        }
        return bouncycastleChain;
    }

    static BcTlsCertificate[] convertToBcTlsCertificate(final BcTlsCrypto crypto, final X509Certificate[] x509CertificateChain)
            throws IOException, CertificateEncodingException {
        final BcTlsCertificate[] bouncycastleChain = new BcTlsCertificate[x509CertificateChain.length];
        for (int i = 0; i < x509CertificateChain.length; i++) {
            // Each BcTlsCertificate is built from the DER bytes of the JCA certificate and bound
            // to the given crypto instance, and the chain keeps its order.
            bouncycastleChain[i] = new BcTlsCertificate(crypto, x509CertificateChain[i].getEncoded());
        }
        return bouncycastleChain;
    }

    private CertificateUtil() {
        // prevent instantiation
    }
}
