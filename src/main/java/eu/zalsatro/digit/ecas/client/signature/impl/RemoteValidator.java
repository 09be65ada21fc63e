/*
 * Checks an X.509 certificate by posting it to the configured revocation URL and reading back a
 * plain "true" or other text. The connection, URL and two result sets are created lazily on the
 * first validate call. After that, each certificate is answered from the valid or rejected set if
 * it is there; otherwise it is posted and the answer is stored. Public keys without a certificate
 * are always rejected.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidPublicKeyException;
import eu.zalsatro.digit.ecas.client.signature.verify.PublicKeyValidator;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Validates an X.509 certificate by posting it to the configured ECAS certificate
 * revocation URL.  Results are cached.  Bare public keys are never accepted.
 */
public final class RemoteValidator extends AbstractX509CertificateValidator implements PublicKeyValidator {

    /**
     * These four fields are null until checkInitialized runs for the first time.
     */
    private SecureURLIntf secureURL;
    private String keyCertValidationURL;
    /**
     * Set lookups rely on X509Certificate equality, which compares encoded forms, so an equal
     * certificate read in again still hits the cache.
     */
    private Set cachedCertificates;
    private Set cachedRevokedCertificates;

    @Override
    public boolean validate(final PublicKey publicKey) throws InvalidPublicKeyException {
        // A bare key carries nothing that can be posted to the URL.
        return false;
    }

    private synchronized void checkInitialized() {
        if (!isConfigured()) {
            throw new IllegalStateException("signatureConfig must be configured before calling validate()");
        }

        // Only the first call sets up the connection and the caches. Because the method is
        // synchronized, concurrent first calls build them only once.
        if (null == secureURL) {
            if (null == getSignatureConfig()) {
                throw new IllegalArgumentException("signatureConfig must be configured before calling validate()");
            }

            secureURL = SecureURLFactory.getSecureURL(getSignatureConfig().getSecureURLConfig());
            keyCertValidationURL = (getSignatureConfig().getCertificateRevocationUrl());
            cachedCertificates = new HashSet();
            cachedRevokedCertificates = new HashSet();
        }
    }

    public boolean validate(final X509Certificate certificate) throws InvalidCertificateException {
        boolean result = false;
        checkInitialized();
        // Rejected results are checked before accepted ones, and both lock only their own set.
        synchronized (cachedRevokedCertificates) {
            if (cachedRevokedCertificates.contains(certificate)) {
                return false;
            }
        }
        synchronized (cachedCertificates) {
            if (cachedCertificates.contains(certificate)) {
                return true;
            }
        }
        try {

            // The remote call runs outside any lock, so two threads checking the same uncached
            // certificate may both post it.
            result = isValidEcasCertificate(certificate);

            if (result) {
                synchronized (cachedCertificates) {
                    cachedCertificates.add(certificate);
                }
            } else {
                synchronized (cachedRevokedCertificates) {
                    cachedRevokedCertificates.add(certificate);
                }
            }
        } catch (final CertificateEncodingException cee) {
            // An exception skips both caches, so a network failure is retried on the next call.
            throw new InvalidCertificateException(cee);
        } catch (final IOException ioe) {
            throw new InvalidCertificateException(ioe);
        }
        return result;
    }

    boolean isValidEcasCertificate(final X509Certificate certificate) throws CertificateEncodingException, IOException {
        final NameValuePairIntf certificateNameValue = new NameValuePair("certificate", DesktopUtil.certificateToStringWithHeaders(certificate));
        final String response = secureURL.doPost(keyCertValidationURL, new NameValuePairIntf[]{certificateNameValue});
        return parseResponse(response);
    }

    boolean parseResponse(final String response) {
        if (null == response) {
            return false;
        }
        // Surrounding whitespace and case are ignored, so "TRUE\n" is accepted while "yes" or an
        // empty body is not.
        return "true".equals(response.trim().toLowerCase(Locale.ENGLISH));
    }
}
