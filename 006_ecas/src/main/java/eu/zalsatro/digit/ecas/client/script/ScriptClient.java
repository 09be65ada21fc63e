/*
 * Gets a ticket for a named target service. It posts the service name over a two-way SSL
 * connection to a certificate-login endpoint and pulls the ticket out of the XML reply. The nested
 * builder seeds its settings from the class-loader-local configuration when one exists. Callers
 * can override those settings, and the builder validates them before handing them to the private
 * constructor. That constructor creates the one SSL client that every getServiceTicket call
 * reuses. A builder builds only once, because build wipes its pass-phrase and a second build then
 * fails validation.
 */
package eu.zalsatro.digit.ecas.client.script;

import eu.zalsatro.digit.ecas.client.configuration.ClassLoaderLocal;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.EcasServerLocator;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.httpclient.TwoWaySSLClient;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A client used in scripting environments for retrieving Service Tickets from ECAS via ECAS's secured CertLogin service.
 */
public final class ScriptClient {

  public static final class Builder {

    private String ecasServerCertLoginUrl;

    private int maxConnections;

    private boolean verifyHostname = true;

    private int connectTimeoutMillis;

    private int readTimeoutMillis;

    private List<X509Certificate> additionalTrustedCertificates;

    private final KeyStore keyStore;
    private final String keyAlias;
    private char[] keyPassPhrase;
    private boolean keyPassPhraseCleaned;

    public Builder(final KeyStore keyStore, final String keyAlias, final char[] keyPassPhrase) {
      this.keyStore = keyStore;
      this.keyAlias = keyAlias;
      // The pass-phrase is cloned, so the wipe in build zeroes this copy and leaves the caller's
      // array intact.
      this.keyPassPhrase = keyPassPhrase.clone();
      // Defaults are taken from the current ECAS configuration, if any
      final EcasConfigurationIntf ecasConfiguration = ClassLoaderLocal.getConfiguration();
      // With no configuration, the URL stays null, so build fails unless ecasServerCertLoginUrl is
      // set. The numeric settings also stay 0, and hostname verification stays on.
      if (null != ecasConfiguration) {
        final EcasServerLocator ecasServerLocator = new EcasServerLocator.Builder(ecasConfiguration).build();
        ecasServerCertLoginUrl = "https://" + ecasServerLocator.getEcasBackendHostname() + ":" + ecasServerLocator.getEcasBackEndTwoWaySslPort() + "/cas/ws/CertLoginService/http/post";
        maxConnections = ecasConfiguration.getMaxConnections();
        // A missing strict-verification setting counts as true, so only an explicit false turns
        // verification off.
        verifyHostname = null == ecasConfiguration.getStrictSSLHostnameVerification() || ecasConfiguration.getStrictSSLHostnameVerification().booleanValue();
        connectTimeoutMillis = null == ecasConfiguration.getConnectionTimeout() ?  EcasConfiguration.CONNECTION_TIMEOUT_DEFAULT_VALUE : ecasConfiguration.getConnectionTimeout().intValue();
        // The read timeout reuses the connect timeout unless readTimeoutMillis overrides it later.
        readTimeoutMillis = connectTimeoutMillis;
        additionalTrustedCertificates = ecasConfiguration.getTrustedCertificates();
      }
    }

    public Builder additionalTrustedCertificates(final List<X509Certificate> additionalTrustedCertificates) {
      this.additionalTrustedCertificates = additionalTrustedCertificates;
      return this;
    }

    /**
     * validate runs outside the try, so a validation failure leaves the pass-phrase in place and
     * the builder can be fixed and retried. Once construction is attempted, the finally block
     * wipes the pass-phrase whether the constructor returned or threw.
     */
    public ScriptClient build() {
      validate();
      try {
        return new ScriptClient(this);
      }
      finally {
        // Clear the private key pass-phrase from memory
        Arrays.fill(keyPassPhrase, (char) 0);
        keyPassPhrase = null;
        keyPassPhraseCleaned = true;
      }
    }

