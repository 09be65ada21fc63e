/*
 * Exposes the SecureURLIntf calls over a Java5HttpClient created once per instance, either through
 * Builder or through the public seven-argument constructor; both paths end in the overridable
 * newHttpClient. get and post return HttpResponse objects straight from the client, while doGet
 * and doPost also pass them through processResponse, which turns any status outside 200 to 226
 * into an IOException. Streaming POST is not offered.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * <p>
 * Implementation of {@link SecureURLIntf} backed by a {@link Java5HttpClient}.
 * See
 * {@link eu.zalsatro.digit.ecas.util.httpclient.JDKHttpClient#connect(String, String,
 * eu.zalsatro.digit.ecas.util.NameValuePairIntf[],
 * eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper)}
 * for connection details.</p>
 */

public class Java5SecureURL implements SecureURLIntf {

    /**
     * Collects the same seven settings the public constructor takes; ints left unset stay 0 and
     * verifyHostname stays false.
     */
    public static final class Builder implements Buildable<Java5SecureURL> {
        private List<X509Certificate> additionalTrustedCertificates;
        private int connectTimeout;
        private String ecasHostname;
        private int ecasPort;
        private int maxConnections;
        private int readTimeout;
        private boolean verifyHostname;

        public Builder() {
        }

        public Builder additionalTrustedCertificates(final List<X509Certificate> additionalTrustedCertificates) {
            this.additionalTrustedCertificates = additionalTrustedCertificates;
            return this;
        }

        public Builder connectTimeout(final int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder ecasHostname(final String ecasHostname) {
            this.ecasHostname = ecasHostname;
            return this;
        }

        public Builder ecasPort(final int ecasPort) {
            this.ecasPort = ecasPort;
            return this;
        }

        public Builder maxConnections(final int maxConnections) {
            this.maxConnections = maxConnections;
            return this;
        }

        public Builder readTimeout(final int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder verifyHostname(final boolean verifyHostname) {
            this.verifyHostname = verifyHostname;
            return this;
        }

        private void validate() throws IllegalArgumentException {

        }

        @Override
        public Java5SecureURL build() {
            validate();
            // The private constructor forwards each field to the public one, so Builder and direct
            // construction produce identical clients.
            return new Java5SecureURL(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private final JDKHttpClient httpClient;

    /**
     * Constructor.
     *
     * @param maxConnections                  The maximum number of HTTP/S connections allowed for this instance.
     * @param verifyHostname                  Indicator used to verify if the "CN" attribute of the SubjectÂ´s DN from the
     *                                        Server certificate matches the hostname used to connect to the server.
     * @param connectTimeoutMillis            The connection timeout, in milliseconds.
     * @param readTimeout                     The read timeout, in milliseconds.
     * @param ecasHostname                    The ECAS server hostname.
     * @param ecasPort                        The ECAS server port.
     * @param additionalTrustedCertificates   An optional list of additional trusted X.509 certificates.
     */
    public Java5SecureURL(final int maxConnections, final boolean verifyHostname,
                             final int connectTimeoutMillis, final int readTimeout,
                             final String ecasHostname, final int ecasPort,
                             final List<X509Certificate> additionalTrustedCertificates) {
        // newHttpClient is called from the constructor, so an override in a subclass runs before
        // that subclass's own fields are initialised and must not rely on them.
        this.httpClient = newHttpClient(maxConnections, verifyHostname, connectTimeoutMillis, readTimeout,
            ecasHostname, ecasPort, additionalTrustedCertificates);
    }


    protected JDKHttpClient newHttpClient(final int maxConnections, final boolean verifyHostname,
                                          final int connectTimeoutMillis, final int readTimeout,
                                          final String ecasHostname, final int ecasPort,
                                          final List<X509Certificate> additionalTrustedCertificates) {
        // Maps the arguments onto the Java5HttpClient builder one to one, with readTimeout going
        // to readTimeoutMillis; the maxConnections, verifyHostname, host, port and certificate
        // setters come from the JavaNetBuilder superclass.
        return new Java5HttpClient.Builder().maxConnections(maxConnections)
            .verifyHostname(verifyHostname)
            .connectTimeoutMillis(connectTimeoutMillis)
            .readTimeoutMillis(readTimeout)
            .ecasHostname(ecasHostname)
            .ecasPort(ecasPort)
            .additionalTrustedCertificates(additionalTrustedCertificates)
            .build();
    }

    private Java5SecureURL(final Builder builder) {
        this(builder.maxConnections, builder.verifyHostname, builder.connectTimeout, builder.readTimeout,
            builder.ecasHostname, builder.ecasPort, builder.additionalTrustedCertificates);
    }

    // --------------------------
    // IMPLEMENTATION OF: SecureURLIntf
    // --------------------------

    public final String doGet(final String url) throws IOException {
        // Non-success results, including error bodies that connect returns instead of throwing,
        // become IOExceptions here rather than strings.
        final HttpResponse httpResponse = get(url);
        return processResponse(httpResponse);
    }

    public final String doPost(final String url, final NameValuePairIntf[] parameters) throws IOException {
        final HttpResponse httpResponse = post(url, parameters);
        return processResponse(httpResponse);
    }

    public InputStream doStreamPost(final String url, final NameValuePairIntf[] parameters) throws IOException {
        // Always throws UnsupportedOperationException, whatever the arguments; doPost or post give
        // the response instead.
        throw new UnsupportedOperationException("doStreamPost is not supported");
    }

    public final HttpResponse get(final String url) throws IOException {
        return this.httpClient.get(url);
    }

    /**
     * The varargs form lets callers write post(url) for a bodyless POST; the empty array reaches
     * connect, which then sends no body.
     */
    public final HttpResponse post(final String url, final NameValuePairIntf... parameters) throws IOException {
        return this.httpClient.post(url, parameters);
    }

    private String processResponse(final HttpResponse httpResponse) throws IOException {
        final int responseCode = httpResponse.getCode();

        // Accepts 200 through 226 inclusive, e.g. 204 returns its body while 302 throws, since
        // connect never follows redirects; the exception message carries the HttpResponse's string
        // form.
        if (responseCode >= 200 && responseCode <= 226) {
            return httpResponse.getResponse();
        } else {
            // Only success (2xx) responses are accepted:
            throw new IOException("Received error response: " + httpResponse);
        }
    }

}
