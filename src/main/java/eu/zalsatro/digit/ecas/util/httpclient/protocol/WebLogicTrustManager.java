package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import weblogic.security.SSL.TrustManager;

/**
 * WebLogic TrustManager that lets a JSSE X509TrustManager decide whether the server certificate
 * chain is trusted, whatever WebLogic's own validation found.
 */
public final class WebLogicTrustManager implements TrustManager {

    private final X509TrustManager trustManager;

    public WebLogicTrustManager(final X509TrustManager trustManager) {
        if (null == trustManager) {
            throw new IllegalArgumentException("trustManager cannot be null");
        }
        this.trustManager = trustManager;
    }

    /**
     * Returns true to go on with the handshake when the wrapped manager trusts the chain. The key
     * exchange is not known here, so the auth type is "UNKNOWN", as JSSE passes for TLS 1.3.
     */
    public boolean certificateCallback(final X509Certificate[] chain, final int validateErr) {
        if (null == chain || chain.length == 0) {
            return false;
        }
        try {
            trustManager.checkServerTrusted(chain, "UNKNOWN");
            return true;
        } catch (CertificateException ce) {
            return false;
        }
    }
}