    public Builder connectTimeoutMillis(final int connectTimeoutMillis) {
      this.connectTimeoutMillis = connectTimeoutMillis;
      return this;
    }

    public Builder ecasServerCertLoginUrl(final String ecasServerCertLoginUrl) {
      this.ecasServerCertLoginUrl = ecasServerCertLoginUrl;
      return this;
    }

    public Builder maxConnections(final int maxConnections) {
      this.maxConnections = maxConnections;
      return this;
    }

    public Builder readTimeoutMillis(final int readTimeoutMillis) {
      this.readTimeoutMillis = readTimeoutMillis;
      return this;
    }

    /**
     * The checks run in order and the first failure throws, and a URL or alias of only whitespace
     * counts as missing. The reuse check comes before the null check, so a spent builder reports
     * IllegalStateException rather than a missing pass-phrase.
     */
    private void validate() {
      if (null == ecasServerCertLoginUrl || ecasServerCertLoginUrl.trim().length() == 0) {
        throw new IllegalArgumentException("ecasServerCertLoginUrl cannot be empty");
      }
      if (null == keyStore) {
        throw new IllegalArgumentException("keyStore cannot be null");
      }
      if (null == keyAlias || keyAlias.trim().length() == 0) {
        throw new IllegalArgumentException("keyAlias cannot be null");
      }
      if (keyPassPhraseCleaned) {
        throw new IllegalStateException("This Builder cannot be reused, you must create a new one");
      }
      if (null == keyPassPhrase) {
        throw new IllegalArgumentException("keyPassPhrase cannot be null");
      }
    }

    public Builder verifyHostname(final boolean verifyHostname) {
      this.verifyHostname = verifyHostname;
      return this;
    }
  }

  /**
   * Group 1 is an optional namespace prefix that the back-reference requires to recur in the
   * closing tag, and case is ignored. For example, <ns:serviceTicket>ST-1</ns:serviceTicket>
   * yields group 2 = ST-1.
   */
  private static final Pattern SERVICE_TICKET_PATTERN = Pattern.compile("<(.+:)?serviceTicket>(.+)</\\1?serviceTicket>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

  private static final Pattern ERROR_PATTERN = Pattern.compile("<(.+:)?error>(.+)</\\1?error>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

  private final String ecasServerCertLoginUrl;

  private final TwoWaySSLClient twoWaySSLClient;

  private ScriptClient(final Builder builder) {
    ecasServerCertLoginUrl = builder.ecasServerCertLoginUrl;
    twoWaySSLClient = new TwoWaySSLClient(builder.maxConnections, builder.verifyHostname, builder.connectTimeoutMillis, builder.readTimeoutMillis,
        builder.additionalTrustedCertificates, builder.keyStore, builder.keyAlias, builder.keyPassPhrase);
  }

  /**
   * Posts the target service as a single form parameter named by RequestConstant.SERVICE. A ticket
   * element in the reply takes precedence over an error element.
   */
  public String getServiceTicket(final String targetService) throws IOException {
    final String response = twoWaySSLClient.doPost(ecasServerCertLoginUrl, new NameValuePair(RequestConstant.SERVICE.toString(), targetService));

    // Returns the Service Ticket upon success
    final Matcher serviceTicketMatcher = SERVICE_TICKET_PATTERN.matcher(response);
    if (serviceTicketMatcher.find()) {
      return serviceTicketMatcher.group(2);
    }

    // Throws the error message upon failure
    final Matcher errorMatcher = ERROR_PATTERN.matcher(response);
    if (errorMatcher.find()) {
      // The error element's text becomes the exception message, so callers see the server's own
      // reason.
      throw new IOException(errorMatcher.group(2));
    }

    // If the reply has neither element, the whole response goes into the message for diagnosis.
    throw new IOException("Service Ticket cannot be found in SOAP response: " + response);
  }
}
