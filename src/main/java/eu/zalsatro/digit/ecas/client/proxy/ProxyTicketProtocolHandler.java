package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.configuration.CasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPool;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPoolFactory;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Protocol handler to obtain ProxyTickets for target applications
 *
 */
public final class ProxyTicketProtocolHandler {

   /** Logger. */
   private static final Logger LOG =
           LoggerFactory.getInstance().getLogger(ProxyTicketProtocolHandler.class);

   /** ECAS error code for bad pgt */
   private static final String BAD_PGT_ERROR_CODE = "BAD_PGT";

   /** Holds the ECAS proxyUrl */
   private final EcasConfigurationIntf ecasConfiguration;

   /** The secure URL given to the deprecated constructor, else null. */
   private SecureURLIntf secureURL;

   /**
    * Construct with the ECAS configuration.

    * @param ecasConfiguration The ecas proxy config required to obtain the ECAS proxyUrl from.
    *
    */
   public ProxyTicketProtocolHandler(final EcasConfigurationIntf ecasConfiguration) {
      // Checked here because getEcasProxyUrl() and getSecureURL() rely on the configuration
      // without checking it again.
      if (null == ecasConfiguration) {
         throw new IllegalArgumentException("ecasConfiguration cannot be null");
      }
      // Checked only once; later calls read getProxyUrl() again, so a configuration that changes
      // afterwards can still return null then.
      if (null == ecasConfiguration.getProxyUrl()) {
         throw new IllegalArgumentException("ecasConfiguration.getProxyUrl() cannot be null");
      }

      this.ecasConfiguration = ecasConfiguration;
   }

