/*
 * Obtains service tickets from the ECAS server by posting a target service over two-way SSL,
 * authenticating with a private key from a KeyStore. A Builder collects the settings and, when a
 * configuration is bound to the class loader, pre-fills the URL, timeouts, connection limit,
 * hostname verification and trusted certificates from it. build() validates the settings,
 * optionally checks the key and certificate, creates the client and then wipes the passphrase, so
 * a Builder that has built once cannot build again. getServiceTicket requires HTTP 200 and
 * extracts the serviceTicket element from the response text; an error element becomes an
 * IOException.
 */
package eu.zalsatro.digit.ecas.client.script;

import eu.zalsatro.digit.ecas.client.configuration.ClassLoaderLocal;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.EcasServerLocator;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.security.cert.KeyPairVerifier;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.httpclient.HttpResponse;
import eu.zalsatro.digit.ecas.util.httpclient.TwoWaySSLClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * This class is a wrapper around a {@link TwoWaySSLClient} used by tools that need to acquire
 * Service Tickets through certificate-based authentication.
 *
 */
public final class ScriptClient {

   /**
    * Holds the settings for one ScriptClient: keyStore and keyAlias are fixed at construction,
    * while the other values can be overridden through the fluent setters before build().
    */
   public static final class Builder implements Buildable<ScriptClient> {

      /**
       * Passed to TwoWaySSLClient as the same list reference; neither the setter nor the copy
       * constructor copies it.
       */
      private List<X509Certificate> additionalTrustedCertificates;

      /**
       * True by default, so validate() loads the key and certificate, checks that they match and
       * checks the certificate's validity period.
       */
      private boolean checkValidity = true;

      /**
       * Stays 0 when no configuration is found and no setter is called.
       */
      private int connectTimeoutMillis;

      private String ecasServerCertLoginUrl;

      /**
       * Not settable: validate() sets it to the host of ecasServerCertLoginUrl, and it is null if
       * that URI has no host part.
       */
      private String ecasServerHostname;

      private final String keyAlias;

      /**
       * A private clone of the caller's passphrase; build() zero-fills it and sets it to null.
       */
      private char[] keyPassPhrase;

      /**
       * Set by build(), so a later validate() fails with IllegalStateException instead of working
       * with a wiped passphrase.
       */
      private boolean keyPassPhraseCleaned;

      private final KeyStore keyStore;

      private int maxConnections;

      private int readTimeoutMillis;

      /**
       * Defaults to true; the configuration turns it off only with an explicit false.
       */
      private boolean verifyHostname = true;

      /**
       * Copies every setting. The passphrase is cloned, so wiping one builder leaves the other
       * intact, but the cleaned flag is carried over, so a copy of an already-built builder cannot
       * build either.
       */
      Builder(final @NotNull Builder copy) {
         checkValidity = copy.checkValidity;
         ecasServerCertLoginUrl = copy.ecasServerCertLoginUrl;
         maxConnections = copy.maxConnections;
         verifyHostname = copy.verifyHostname;
         connectTimeoutMillis = copy.connectTimeoutMillis;
         readTimeoutMillis = copy.readTimeoutMillis;
         additionalTrustedCertificates = copy.additionalTrustedCertificates;
         keyStore = copy.keyStore;
         keyAlias = copy.keyAlias;
         if (null != copy.keyPassPhrase) {
            keyPassPhrase = copy.keyPassPhrase.clone();
         }
         keyPassPhraseCleaned = copy.keyPassPhraseCleaned;
         ecasServerHostname = copy.ecasServerHostname;
      }

