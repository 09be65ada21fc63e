package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Provides a hook to enable the WebLogic HTTP client classes.
 * <p>
 * This implementation offers control over the HostnameVerifier and
 * TrustManager behaviours, and makes use of non-standard APIs, such as the
 * {@link weblogic.security.SSL.HostnameVerifier} and
 * {@link weblogic.security.SSL.TrustManager}.
 *
 */
public final
class WebLogicSecureURL
		implements SecureURLIntf {

    /**
     * One client per instance, so all requests share its verifier, trust manager and timeouts.
     */
    private final WebLogicHttpClient httpClient;

    /**
     * Creates the secure URL backed by a WebLogic HTTP client.
     *
     * @param maxConnections The maximum number of HTTPS connections to the
     *                       ECAS server, which will be opened concurrently.
     * @param verifyHostname Determines whether or not the host name of the
     *                       accessed resource is verified.
     * @param connectTimeout The maximum amount of time permitted (in
     *                       milliseconds)
     *                       for the client to connect to the server, or
     *                       0 to always allow connect.
     * @param readTimeout    The maximum amount of time permitted (in
     *                       milliseconds)
     *                       for the client to successfully read from the server,
     *                       or 0 to always allow reads.
     * @param ecasHostname   The ECAS hostname.
     * @param ecasPort       The ECAS port.
     * @param additionalTrustedCertificates Any additional certificates that
     *                       must be trusted.
     */
	public
    WebLogicSecureURL(final int maxConnections,
                      final boolean verifyHostname,
                      final int connectTimeout,
                      final int readTimeout,
                      final String ecasHostname,
                      final int ecasPort,
                      final List<X509Certificate> additionalTrustedCertificates) {

        // Building the client also sets JVM-wide system properties and static WebLogic fields, and
        // fails with IllegalStateException if those fields cannot be set.
        httpClient = new WebLogicHttpClient(
                                    maxConnections,
                                    verifyHostname,
                                    connectTimeout,
                                    readTimeout,
                                    ecasHostname,
                                    ecasPort,
                                    additionalTrustedCertificates);
    }

    @Override
    public String doPost(final String page, final NameValuePairIntf[] parameters)
            throws IOException {
        // The page must be an https URL, or SecurityException is thrown; a null page gives
        // IllegalArgumentException.
        return httpClient.doPost(page, parameters);
    }

    @Override
    public InputStream doStreamPost(final String page, final NameValuePairIntf[] parameters)
            throws IOException {
        // Always throws, so callers must use doPost, which returns the whole response as a string.
        throw new UnsupportedOperationException("doStreamPost is not supported");
    }

    @Override
    public String doGet(final String page)
            throws IOException {
        // Sends no body and follows no redirect; the same https rule applies as for doPost.
        return httpClient.doGet(page);
    }

}