   /**
    * Deprecated constructor using separate configs, instead of single EcasConfiguration-based one.
    * Uses a dynamic proxy to implement required interfaces for EcasConfiguration.
    *
    * @param secureURL The config
    * @param ecasProxyUrl The URL for ECAS proxy
    * @throws UnsupportedOperationException If calling other than the supported methods of
    * EcasConfigurationIntf in this implementation
    *
    * @deprecated In favour of {@link #ProxyTicketProtocolHandler(EcasConfigurationIntf)}
    */
   public ProxyTicketProtocolHandler(final SecureURLIntf secureURL,
                                     final String ecasProxyUrl) throws UnsupportedOperationException {
      // The proxy answers only getProxyUrl and getSecureURLConfig. Any other call throws
      // UnsupportedOperationException, including toString, equals and hashCode. A null
      // ecasProxyUrl fails with IllegalArgumentException in the delegated constructor.
      this((EcasConfigurationIntf) Proxy.newProxyInstance(
              ProxyTicketProtocolHandler.class.getClassLoader(),
              new Class[]{EcasConfigurationIntf.class, CasConfigurationIntf.class},
              new InvocationHandler() {
                 public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Matched by Method equality, which compares declaring class, name, parameters
                    // and return type. getProxyUrl is therefore looked up on CasConfigurationIntf,
                    // and getSecureURLConfig on EcasConfigurationIntf.
                    if (CasConfigurationIntf.class.getMethod("getProxyUrl", (Class[]) null).equals(method)) {
                       // proxyUrl
                       return ecasProxyUrl;
                    }
                    else if (EcasConfigurationIntf.class.getMethod("getSecureURLConfig", (Class[]) null).equals(method)) {
                       // secureURLConfig
                       return secureURL;
                    }
                    else {
                       // Object methods reach this branch too, so logging or comparing this
                       // configuration throws.
                       throw new UnsupportedOperationException(
                               "This method is not supported in the fallback deprecated constructor (" +
                                       method.getName() + ")");
                    }
                 }
              }));
      this.secureURL = secureURL;
   }

   /**
    * Obtains the ECAS proxyUrl from configuration, as provided to constructor.
    *
    * @return String PROXY URL.
    */
   public String getEcasProxyUrl() {
      return ecasConfiguration.getProxyUrl();
   }

   /**
    * Obtains {@link eu.zalsatro.digit.ecas.util.SecureURLIntf} instance from configuration.
    *
    * @return SecureURLIntf instance.
    */
   public SecureURLIntf getSecureURL() {
      // The deprecated constructor's secure URL, else asks the factory on every call.
      return null != secureURL ? secureURL : SecureURLFactory.getSecureURL(ecasConfiguration.getSecureURLConfig());
   }

   /**
    * Request a Proxy Ticket for the specified target service with the IP address of the local server used as
    * the connecting remote address.
    *
    * @param pgtId         The PGT to use
    * @param targetService The targetService
    *
    * @return The ProxyTicket
    * @throws IOException If any errors occur.
    * @throws EcasPgtExpiredException If the PGT no longer exists or has expired on server side.
    */
   public String obtainProxyTicket(final String pgtId,
                                   final String targetService)
           throws IOException, EcasPgtExpiredException {
      // obtain the IP address of the local server
      final String localAddress = InetAddress.getLocalHost().getHostAddress();

      // getLocalHost() may throw UnknownHostException, which is an IOException and so fits this
      // method's throws clause.
      return obtainProxyTicket(pgtId, targetService, localAddress);
   }

   /**
    * Request a Proxy Ticket for the specified target service from the specified remote server.
    *
    * @param pgtId         The PGT to use
    * @param targetService The targetService
    * @param realRemoteAddr The true remote address to use
    *
    * @return The ProxyTicket
    * @throws IOException If any errors occur.
    * @throws EcasPgtExpiredException If the PGT no longer exists or has expired on server side.
    */
   public String obtainProxyTicket(final String pgtId,
                                   final String targetService,
                                   final String realRemoteAddr)
           throws IOException, EcasPgtExpiredException {
      // The three request parameters are PGT, target service and user address, in that order, with
      // names taken from RequestConstant.
      final NameValuePairIntf[] params = new NameValuePairIntf[3];
      params[0] = new NameValuePair(RequestConstant.PGT.toString(), pgtId);
      params[1] = new NameValuePair(RequestConstant.TARGET_SERVICE.toString(), targetService);
      params[2] = new NameValuePair(RequestConstant.USER_ADDRESS.toString(), realRemoteAddr);

      // A null response means no response at all; it is handled by the IOException after the if
      // block.
      final String response = getSecureURL().doPost(getEcasProxyUrl(), params);

      // Read once so both debug messages follow the same decision. The messages name the target
      // service but never the PGT, the response or the ticket.
      final boolean debugEnabled = LOG.isDebugEnabled();
      if (debugEnabled) {
         LOG.debug("obtainProxyTicket(" + targetService + ") received " +
                 (null == response ? "no response" : "a response"));
      }

      if (response != null) {
         //
         // parse the response for proxyticket and/or failure messages
         //
         final ProxyTicketResultHolder proxyTicketResultHolder = new ProxyTicketResultHolder();
         // Use a Non-Validating XMLReader pool to get a stream parser and set its handler
         final XMLReaderPool nonValidatingPool =
                 XMLReaderPoolFactory.getInstance().getNonValidatingPool();

         // Left null so the finally block can tell whether a reader was actually borrowed.
         XMLReader xmlReader = null;

         try {
            // The reader is borrowed from a shared pool and must be released exactly once, which
            // the finally block does.
            xmlReader = nonValidatingPool.get();
            xmlReader.setContentHandler(proxyTicketResultHolder);
            // use the XMLReader to parse the validation response
            xmlReader.parse(
                    new InputSource(
                            new StringReader(response)));
         } catch (Exception ex) {
            // Any parse failure, including runtime exceptions, becomes an IOException whose
            // message carries the whole raw response and the original cause.
            final IOException ioException =
                    new IOException("Unable to parse validation response: " + Line.EOL + response +
                            Line.EOL + "due to: " + ex);
            ExceptionVersion.initCause(ioException, ex);
            throw ioException;
         } finally {
            // If get() threw, nothing was borrowed and nothing is released.
            if (null != xmlReader) {
               nonValidatingPool.release(xmlReader);
            }
         }

         // check the parse was successful - or blow up
         if (!proxyTicketResultHolder.serviceResponse) {
            // No serviceResponse element was seen anywhere. throwProxyTicketNotFound always
            // throws, so execution never continues past this call.
            throwProxyTicketNotFound(response);
         }

         // obtain the result
         if (proxyTicketResultHolder.proxyFailure) {
            // we have a proxy ticket failure, blow up
            if (BAD_PGT_ERROR_CODE.equals(proxyTicketResultHolder.errorCode)) {

               // The code is compared exactly and case-sensitively after the trim done in
               // startElement.
               throw new InvalidProxyGrantingTicketException(
                       "The PGT ['" + pgtId +
                               "'] is unknown to ECAS, " +
                               "invalid or expired or the user may have logged out of ECAS.");
            } else {
               // Any other failure code ends up here. A proxyFailure without a code attribute
               // gives a message starting with "null".
               throw new IOException(proxyTicketResultHolder.errorCode +
                       " [" + proxyTicketResultHolder.errorMessage + "]");
            }
         }

         // check for the expected success text, and get the proxy ticket
         if (!proxyTicketResultHolder.proxySuccess ||
                 null == proxyTicketResultHolder.proxyTicket) {
            // Also covers a proxySuccess element that has no proxyTicket child. This call never
            // returns.
            throwProxyTicketNotFound(response);
         }

         // Non-null here, because every other path above has thrown.
         final String proxyTicket = proxyTicketResultHolder.proxyTicket;

         if (debugEnabled) {
            LOG.debug("obtainProxyTicket(" + targetService + ") obtained ProxyTicket");
         }

         return proxyTicket;
      }

      // Since the request did not receive any response from ECAS, blow up
      throw new IOException(
              "Unable to obtain ProxyTicket response from ECAS server at \"" +
                      getEcasProxyUrl() + "\"");
   }

   /** Part of obtainProxyTicket */
   private void throwProxyTicketNotFound(final String response)
           throws IOException {
      // Always throws. The message includes the full response text.
      throw new IOException(
              "Unable to retrieve ProxyTicket from ECAS server at \"" +
                      getEcasProxyUrl() + "\" - response = " + response);
   }

   /**
    * Xml Sax Handler to process the response from a ProxyTicket/ProxyFailure Request.
    *
    */
   static final class ProxyTicketResultHolder
           extends DefaultHandler {

      /** XML tags */
      static final String SERVICE_RESPONSE = "serviceResponse";
      /**
       * Tags are compared with the SAX localName, not the qName. A prefixed element such as
       * cas:proxySuccess therefore matches by its local part, provided the reader reports local
       * names.
       */
      static final String PROXY_SUCCESS = "proxySuccess";
      static final String PROXY_FAILURE = "proxyFailure";
      /**
       * This is an attribute of proxyFailure, not an element name.
       */
      static final String ERROR_CODE = "code";
      static final String PROXY_TICKET = "proxyTicket";

      /** buffer to hold textual information */
      private final CharArrayWriter currentText = new CharArrayWriter(128);

      /** flags for holding the current position in the parsed xml */
      boolean serviceResponse = false;
      /**
       * Flags are only ever set, never cleared. After serviceResponse, the first proxySuccess or
       * proxyFailure wins and later ones are ignored.
       */
      boolean proxySuccess = false;
      boolean proxyFailure = false;

      /** The proxy ticket to hold */
      String proxyTicket;
      /** The error code to hold */
      String errorCode;
      /** The error message to hold */
      String errorMessage;

      /**
       * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String,
       * java.lang.String, org.xml.sax.Attributes)
       */
      public void startElement(final String uri,
                               final String localName,
                               final String qName,
                               final Attributes attributes) {
         // blank to start a new element first
         currentText.reset();

         // Until serviceResponse has been seen, every element is ignored. This includes a
         // proxySuccess or proxyFailure that comes before it.
         if (!serviceResponse) {
            if (SERVICE_RESPONSE.equals(localName)) {
               serviceResponse = true;
            }
         } else if (!proxySuccess && !proxyFailure) {
            if (PROXY_SUCCESS.equals(localName)) {
               proxySuccess = true;
            } else if (PROXY_FAILURE.equals(localName)) {
               proxyFailure = true;
               // hold the error code
               errorCode = attributes.getValue(ERROR_CODE);
               // A missing code attribute leaves errorCode null. Trimming lets the BAD_PGT
               // comparison accept surrounding whitespace.
               if (errorCode != null) {
                  errorCode = errorCode.trim();
               }
            }
         }
      }

      /**
       * @see org.xml.sax.ContentHandler#characters(char[], int, int)
       */
      public void characters(final char[] ch,
                             final int start,
                             final int length) {
         // SAX may split one text node over several calls, so text is appended. The buffer is
         // reset only at start tags, so it holds the text after the most recent start tag.
         currentText.write(ch, start, length);
      }

      /**
       * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String,
       * java.lang.String)
       */
      public void endElement(final String uri,
                             final String localName,
                             final String qName)
              throws SAXException {
         // A proxyTicket element inside a success response is taken each time it ends, so the last
         // one wins.
         if (proxySuccess) {
            // Hold the proxy ticket
            if (PROXY_TICKET.equals(localName)) {
               proxyTicket = currentText.toString().trim();
            }
         } else if (proxyFailure) {
            // Hold the error message
            if (PROXY_FAILURE.equals(localName)) {
               // If proxyFailure has child elements, only the text after the last child's start
               // tag is kept.
               errorMessage = currentText.toString().trim();
            }
         }
      }
   }

}
