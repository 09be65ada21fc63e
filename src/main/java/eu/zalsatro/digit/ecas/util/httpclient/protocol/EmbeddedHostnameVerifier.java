/*
 * Checks that a TLS server certificate matches the host being contacted, unless checking was
 * turned off when the verifier was built. It reads the peer chain from the session, casts it to
 * X.509 and passes the final decision to a shared helper.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * HostName verifier implementing the Java5 algorithm that ensures the ECAS server certificate
 * was issued for the host being connected to.
 *
 */
public final class EmbeddedHostnameVerifier implements HostnameVerifier {
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EmbeddedHostnameVerifier.class);
    private static final Java5HostnameVerifierHelper HELPER = new Java5HostnameVerifierHelper();

    private final boolean verifyHostname;

    public EmbeddedHostnameVerifier(final boolean verifyHostname) {
        this.verifyHostname = verifyHostname;
    }

    public boolean isVerifyHostname() {
        return verifyHostname;
    }

    public boolean verify(final String hostname, final SSLSession session) {
        // When verification is off, every host is accepted without reading the session.
        if (! verifyHostname) {
            return true;
        }

        Certificate[] peerCertificates;

        // A session with an unverified peer is rejected, and the cause is logged only at debug
        // level.
        try {
            peerCertificates = session.getPeerCertificates();
        } catch (SSLPeerUnverifiedException spue) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(spue.toString(), spue);
            }
            return false;
        }

        // A null or empty chain is rejected.
        if ((null == peerCertificates) || (peerCertificates.length == 0)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("No server certificates found!");
            }
            return false;
        }

        final X509Certificate[] peerCertificateChain = new X509Certificate[peerCertificates.length];

        for (int i = 0; i < peerCertificates.length; i++) {
            // Each certificate is cast; a certificate that is not X.509 would fail with a
            // ClassCastException.
            peerCertificateChain[i] = (X509Certificate) peerCertificates[i];
        }

        return HELPER.verify(hostname, peerCertificateChain);
    }
}
