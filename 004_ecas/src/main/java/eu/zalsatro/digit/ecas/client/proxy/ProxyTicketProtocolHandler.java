package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.configuration.CasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.DefaultValue;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.ArraysUtil;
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
 * Protocol handler that deals directly with the ECAS server for obtaining Proxy Tickets.
 */
public final class ProxyTicketProtocolHandler {

  // The Class Logger
  private static final Logger LOG = LoggerFactory.getInstance().getLogger(ProxyTicketProtocolHandler.class);

  // ECAS error codes that can be returned

  /** The ECAS error code for when a PGT cannot be found or retrieved (e.g. due to a timeout). */
  private static final String BAD_PGT_ERROR_CODE = "BAD_PGT";

  // The ECAS client configuration

  private final EcasConfigurationIntf ecasConfiguration;

  /**
   * Constructor for the <code>ProxyTicketProtocolHandler</code> that accepts a reference
   * to an instance of the <code>EcasConfigurationIntf</code>.
   */
  public ProxyTicketProtocolHandler(final EcasConfigurationIntf ecasConfiguration) {
    // Both checks fail at construction rather than on the first proxy ticket request.
    if (null == ecasConfiguration) {
      throw new IllegalArgumentException("ecasConfiguration cannot be null");
    }
    if (null == ecasConfiguration.getProxyUrl()) {
      throw new IllegalArgumentException("ecasConfiguration.getProxyUrl() cannot be null");
    }
    this.ecasConfiguration = ecasConfiguration;
  }

  /**
   * Constructor for the <code>ProxyTicketProtocolHandler</code> that accepts a reference
   * to an instance of the <code>SecureURLIntf</code> and the ECAS Server proxy URL.
   * @deprecated This constructor is for transitional compatibility use only, users should use the
   *             other constructor that uses an <code>EcasConfigurationIntf</code>.
   */
  public ProxyTicketProtocolHandler(final SecureURLIntf secureURL,
                                    final String ecasProxyUrl) throws UnsupportedOperationException {
    // Adapts the two arguments into a dynamic proxy implementing both configuration interfaces.
    // Only getProxyUrl and getSecureURLConfig are answered. Every other call throws
    // UnsupportedOperationException, including toString, equals and hashCode, because a Proxy
    // routes those through invoke too.
    this((EcasConfigurationIntf)Proxy.newProxyInstance(ProxyTicketProtocolHandler.class.getClassLoader(),
                                                       new Class[]{EcasConfigurationIntf.class, CasConfigurationIntf.class},
                                                       new InvocationHandler() {
                                                         public Object invoke(Object proxy,
                                                                              Method method,
                                                                              Object[] args) throws Throwable {
                                                           // Method.equals also compares the declaring class,
                                                           // so each method is looked up on the interface
                                                           // expected to declare it.
                                                           if (CasConfigurationIntf.class.getMethod("getProxyUrl",
                                                                                                    ArraysUtil.EMPTY_CLASS_ARRAY).equals(method)) {
                                                             return ecasProxyUrl;
                                                           } else if (EcasConfigurationIntf.class.getMethod("getSecureURLConfig",
                                                                                                            ArraysUtil.EMPTY_CLASS_ARRAY).equals(method)) {
                                                             return secureURL;
                                                           }
                                                           throw new UnsupportedOperationException("This method is not supported in the fallback deprecated constructor (" +
                                                                                              method.getName() + ")");
                                                         }
                                                       }));
  }

  /**
   * Gets the ECAS proxy URL.
   *
   * @return String
   */
  public String getEcasProxyUrl() {
    return this.ecasConfiguration.getProxyUrl();
  }

  /**
   * Gets the <code>SecureURLIntf</code> implementation to use for communicating with the ECAS server.
   * @return the <code>SecureURLIntf</code> to use
   * @see eu.zalsatro.digit.ecas.util.SecureURLIntf
   */
  public SecureURLIntf getSecureURL() {
    // A SecureURLIntf is obtained from the factory on every call rather than held.
    return SecureURLFactory.getSecureURL(this.ecasConfiguration.getSecureURLConfig());
  }