      /**
       * Create a new instance.
       *
       * @param keyStore      the KeyStore containing client credentials to authenticate against
       * @param keyAlias      alias of the entry in the KeyStore under which the Private Key and
       *                      the X509 certificate chain are stored
       * @param keyPassPhrase the passphrase to use to access the Key
       */
      public Builder(final @NotNull KeyStore keyStore,
            final @NotNull String keyAlias,
            final @NotNull char[] keyPassPhrase) {
         this.keyStore = keyStore;
         this.keyAlias = keyAlias;
         // Cloning decouples the two arrays: later changes to the caller's array do not reach the
         // builder, and the builder's wipe in build() does not touch the caller's array.
         this.keyPassPhrase = keyPassPhrase.clone();

         // Without a bound configuration, the URL, timeouts, connection limit and trusted
         // certificates stay unset; a blank URL then makes validate() fail unless
         // ecasServerCertLoginUrl(...) is called.
         final EcasConfigurationIntf ecasConfiguration = ClassLoaderLocal.getConfiguration();
         if (null != ecasConfiguration) {
            final EcasServerLocator ecasServerLocator = new EcasServerLocator.Builder(
                  ecasConfiguration).build();
            ecasServerCertLoginUrl =
                  "https://" + ecasServerLocator.getEcasBackendHostname() + ":"
                        + ecasServerLocator.getEcasBackEndTwoWaySslPort()
                        + "/cas/ws/CertLoginService/http/post";

            maxConnections = ecasConfiguration.getMaxConnections();
            // A null setting counts as true, so only Boolean.FALSE disables hostname verification.
            verifyHostname = null == ecasConfiguration.getStrictSSLHostnameVerification()
                  || ecasConfiguration.getStrictSSLHostnameVerification();
            // A null timeout falls back to the default constant, and the read timeout is then set
            // to that same value.
            connectTimeoutMillis = null == ecasConfiguration.getConnectionTimeout() ? EcasConfiguration.CONNECTION_TIMEOUT_DEFAULT_VALUE
                  : ecasConfiguration.getConnectionTimeout();
            readTimeoutMillis = connectTimeoutMillis;
            additionalTrustedCertificates = ecasConfiguration.getTrustedCertificates();
         }
      }

      @NotNull
      public Builder additionalTrustedCertificates(
            final List<X509Certificate> additionalTrustedCertificates) {
         this.additionalTrustedCertificates = additionalTrustedCertificates;
         return this;
      }

      @NotNull
      @Override
      public ScriptClient build() {
         // Runs before the try block, so a validation failure leaves the passphrase intact and the
         // builder can be corrected and built again.
         validate();
         try {
            return new ScriptClient(this);
         } finally {
            // Runs in finally, so the passphrase is wiped and the builder marked used even if the
            // ScriptClient constructor throws.
            Arrays.fill(keyPassPhrase, (char) 0);
            keyPassPhrase = null;
            keyPassPhraseCleaned = true;
         }
      }

      @NotNull
      public Builder checkValidity(final boolean checkValidity) {
         this.checkValidity = checkValidity;
         return this;
      }

      /**
       * Works on a clone of the passphrase that is zero-filled in finally, so the builder's own
       * copy survives for the ScriptClient constructor. Every failure surfaces as
       * IllegalArgumentException naming the alias in use.
       */
      private void checkValidity() {
         final char[] clonedKeyPassPhrase = keyPassPhrase.clone();
         String workingKeyAlias = keyAlias;
         try {
            // The KeyStore returns null when the alias is absent or does not identify a key entry,
            // which leads to the fallback below.
            Key key = keyStore.getKey(workingKeyAlias, clonedKeyPassPhrase);

            if (null == key) {
               // The fallback is enabled only when the system property reads "true".
               if (ScriptClient.isWrongKeyAliasAllowed()) {
                  // use the first key entry that can be recovered with the passphrase
                  final Enumeration<String> aliases = keyStore.aliases();
                  while (aliases.hasMoreElements()) {
                     final String alias = aliases.nextElement();

                     // Certificate-only entries have no private key to authenticate with.
                     if (!keyStore.isKeyEntry(alias)) {
                        continue;
                     }

                     // The loop stops at the first key entry whose getKey call does not throw; an
                     // UnrecoverableKeyException means the passphrase does not open that entry.
                     try {
                        key = keyStore.getKey(alias, clonedKeyPassPhrase);
                        // Switching the working alias makes the certificate lookup and the error
                        // messages refer to the entry actually chosen.
                        workingKeyAlias = alias;
                        break;
                     } catch (final UnrecoverableKeyException uke) {
                        // try with next one
                     }
                  }
                  if (null == key) {
                     throw new IllegalArgumentException(
                           "Unable to retrieve any suitable key from KeyStore.");
                  }
               } else {
                  throw new IllegalArgumentException("Unable to retrieve key in KeyStore from alias");
               }
            }

            final Certificate certificate;

            // Uses the first certificate of the entry's chain, falling back to getCertificate when
            // the chain is null or empty.
            final Certificate[] certificateChain = keyStore.getCertificateChain(workingKeyAlias);
            if (null == certificateChain || certificateChain.length == 0) {
               certificate = keyStore.getCertificate(workingKeyAlias);
            } else {
               certificate = certificateChain[0];
            }

            if (null == certificate) {
               throw new IllegalArgumentException(
                     "Unable to retrieve certificate in KeyStore from alias");
            }

            // Checks that the certificate and the key form a pair, so a mismatch is rejected
            // before any connection is attempted.
            if (!KeyPairVerifier.INSTANCE.match(certificate, key)) {
               throw new IllegalArgumentException(
                     "Certificate and Key in KeyStore under alias \"" + workingKeyAlias
                           + "\" do not match");
            }
            // Only X509 certificates get the date check; other certificate types skip it.
            if (certificate instanceof X509Certificate) {
               final X509Certificate x509Certificate = (X509Certificate) certificate;
               try {
                  x509Certificate.checkValidity();
               } catch (final CertificateExpiredException e) {
                  throw new IllegalArgumentException(
                        "Certificate in KeyStore under alias \"" + workingKeyAlias
                              + "\" is expired", e);
               } catch (final CertificateNotYetValidException e) {
                  throw new IllegalArgumentException(
                        "Certificate in KeyStore under alias \"" + workingKeyAlias
                              + "\" is not yet valid", e);
               }
            }
         } catch (final UnrecoverableKeyException e) {
            throw new IllegalArgumentException(
                  "Key in KeyStore under alias \"" + workingKeyAlias
                        + "\" cannot be recovered with provided keyPassPhrase", e);
         } catch (final NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(
                  "Failed to access Key in KeyStore under alias \"" + workingKeyAlias + "\": " + e,
                  e);
         } catch (final KeyStoreException e) {
            throw new IllegalArgumentException(
                  "Key in KeyStore under alias \"" + workingKeyAlias + "\" cannot be recovered due to " + e, e);
         } finally {
            // Fill the char array with nulls to ensure secrets are deleted from memory
            Arrays.fill(clonedKeyPassPhrase, (char) 0);
         }

      }

      @NotNull
      public Builder connectTimeoutMillis(final int connectTimeoutMillis) {
         this.connectTimeoutMillis = connectTimeoutMillis;
         return this;
      }

      @NotNull
      public Builder ecasServerCertLoginUrl(final String ecasServerCertLoginUrl) {
         this.ecasServerCertLoginUrl = ecasServerCertLoginUrl;
         return this;
      }

      @NotNull
      public Builder maxConnections(final int maxConnections) {
         this.maxConnections = maxConnections;
         return this;
      }

      @NotNull
      public Builder readTimeoutMillis(final int readTimeoutMillis) {
         this.readTimeoutMillis = readTimeoutMillis;
         return this;
      }

      /**
       * Checks run in order: URL, derived hostname, keystore, alias, reuse guard, passphrase, then
       * the optional key check. The hostname is assigned even if a later check fails.
       */
      private void validate() {
         if (null == ecasServerCertLoginUrl || ecasServerCertLoginUrl.trim().length() == 0) {
            throw new IllegalArgumentException("ecasServerCertLoginUrl cannot be empty");
         }

         final URI ecasServerUri;
         try {
            ecasServerUri = new URI(ecasServerCertLoginUrl);
         } catch (final URISyntaxException use) {
            throw new IllegalArgumentException(
                  "\"" + ecasServerCertLoginUrl + "\" is not a valid URL: " + use, use);
         }

         ecasServerHostname = ecasServerUri.getHost();

         if (null == keyStore) {
            throw new IllegalArgumentException("keyStore cannot be null");
         }

         if (null == keyAlias || keyAlias.trim().length() == 0) {
            throw new IllegalArgumentException("keyAlias cannot be null");
         }

         // Placed before the null-passphrase check because build() nulls the passphrase; a reused
         // builder therefore gets this clearer IllegalStateException.
         if (keyPassPhraseCleaned) {
            throw new IllegalStateException(
                  "This Builder cannot be reused, you must create a new one");
         }

         if (null == keyPassPhrase) {
            throw new IllegalArgumentException("keyPassPhrase cannot be null");
         }

         if (checkValidity) {
            checkValidity();
         }
      }

      @NotNull
      public Builder verifyHostname(final boolean verifyHostname) {
         this.verifyHostname = verifyHostname;
         return this;
      }
   }