  /**
   * Obtains a Proxy Ticket from the ECAS server.  <br/>
   * The Proxy Ticket can then be used by the target service.
   * @param pgtId    the Proxy Granting Ticket Id
   * @param targetService the service identifier target for this proxy ticket
   * @return the Proxy Ticket String
   * @throws IOException if the ECAS proxy mechanism could not deliver a proxy ticket
   *         for any reason
   * @throws EcasPgtExpiredException if PGT has timed-out or otherwise is invalid/unknown
   */
  public String obtainProxyTicket(final String pgtId,
                                  final String targetService) throws IOException, EcasPgtExpiredException {
    // Without a caller-supplied address, this host's IP is sent as the user address. getLocalHost
    // can throw UnknownHostException, which is an IOException.
    final String localAddress = InetAddress.getLocalHost().getHostAddress();
    return obtainProxyTicket(pgtId, targetService, localAddress);
  }

  /**
   * Obtains a Proxy Ticket from the ECAS server.  <br/>
   * The Proxy Ticket can then be used by the target service.
   * @param pgtId    the Proxy Granting Ticket Id
   * @param targetService the service identifier target for this proxy ticket
   * @param realRemoteAddr the real remote IP of the user's machine
   * @return the Proxy Ticket String
   * @throws IOException if the ECAS proxy mechanism could not deliver a proxy ticket
   *         for any reason
   * @throws EcasPgtExpiredException if PGT has timed-out or otherwise is invalid/unknown
   */
  public String obtainProxyTicket(final String pgtId,
                                  final String targetService,
                                  final String realRemoteAddr) throws IOException, EcasPgtExpiredException {
    final NameValuePairIntf[] params = new NameValuePairIntf[]{
            new NameValuePair(RequestConstant.PGT.toString(), pgtId),
            new NameValuePair(RequestConstant.TARGET_SERVICE.toString(), targetService),
            new NameValuePair(RequestConstant.USER_ADDRESS.toString(), realRemoteAddr),
            new NameValuePair(RequestConstant.ECAS_PROTOCOL_VERSION.toString(),
                              DefaultValue.ECAS_PROTOCOL_VERSION.getValue())};

    // A null response skips parsing and ends in the IOException at the bottom of this method.
    final String response = getSecureURL().doPost(getEcasProxyUrl(), params);

    // This method receives a response such as...
    //
    // <cas:serviceResponse>
    //   <cas:proxySuccess>
    //     <cas:proxyTicket>PT-...</cas:proxyTicket>
    //   </cas:proxySuccess>
    // </cas:serviceResponse>
    //
    // or something like...
    //
    // <cas:serviceResponse>
    //   <cas:proxyFailure code="BAD_PGT">
    //     Unable to obtain pgt, PGT has timed-out.
    //   </cas:proxyFailure>
    // </cas:serviceResponse>

    final boolean debugEnabled = LOG.isDebugEnabled();
    if (debugEnabled) {
      LOG.debug("obtainProxyTicket(" + targetService + ") received a response");
    }
    if (response != null) {
      // Needs a new handler on each call because it keeps parse state in its fields.
      final ProxyTicketResultHolder proxyTicketResultHolder = new ProxyTicketResultHolder();

      // Parse the response
      final XMLReaderPool nonValidatingPool = XMLReaderPoolFactory.getInstance().getNonValidatingPool();
      XMLReader xmlReader = null;
      try {
        // The reader is borrowed from a shared pool. The finally block returns it even when
        // parsing fails, but only if it was actually borrowed.
        xmlReader = (XMLReader)nonValidatingPool.get();
        xmlReader.setContentHandler(proxyTicketResultHolder);
        xmlReader.parse(new InputSource(new StringReader(response)));
      } catch (final Exception ex) {
        // Any parse failure becomes an IOException that carries the full response text and keeps
        // the original as cause.
        final IOException ioException = new IOException("Unable to parse validation response: " + Line.EOL + response + Line.EOL + "due to: " +
                                                        ex);
        ExceptionVersion.initCause(ioException, ex);
        throw ioException;
      } finally {
        if (null != xmlReader) {
          nonValidatingPool.release(xmlReader);
        }
      }

      // Now interpret the result
      if (!proxyTicketResultHolder.serviceResponse) {
        // Always throws, so execution never falls through to the failure checks without a
        // serviceResponse root.
        throwProxyTicketNotFound(response);
      }
      if (proxyTicketResultHolder.proxyFailure) {
        // We have an error response
        if (BAD_PGT_ERROR_CODE.equals(proxyTicketResultHolder.errorCode)) {
          // Only BAD_PGT is reported as an invalid PGT. Any other code becomes a plain IOException
          // of the form "code [message]", and a missing code shows as "null".
          throw new InvalidProxyGrantingTicketException("The PGT ['" + pgtId + "'] is unknown to ECAS, " +
                                                        "invalid or expired or the user may have logged out of ECAS.");
        }
        throw new IOException(proxyTicketResultHolder.errorCode + " [" + proxyTicketResultHolder.errorMessage + "]");

      } else if (!proxyTicketResultHolder.proxySuccess || null == proxyTicketResultHolder.proxyTicket) {
        // A success element without a proxyTicket child is treated the same as an unrecognised
        // response.
        throwProxyTicketNotFound(response);
      }

      // We should have a good proxy ticket
      final String proxyTicket = proxyTicketResultHolder.proxyTicket;
      if (debugEnabled) {
        LOG.debug("obtainProxyTicket(" + targetService + ") obtained a ProxyTicket");
      }
      return proxyTicket;
    }

    throw new IOException("Unable to obtain ProxyTicket response from ECAS server at \"" + getEcasProxyUrl() + "\"");
  }

  /**
   * Always throws. The void return means callers rely on the exception to stop execution.
   */
  private void throwProxyTicketNotFound(final String response) throws IOException {
    throw new IOException("Unable to retrieve ProxyTicket from ECAS server at \"" + getEcasProxyUrl() + "\" - response = " + response);
  }

  // -------- Internal Classes ----------------------------

  /**
   * Inner class used to parse ECAS proxy request response, using the SAX model.
   */
  static final class ProxyTicketResultHolder extends DefaultHandler {

    // Tag names under the service element
    static final String SERVICE_RESPONSE = "serviceResponse";
    /**
     * Elements are matched on localName, so the namespace prefix is ignored. SAX only fills
     * localName when the reader is namespace aware.
     */
    static final String PROXY_SUCCESS = "proxySuccess";
    static final String PROXY_FAILURE = "proxyFailure";
    static final String ERROR_CODE = "code";
    static final String PROXY_TICKET = "proxyTicket";

    /**
     * Holds only the text seen since the last start tag, so for a leaf element it is that
     * element's content.
     */
    private final CharArrayWriter currentText = new CharArrayWriter(128);

    boolean serviceResponse = false;
    boolean proxySuccess = false;
    boolean proxyFailure = false;
    String proxyTicket;
    String errorCode;
    String errorMessage;

    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
      // Clearing the buffer here keeps whitespace and text from enclosing elements out of the
      // captured value.
      currentText.reset();
      // Only the first serviceResponse counts. After it, only the first proxySuccess or
      // proxyFailure counts and later ones are ignored, so the two flags never both become true.
      if (!serviceResponse) {
        if (SERVICE_RESPONSE.equals(localName)) {
          serviceResponse = true;
        }
      } else if (!proxySuccess && !proxyFailure) {
        if (PROXY_SUCCESS.equals(localName)) {
          proxySuccess = true;
        } else if (PROXY_FAILURE.equals(localName)) {
          proxyFailure = true;
          // Reads the attribute by its unqualified name. It is null when absent and trimmed
          // otherwise.
          errorCode = attributes.getValue(ERROR_CODE);
          if (null != errorCode) {
            errorCode = errorCode.trim();
          }
        }
      }
    }

    public void characters(final char[] ch, final int start, final int length) {
      // A parser may deliver one text node in several chunks, so the chunks are appended rather
      // than replaced.
      currentText.write(ch, start, length);
    }

    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
      // A ticket is only recorded inside a success response. If several proxyTicket elements
      // occur, the last one wins.
      if (proxySuccess) {
        if (PROXY_TICKET.equals(localName)) {
          proxyTicket = currentText.toString().trim();
        }
      } else if (proxyFailure) {
        if (PROXY_FAILURE.equals(localName)) {
          // The message is the failure element's own text only if it has no child elements, since
          // any child start tag clears the buffer.
          errorMessage = currentText.toString().trim();
        }
      }
    }
  }
}