   /**
    * Group 1 optionally captures a namespace prefix, and the back-reference requires the same
    * prefix on the closing tag. Group 2 is the element text, and the greedy (.+) spans up to the
    * last matching closing tag on a line.
    */
   private static final Pattern ERROR_PATTERN = Pattern.compile(
         "<(.+:)?error>(.+)</\\1?error>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

   /**
    * Same structure as ERROR_PATTERN; for example "<ns:serviceTicket>abc</ns:serviceTicket>" gives
    * group 2 "abc".
    */
   private static final Pattern SERVICE_TICKET_PATTERN = Pattern.compile(
         "<(.+:)?serviceTicket>(.+)</\\1?serviceTicket>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

   @NotNull
   public static Builder builder(final @NotNull KeyStore keyStore,
         final @NotNull String keyAlias,
         final @NotNull char[] keyPassPhrase) {
      return new Builder(keyStore, keyAlias, keyPassPhrase);
   }

   /**
    * Copies an existing builder's settings; a copy of a builder that has already built cannot
    * build.
    */
   @NotNull
   public static Builder builder(final @NotNull Builder copy) {
      return new Builder(copy);
   }

   /**
    * The URL for cert-based authentication.
    */
   private final String ecasServerCertLoginUrl;

   /**
    * Created once from the builder's settings and used for every getServiceTicket call.
    */
   private final TwoWaySSLClient twoWaySSLClient;

   /**
    * Create a new instance.
    *
    * @param builder the Builder which holds the values used to create a new instance
    */
   private ScriptClient(final Builder builder) {
      ecasServerCertLoginUrl = builder.ecasServerCertLoginUrl;
      twoWaySSLClient = new TwoWaySSLClient.Builder()
            .ecasHostname(builder.ecasServerHostname)
            .maxConnections(builder.maxConnections)
            .connectTimeoutMillis(builder.connectTimeoutMillis)
            .readTimeoutMillis(builder.readTimeoutMillis)
            .verifyHostname(builder.verifyHostname)
            .additionalTrustedCertificates(builder.additionalTrustedCertificates)
            .keyStore(builder.keyStore)
            .keyAlias(builder.keyAlias)
            .keyPassPhrase(builder.keyPassPhrase)
            .build();
   }

   /**
    * Perform a service ticket request.
    *
    * @param targetService the target service for which to acquire a Service Ticket
    * @return the Service Ticket found in the response
    * @throws IOException if the request fails or the response holds no Service Ticket
    */
   public String getServiceTicket(final String targetService) throws IOException {
      // The target service is sent as a single form parameter named after RequestConstant.SERVICE.
      final HttpResponse response = twoWaySSLClient.post(ecasServerCertLoginUrl,
            new NameValuePair(RequestConstant.SERVICE.toString(), targetService));

      final int code = response.getCode();

      // Any status other than 200, including redirects, fails with the whole response in the
      // message.
      if (code != HttpURLConnection.HTTP_OK) {
         throw new IOException("Unable to get Service Ticket, received response: " + response);
      }

      final Matcher serviceTicketMatcher = SERVICE_TICKET_PATTERN.matcher(response.getResponse());
      String serviceTicket;

      // A ticket match wins; the error element is searched for only when no ticket is found, and
      // its text becomes the exception message.
      if (serviceTicketMatcher.find()) {
         serviceTicket = serviceTicketMatcher.group(2);
      } else {
         final Matcher errorMatcher = ERROR_PATTERN.matcher(response.getResponse());
         if (errorMatcher.find()) {
            throw new IOException(errorMatcher.group(2));
         }
         throw new IOException(
               "Service Ticket cannot be found in SOAP response: " + response);
      }

      return serviceTicket;
   }

   /**
    * Off by default; enables the fallback in checkValidity that tries other key entries when the
    * configured alias yields no key.
    */
   static boolean isWrongKeyAliasAllowed() {
      return getBooleanSystemProperty(
            SystemProperty.ALLOW_WRONG_KEY_ALIAS_IN_SCRIPT_CLIENT_KEYSTORE.getName(), false);
   }

   /**
    * Retrieves and parses the provided <code>propertyName</code> from the {@link System} properties.
    *
    * @param propertyName the name of the property to be retrieved
    * @param defaultValue return value if the property cannot be retrieved or parsed as a boolean
    * @return If the property is present and its value is either <i>true</i> or <i>false</i>
    * (case-insensitive) then the value is returned. Otherwise, the provided <code>defaultValue</code>
    * is returned.
    */
   static boolean getBooleanSystemProperty(final String propertyName,
         final boolean defaultValue) {
      // Surrounding whitespace is ignored and case does not matter: " TRUE " returns true, while
      // "yes" or an absent property returns defaultValue.
      String propertyValue = getSystemProperty(propertyName);
      if (null != propertyValue) {
         propertyValue = propertyValue.trim();

         if ("true".equalsIgnoreCase(propertyValue)) {
            return true;
         } else if ("false".equalsIgnoreCase(propertyValue)) {
            return false;
         }
      }
      return defaultValue;
   }

   /**
    * This method returns the value of a given system property, read through the AccessController.
    *
    * @param propertyName system property name
    * @return null or the value of the systemProperty
    */
   static String getSystemProperty(final String propertyName) {
      // The read runs in a privileged block so it can succeed under a security manager; a
      // SecurityException yields null, which callers treat as an absent property.
      try {
         return AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
               return System.getProperty(propertyName);
            }
         });
      } catch (SecurityException se) {
         // ignore
      }
      return null;
   }

}
