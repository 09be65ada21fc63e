package eu.zalsatro.digit.ecas.client;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.CasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.Configurator;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.Domain;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.ServletConfigConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.event.AlreadyAuthenticatedEvent;
import eu.zalsatro.digit.ecas.client.event.AuthenticatedEvent;
import eu.zalsatro.digit.ecas.client.event.AuthenticationEvent;
import eu.zalsatro.digit.ecas.client.event.AuthenticationEventListener;
import eu.zalsatro.digit.ecas.client.event.FailedTicketValidationEvent;
import eu.zalsatro.digit.ecas.client.event.InvalidLoginDateEvent;
import eu.zalsatro.digit.ecas.client.event.InvalidProxyEvent;
import eu.zalsatro.digit.ecas.client.event.InvalidStrengthEvent;
import eu.zalsatro.digit.ecas.client.event.InvalidTicketEvent;
import eu.zalsatro.digit.ecas.client.event.InvalidUserEvent;
import eu.zalsatro.digit.ecas.client.event.LoginExceptionEvent;
import eu.zalsatro.digit.ecas.client.event.TicketNotFoundEvent;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.jaas.SessionCreationLoginException;
import eu.zalsatro.digit.ecas.client.jaas.SubjectUtil;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.proxy.EcasPgtExpiredException;
import eu.zalsatro.digit.ecas.client.proxy.LocalPgtExpiredException;
import eu.zalsatro.digit.ecas.client.proxy.ProxyTicketHelperIntf;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.service.InteractiveServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.client.reverseproxy.BluecoatReverseProxyHelper;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.DefaultValidationConfigurationDecorator;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.client.validation.StrengthManagerIntf;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.metrology.PreciseInterval;
import eu.zalsatro.digit.ecas.util.metrology.TimeInterval;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.KeyFactory;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base class of the ECAS client: protects HTTP resources by validating ECAS
 * tickets, redirecting to the ECAS login page when needed and dispatching
 * authentication events to the registered listeners.
 */
public abstract class Client implements ClientIntf {

  /** Default charset encoding *IS* UTF-8 */
  public static final String DEFAULT_ENCODING = "UTF-8";
  /** CRLF string (used for sending HTTP replies). */
  public static final String HTTP_CRLF = "\r\n";

  /** Configuration parameter key, to find the {@link EcasConfigurationIntf}. */
  public static final String CONFIGURATION_KEY = "eu.zalsatro.digit.ecas.client.configuration";

  /** Contains original request URI before forward. */
  public static final String JAVAX_SERVLET_FORWARD_REQUEST_URI = "javax.servlet.forward.request_uri";
  /** Contains original context path before forward. */
  public static final String JAVAX_SERVLET_FORWARD_CONTEXT_PATH = "javax.servlet.forward.context_path";
  /** Contains original servlet path before forward. */
  public static final String JAVAX_SERVLET_FORWARD_SERVLET_PATH = "javax.servlet.forward.servlet_path";
  /** Contains original query string after forward. */
  public static final String JAVAX_SERVLET_FORWARD_QUERY_STRING = "javax.servlet.forward.query_string";
  /** The original path before include. */
  public static final String JAVAX_SERVLET_INCLUDE_REQUEST_URI = "javax.servlet.include.request_uri";
  /** The original context path before include. */
  public static final String JAVAX_SERVLET_INCLUDE_CONTEXT_PATH = "javax.servlet.include.context_path";
  /** THe original servlet path before include. */
  public static final String JAVAX_SERVLET_INCLUDE_SERVLET_PATH = "javax.servlet.include.servlet_path";
  /** The original path info before include. */
  public static final String JAVAX_SERVLET_INCLUDE_PATH_INFO = "javax.servlet.include.path_info";
  /** The original query string before include. */
  public static final String JAVAX_SERVLET_INCLUDE_QUERY_STRING = "javax.servlet.include.query_string";

  /**
   * Assigned only at the end of the static block, after the signature check has passed, so a
   * failed check leaves the class without a logger.
   */
  private static final Logger LOG;
  /**
   * Shared by every Client in this class loader, keyed by configuration id; every access is
   * synchronized on the map itself.
   */
  private static final Map ID_TO_CONFIGURATION_MAP;

  /**
   * The client configuration knowledge.
   * Reference to an instance of {@link EcasConfigurationIntf}.
   */
  private EcasConfigurationIntf ecasClientConfig;

  /** Authentication class. */
  private EcasServletAuthentication ecasAuthentication;

  /**
   * Weak so that this client never keeps a servlet context alive; getServletContext() returns null
   * before setServletContext() is called or once the context has been collected.
   */
  private WeakReference servletContextRef;
  /**
   * Makes the full configuration get logged once per client instance, on the first protected
   * request. The flag is not synchronized, so concurrent first requests may each log it.
   */
  private boolean firstLog = true;

  /**
   * Mutable set behind addAuthenticationEventListener() and removeAuthenticationEventListener();
   * being a HashSet, listeners are notified in no fixed order and a listener is held only once.
   */
  private Set authenticationEventListeners;
  /**
   * Read-only view of the same set, rebuilt together with it on every setConfigurator().
   */
  private Set authEventListenersView;

  /**
   * Set true by setEcasConfiguration() (end of setConfigurator()) and false again in doDestroy();
   * getConfiguration() and protectFlow() refuse to work while it is false.
   */
  private boolean configured;

  // verifies that this class was loaded from a JAR signed with the expected certificate
  static {
    // Runs once, when the class is initialized. Any exception thrown from here turns into an
    // ExceptionInInitializerError, and the class then cannot be used at all.
    try {
      AccessController.doPrivileged(new PrivilegedExceptionAction() {

        public Object run() throws SecurityException {
          // Null when the class was not loaded from a signed JAR, or when its class loader does
          // not record signers. In that case the JAR is read a second time below.
          Object[] signers = Client.class.getSigners();
          if (null == signers) {
            ClassLoader parent = Client.class.getClassLoader();
            URL[] urls = null;
            // With a URLClassLoader every URL of that loader is used, not only the JAR holding
            // this class.
            if (parent instanceof URLClassLoader) {
              urls = ((URLClassLoader) parent).getURLs();
            } else {
              ProtectionDomain domain = Client.class.getProtectionDomain();
              if (null != domain) {
                CodeSource source = domain.getCodeSource();
                if (null != source) {
                  URL location = source.getLocation();
                  if (null != location) {
                    urls = new URL[]{location};
                  }
                }
              }
            }
            // Last resort: take the location of Client.class itself and cut off the "!/<package
            // path>/Client.class" suffix of its jar: URL, keeping the part that names the archive.
            if (null == urls) {
              URL url = Client.class.getResource("Client.class");
              String file = "!/" + Client.class.getName().replace('.', '/').concat(".class");
              String urlStr = url.toExternalForm();
              // Relies on the resource URL containing "!/" followed by the class path. Without it,
              // indexOf returns -1 and substring throws.
              urlStr = urlStr.substring(0, urlStr.indexOf(file));
              try {
                url = new URL(urlStr);
              } catch (MalformedURLException mue) {
                IllegalStateException illegalStateException = new IllegalStateException(mue.toString());
                ExceptionVersion.initCause(illegalStateException, mue);
                throw illegalStateException;
              }
              urls = new URL[]{url};
            }
            // reloads the class without parent delegation to read the signers from the JAR itself
            URLClassLoader signerVerifierClassLoader = new URLClassLoader(urls, null);
            try {
              // Because the loader has a null parent, this class is defined from the URLs, not
              // taken from the class that is already loaded, so its signers come from the
              // archive's own entries.
              Class clientClass = signerVerifierClassLoader.loadClass("eu.zalsatro.digit.ecas.client.Client");
              signers = clientClass.getSigners();
              // Message numbers (1) to (5) tell apart the failure points in this block; keep them
              // distinct when adding checks.
              if (null == signers) {
                throw new SecurityException("Invalid ECAS Client Signature: corrupted JAR (4)");
              }
            } catch (ClassNotFoundException cnfe) {
              SecurityException securityException = new SecurityException("Invalid ECAS Client Signature: corrupted JAR (5)");
              ExceptionVersion.initCause(securityException, cnfe);
              throw securityException;
            }
          }
          try {
            // Only the first signer is checked. A signer that is not an X509Certificate ends up as
            // failure (3) through the generic catch.
            X509Certificate ecasCodeSigning = (X509Certificate) signers[0];
            // Lowercased before comparing. The expected common name is accepted at either end of
            // the DN, because providers print RDNs in either order.
            String subjectDn = ecasCodeSigning.getSubjectDN().getName().toLowerCase();
            if (!subjectDn.startsWith("cn=codesign.example")
                    && !subjectDn.endsWith("cn=codesign.example")) {
              throw new SecurityException("Invalid ECAS Client Signature: corrupted JAR (1)");
            }
            String issuerDn = ecasCodeSigning.getIssuerDN().getName().toLowerCase();
            // The four forms cover both RDN orders, each written with and without a space after
            // the comma.
            if (!"cn=example signing ca, o=example organisation".equals(issuerDn)
                    && !"cn=example signing ca,o=example organisation".equals(issuerDn)
                    && !"o=example organisation, cn=example signing ca".equals(issuerDn)
                    && !"o=example organisation,cn=example signing ca".equals(issuerDn)) {
              throw new SecurityException("Invalid ECAS Client Signature: corrupted JAR (2)");
            }
            // The modulus and exponent build the RSA public key that the signer certificate must
            // verify against. Any change to either makes verify() fail with (3).
            BigInteger modulus = new BigInteger("26314726536112846719859243468895658910761692619799107999204780295048947434227613876077630580510589200764745354019329619044923814668384005095958144681103771065467047707272271354225610090591497981662467254510803552218394615354860811034486691477275297039330488455410301538656680676319403400132223065583493999984212459309446550567129942959762858590775509677642824642165418572869251015157492267545610953957136356735905209741671839014257592354612337020331798219124575687022637833293669029262624980808594360706435686610853215391461831337603324986272399383924576835497754000324449818787385755489536788751421760192390394145457");
            BigInteger publicExponent = new BigInteger("65537");
            PublicKey issuerPublicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
            // Throws if the certificate was not signed by the private key matching the key above.
            ecasCodeSigning.verify(issuerPublicKey);
            return null;
          } catch (SecurityException se) {
            // Rethrown unchanged so that failures (1) and (2) keep their own messages instead of
            // becoming (3).
            throw se;
          } catch (Exception ex) {
            SecurityException signatureException = new SecurityException("Invalid ECAS Client Signature: corrupted JAR (3)");
            ExceptionVersion.initCause(signatureException, ex);
            throw signatureException;
          }
        }
      });
    } catch (PrivilegedActionException pae) {
      // Only checked exceptions from run() arrive wrapped in PrivilegedActionException. A
      // SecurityException is unwrapped, and anything else becomes a SecurityException with the
      // original as its cause.
      Exception exception = pae.getException();
      if (exception instanceof SecurityException) {
        throw (SecurityException) exception;
      }
      SecurityException securityException = new SecurityException(exception.getMessage());
      ExceptionVersion.initCause(securityException, exception);
      throw securityException;
    }
    LOG = ClientFactory.getInstance().getLogger(Client.class);
    ID_TO_CONFIGURATION_MAP = new HashMap();
  }

  /**
   * <p>Returns {@link EcasConfigurationIntf}, to retrieve configuration.</p>
   * <p>If configurator has not yet been set then a ConfigurationException
   * is thrown: call method {@link #setConfigurator(Configurator)}
   * before trying to access configuration.</p>
   * @return {@link EcasConfigurationIntf}, to retrieve configuration
   * @throws ConfigurationException When the client is not yet configured.
   */
  public EcasConfigurationIntf getConfiguration() throws ConfigurationException {
    // Also true after doDestroy(), which clears the flag, so a destroyed client refuses to hand
    // out its configuration.
    if (!isConfigured()) {
      throw new ConfigurationException("Client not yet configured");
    }
    return ecasClientConfig;
  }

  /**
   * Unchecked variant for the getters: it turns the "not yet configured" ConfigurationException
   * into an IllegalStateException that keeps the original as its cause.
   */
  private EcasConfigurationIntf getConfigurationSilently()
          throws IllegalStateException {
    try {
      return getConfiguration();
    } catch (ConfigurationException ce) {
      IllegalStateException illegalStateException = new IllegalStateException(ce.toString());
      ExceptionVersion.initCause(illegalStateException, ce);
      throw illegalStateException;
    }
  }

  /**
   * If a configuration has already been assigned to the provided id,
   * returns it, otherwise returns null.
   * @param configurationId a non null configuration id
   * @return a previously configured configuration or null.
   */
  public static EcasConfigurationIntf getConfiguration(String configurationId) {
    // Returns only configurations registered by a client for which isCachingConfigurationsByIds()
    // is true. doDestroy() removes the entry again.
    synchronized (ID_TO_CONFIGURATION_MAP) {
      return (EcasConfigurationIntf) ID_TO_CONFIGURATION_MAP.get(configurationId);
    }
  }

  /**
   * Returns a new EcasServletAuthentication.
   * @return a new EcasServletAuthentication.
   */
  protected EcasServletAuthentication configureEcasServletAuthentication() {
    return EcasServletAuthenticationFactory.getInstance()
            .getServletAuthentication();
  }

  /**
   * Indicates if the EcasConfiguration instances should be kept in a static map,
   * keyed by their configurationId.
   *
   * True lets clients whose configurationId are equal share the first
   * configured EcasConfiguration instance,
   * False won't store the EcasConfiguration instances.
   *
   * @return true or false
   */
  protected boolean isCachingConfigurationsByIds() {
    // Subclasses returning false get a private configuration, even when another client uses the
    // same configuration id.
    return true;
  }

  /**
   * The context init parameter names a context attribute that holds the configuration. The name is
   * trimmed only for the attribute lookup, not in the log messages.
   */
  protected EcasConfigurationIntf getExternalConfiguration(ServletContext servletContext) {
    String externalConfigurationKey = servletContext.getInitParameter(
            ServletConfigConstant.SERVLET_CONTEXT_EXTERNAL_CONFIGURATION_KEY.toString());
    // Returns null when the parameter is absent, when the attribute is missing, or when the
    // attribute implements neither the interface nor an interface of the same name; the last two
    // cases are logged at warn level.
    if (null != externalConfigurationKey) {
      Object externalConfigurationObj = servletContext.getAttribute(
              externalConfigurationKey.trim());
      if (null == externalConfigurationObj) {
        if (LOG.isWarnEnabled()) {
          LOG.warn("No Ecas client configuration found for "
                  + "servlet context attribute \"" + externalConfigurationKey + "\"");
        }
      } else if (externalConfigurationObj instanceof EcasConfigurationIntf) {
        // return external configuration
        return (EcasConfigurationIntf) externalConfigurationObj;
      } else if (ConventionalNameProxy.implementsInterfaceNames(
              externalConfigurationObj, new Class[]{EcasConfigurationIntf.class})) {
        // return proxied external configuration, e.g. from another context/classloader
        return (EcasConfigurationIntf) ConventionalNameProxy.newInstance(
                externalConfigurationObj, new Class[]{EcasConfigurationIntf.class});
      } else {
        if (LOG.isWarnEnabled()) {
          LOG.warn("Ecas client configuration could not be retrieved for "
                  + "servlet context attribute \"" + externalConfigurationKey + "\", "
                  + "found class: " + externalConfigurationObj.getClass().getName()
                  + " expected: " + EcasConfigurationIntf.class.getName()
                  + ", (object: " + externalConfigurationObj + ')');
        }
      }
    }
    return null;
  }

  /**
   * Tries to retrieve a configured SingleSignOutHandler.
   * @return a SingleSignOutHandler or null.
   */
  protected SingleSignOutHandler getSingleSignOutHandler() {
    // Null once the weakly held context is gone, or before setServletContext() has been called.
    final ServletContext servletContext = getServletContext();
    if (null != servletContext) {
      return (SingleSignOutHandler) servletContext.getAttribute(
              ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName());
    }
    return null;

  }

  /**
   * Sets the {@link Configurator}: this method may be called to
   * inject the ECAS configurator into the ECAS client library.
   * The configurator instance also triggers configuration of the client.
   * (Note: must be called before starting to try to access resources!).
   *
   * If this web context was configured to use an external EcasConfiguration,
   * this externalConfiguration is used to create the client's EcasConfiguration
   * instead of using the configurator's EcasConfiguration (which is ignored).
   *
   * @param configurator The configurator instance with which to configure this client instance.
   * @throws ConfigurationException When there is a problem in configuring
   * the protect lib.
   * @see ConfiguratorFactory
   */
  public void setConfigurator(Configurator configurator)
          throws ConfigurationException {

    // May be null, in which case no external configuration is looked up and nothing is published
    // into a context.
    final ServletContext servletContext = getServletContext();

    if (null != servletContext) {
      // An external configuration, when present, replaces the configurator passed in; the argument
      // is then ignored.
      EcasConfigurationIntf externalConfiguration = getExternalConfiguration(servletContext);
      if (null != externalConfiguration) {
        //this has priority over the configurator provided by the container
        configurator = ConfiguratorFactory.getConfigurator(externalConfiguration);
      }
    }

    // Done before configure() below, so the configurator can read the context while it builds the
    // configuration.
    if (configurator instanceof ServletContextAware && null != servletContext) {
      ((ServletContextAware) configurator).setServletContext(servletContext);
    }

    //must be configured before building the configuration
    ecasAuthentication = configureEcasServletAuthentication();

    // Needs ecasAuthentication already set, since the configuration is built with it.
    this.ecasClientConfig = new ReadOnlyConfigurationHelper(configurator,
            servletContext, ecasAuthentication, getSingleSignOutHandler()).configure();

    final boolean debugEnabled = LOG.isDebugEnabled();

    // The first configuration registered under an id wins. Later clients with the same id reuse
    // that instance, and the configuration they built themselves is discarded even when it
    // differs.
    if (isCachingConfigurationsByIds()) {
      // we are checking if that identifier was already assigned to a configuration
      final String configurationId = ecasClientConfig.getConfigurationId();
      // A null id is never cached, so each such client keeps its own configuration.
      if (null != configurationId) {
        synchronized (ID_TO_CONFIGURATION_MAP) {
          EcasConfigurationIntf storedConfig = (EcasConfigurationIntf) ID_TO_CONFIGURATION_MAP.get(
                  configurationId);
          if (null != storedConfig) {
            if (debugEnabled) {
              if (storedConfig.equals(ecasClientConfig)) {
                LOG.debug("Same configuration already configured for id \""
                        + configurationId + "\"");
              } else {
                LOG.debug("A different configuration was already configured for the same id \""
                        + configurationId + "\", reusing it and ignoring changes");
              }
            }

            // always use the first loaded instance!
            ecasClientConfig = storedConfig;
          } else {
            // there is no assigned configuration for that id, therefore
            // we can attach it.
            ID_TO_CONFIGURATION_MAP.put(configurationId, ecasClientConfig);
          }
        }
      }
    }

    // Must run before putConfigInContext(), which goes through getConfiguration() and would
    // otherwise throw.
    setEcasConfiguration(ecasClientConfig);

    if (null != servletContext) {
      // Only the first client configured in a context publishes its configuration there; see
      // putConfigInContext().
      putConfigInContext(servletContext);
      if (debugEnabled) {
        LOG.debug("ECAS Client configured for ServletContext: " + servletContext +
                " [context-path=" + ServletContextStrategy.getInstance().getContextPath(servletContext) + ']');
      }
    }
  }

  /**
   * Configure the supplied resource into this client, with a default configurator
   * instance.
   *
   * @param resource A resource defining the client configuration.
   * @throws ConfigurationException When there is a problem in configuring
   * the protect lib.
   */
  public void setConfigurationResource(Object resource)
          throws ConfigurationException {
    // Uses the configurator built for the resource, unless setConfigurator() replaces it with an
    // external configuration.
    Configurator configurator = ConfiguratorFactory.getConfigurator(resource);
    setConfigurator(configurator);
  }

  /**
   * Returns validation configuration.
   * @return validation configuration.
   * @throws IllegalStateException if the client is not yet configured
   * with {@link #setConfigurator(Configurator)}.
   */
  public EcasValidationConfigIntf getEcasValidationConfig() {
    // Throws IllegalStateException, not ConfigurationException, when the client is not configured.
    return getConfigurationSilently().getValidationConfig();
  }

  /**
   * Returns the validation configuration for a request: a relative proxy callback URL is made
   * absolute for that request.
   * @param requestHolder holds the current request.
   * @return validation configuration for the request.
   * @throws IllegalStateException if the client is not yet configured.
   */
  public EcasValidationConfigIntf getEcasValidationConfig(HttpServletRequestHolder requestHolder) {
    return new DefaultValidationConfigurationDecorator().decorate(getEcasValidationConfig(), requestHolder.getHttpServletRequest());
  }

  /**
   * Returns the first strength of the already authenticated user, as stored in the session, that
   * this client's validation configuration accepts; subclasses may change which one is accepted.
   * @param request the current request.
   * @return the accepted strength, else {@code null}.
   */
  protected String getAlreadyAuthenticatedStrength(HttpServletRequest request) {
    return getAlreadyAuthenticatedStrength(request, getEcasValidationConfig().getStrengthManager());
  }

  /**
   * Returns the first strength of the already authenticated user, as stored in the session, that
   * the given strength manager accepts.
   * @param request the current request.
   * @param strengthManager the strength manager deciding which strengths are accepted.
   * @return the accepted strength, else {@code null}.
   */
  protected final String getAlreadyAuthenticatedStrength(HttpServletRequest request, StrengthManagerIntf strengthManager) {
    final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
    final Map strengths = null == session ? null : (Map) session.getAttribute(SessionConstant.STRENGTHS.toString());
    return null == strengths ? null : strengthManager.firstAcceptable(strengths.keySet());
  }

  /**
   * Get the ECAS servlet authentication.
   * @return An <code>EcasServletAuthentication</code> instance, which contains
   * configuration parameters for validating the tickets.
   */
  protected EcasServletAuthentication getEcasServletAuthentication() {
    // Null until setConfigurator() has run.
    return ecasAuthentication;
  }

  /**
   * @return the service resolver being used.
   */
  public ServiceResolver getServiceResolver() {
    return getConfigurationSilently().getServiceResolver();
  }

  /**
   * Get the HTTP redirector the CAS client uses for redirects.
   * @return the HTTP redirector the CAS client uses.
   * @throws IllegalStateException if the client is not yet configured
   * with {@link #setConfigurator(Configurator)}.
   */
  public HttpRedirector getHttpRedirector() {
    return getConfigurationSilently().getHttpRedirector();
  }

  /**
   * Indicates whether strength is requested when redirecting to the login page.
   *
   * @return true by default
   * @throws javax.servlet.ServletException
   */
  protected boolean isStrengthEnabled() throws ServletException {
    // Redirects for an invalid strength pass true whatever this returns.
    return true;
  }

  /**
   * Indicates whether gateway mode is requested when redirecting to the login page.
   *
   * @return false by default
   * @throws javax.servlet.ServletException
   */
  protected boolean isGatewayEnabled() throws ServletException {
    return false;
  }

  /** {@inheritDoc} */
  public boolean isConfigured() {
    return configured;
  }

  /** {@inheritDoc} */
  public void doProtect(ServletRequest request, ServletResponse response)
          throws ServletException, IOException {
    // A null filter chain means the protected request is never passed on, even after a successful
    // authentication.
    doProtect(request, response, null);
  }

  /** {@inheritDoc} */
  public void doProtect(ServletRequest request, ServletResponse response, FilterChain fc)
          throws ServletException, IOException {
    final HttpServletRequestHolder requestHolder;
    // Non-HTTP requests and responses are wrapped without complaint; the IllegalStateException
    // comes only when the wrapped object is first read, at the start of protectFlow().
    if (request instanceof HttpServletRequest) {
      requestHolder = new DirectRequestHolder((HttpServletRequest) request);
    } else {
      requestHolder = new DefaultRequestHolder(request);
    }

    final HttpServletResponseHolder responseHolder;
    if (response instanceof HttpServletResponse) {
      responseHolder = new DirectResponseHolder((HttpServletResponse) response);
    } else {
      responseHolder = new DefaultResponseHolder(response);
    }
    doProtect(requestHolder, responseHolder, fc);
  }

  /** {@inheritDoc} */
  public void doProtect(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder)
          throws ServletException, IOException {
    doProtect(requestHolder, responseHolder, null);
  }

  /** {@inheritDoc} */
  public void doProtect(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FilterChain fc)
          throws ServletException, IOException {
    protect(requestHolder, responseHolder, fc);
  }

  // protected methods - internal extension mecanism for subclasses

  /**
   * Protects the request without a filter chain.
   *
   * @return true when the request was successfully authenticated
   */
  protected boolean protect(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder)
          throws ServletException, IOException {
    return protect(requestHolder, responseHolder, null);
  }

  /**
   * Calls {@link #protectFlow(HttpServletRequestHolder, HttpServletResponseHolder,
   * FilterChain, EcasServletAuthentication)} and converts its return value.
   *
   * @return true when the resulting status is SUCCESS or SEND_SUCCESS
   * @throws ServletException
   * @throws IOException
   */
  protected boolean protect(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder,
          FilterChain fc) throws ServletException, IOException {
    // SEND_CONTINUE, SEND_FAILURE and FAILURE all map to false, so callers cannot tell a redirect
    // from a refusal.
    AuthenticationStatus authenticationStatus = protectFlow(requestHolder, responseHolder, fc, ecasAuthentication);
    return AuthenticationStatus.SUCCESS == authenticationStatus
            || AuthenticationStatus.SEND_SUCCESS == authenticationStatus;
  }

  /**
   * Runs the protection flow for the request: single sign out, already
   * authenticated users, ticket validation and redirection to the login page.
   * @return the resulting authentication status
   */
  protected AuthenticationStatus protectFlow(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder,
          FilterChain fc, EcasServletAuthentication esa)
          throws ServletException, IOException {

    // Thrown before the request is touched, so an unconfigured client never sends a redirect or a
    // body.
    if (!configured) {
      throw new IllegalStateException("ECAS client not yet configured");
    }

    // time is created only when debug is enabled; every later use is guarded by debugEnabled.
    TimeInterval time = null;
    // -1 means "not measured yet". The finally block measures only when no earlier exit has set a
    // value.
    long ecasProcessingTime = -1;
    String service = null;
    String operationName = null;

    final boolean debugEnabled = LOG.isDebugEnabled();

    // renaming request to be more understandable
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    if (debugEnabled) {
      time = PreciseInterval.start();

      // When a forward and an include both happened, the log shows both URLs; otherwise it shows
      // one.
      String originalURL = getOriginalRequestURL(request);
      String includedURL = getIncludedRequestURL(request);
      if (originalURL.equals(includedURL)) {
        operationName = "protect - request: \"" + originalURL + "\"";
      } else {
        operationName = "protect - original request: \"" + originalURL + "\", included request: \""
                + includedURL + "\"";
      }
    }

    boolean success = false;

    // The include context path, when present, takes precedence for the NDC. recordSession() below
    // still uses request.getContextPath().
    String contextPath = (String) request.getAttribute(JAVAX_SERVLET_INCLUDE_CONTEXT_PATH);
    if (null == contextPath) {
      contextPath = request.getContextPath();
    }

    final StringBuffer ndc = new StringBuffer();
    // ndc holds only the context path and the addresses; addUserToNDC() returns a copy, so the
    // same base can be reused for the second push after authentication.
    buildNDC(ndc, request, contextPath);

    try {
      // step 1. check the logout
      ClientFactory.getInstance().NDCPush(addUserToNDC(ndc, request.getRemoteUser()).toString());

      if (debugEnabled) {
        // The configuration is logged once: at debug level with this client's toString(),
        // otherwise at info level with the configuration only.
        if (firstLog) {
          LOG.debug(operationName + ": using configuration: " + Line.EOL
                  + this);
          firstLog = false;
        }
        // Under debug the service is resolved early, for logging only; for a non-interactive
        // resolver that value is reused for ticket validation.
        service = getService(requestHolder);
        LOG.debug(operationName + ": entering service: \"" + service + '"');
      } else if (LOG.isInfoEnabled() && firstLog) {
        LOG.info("ECAS Client for context \"" + getOriginalContextPath(request) + "\" is configured with: " + ecasClientConfig);
        firstLog = false;
      }

      // Read from the request's context, not from the weak reference, so it works even when
      // setServletContext() was never called.
      final ServletContext servletContext = ServletContextStrategy.getInstance().getServletContext(request);
      final SingleSignOutHandler singleSignOutHandler =
              (SingleSignOutHandler) servletContext.getAttribute(
              ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName());

      final HttpServletResponse response = responseHolder.getHttpServletResponse();
      // Checked before any session is looked up or created, so a logout request does not create
      // one.
      if (null != singleSignOutHandler
              && singleSignOutHandler.isLogoutRequest(request)) {
        // we destroy the session and ids, before trying to create one.
        final String logoutResponse = singleSignOutHandler.destroySession(request);
        // 202 with a text/xml body; the charset is written in lower case, e.g. "text/xml;
        // charset=utf-8".
        response.setStatus(HttpServletResponse.SC_ACCEPTED, "LogoutRequest Accepted");
        response.setContentType(new StringBuffer(32)
                .append("text/xml; charset=").append(DEFAULT_ENCODING.toLowerCase())
                .toString());

        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache,no-store,no-transform");
        // An Expires date of -1 lies before the epoch, so the reply counts as already expired.
        response.setDateHeader("Expires", -1);

        // the body is the answer built by the single sign out handler
        response.getWriter().write(logoutResponse);

        // this implementation flushes response
        response.flushBuffer();

        // Ends here: the filter chain is never called for a logout request.
        return AuthenticationStatus.SEND_CONTINUE;
      }

      String alreadyAuthUser;

      // In some implementations we must trust incoming JEE subject
      if (null != ecasClientConfig.getTrustNonEcasJEESubject()
              && ecasClientConfig.getTrustNonEcasJEESubject()) {
        alreadyAuthUser = request.getRemoteUser();
        if (null != alreadyAuthUser) {
          fireAlreadyAuthenticatedEvent(requestHolder, alreadyAuthUser);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowAlreadyAuthenticatedUser(
                  requestHolder, responseHolder, fc);
        }
      }

      // Creates a session if none exists, so every request that gets past this point has one.
      HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
      alreadyAuthUser = (String) session.getAttribute(SessionConstant.USER.toString());
      if (alreadyAuthUser != null) {
        // Maps each accepted strength to the user authenticated with it; the map's values are user
        // names.
        Map alreadyAuthUserMap =
                (Map) session.getAttribute(SessionConstant.STRENGTHS.toString());
        // A user stored without any strength map passes whatever the strength policy requires.
        if (null == alreadyAuthUserMap) {
          // No strength is stored in session for this user:
          // the user is accepted as already authenticated.
          fireAlreadyAuthenticatedEvent(requestHolder, alreadyAuthUser);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowAlreadyAuthenticatedUser(
                  requestHolder, responseHolder, fc);
        }

        // When none of the stored strengths is acceptable, the flow falls through to ticket
        // validation, so the user has to log in again with a stronger method.
        String strength = getAlreadyAuthenticatedStrength(request);
        if (null != strength) {
          fireAlreadyAuthenticatedEvent(requestHolder,
                  (String) alreadyAuthUserMap.get(strength));
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowAlreadyAuthenticatedUser(
                  requestHolder, responseHolder, fc);
        }
      } else {
        // checking if there was an invalid user for that session
        InvalidUserException iue = (InvalidUserException) session.getAttribute(SessionConstant.INVALID_USER_EXCEPTION.toString());
        if (null != iue) {
          fireInvalidUserEvent(requestHolder, iue);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowInvalidUser(requestHolder, responseHolder, fc, iue);
        }
      }

      final String ticket = findTicket(requestHolder);
      if (debugEnabled) {
        LOG.debug(operationName + ": ticket is: \"" + ticket + '"' + Line.EOL
                + "(for service: \"" + service + "\")");
      }

      // A blank ticket is handled like a missing one, i.e. it leads to a redirect to the login
      // page.
      if (ticket != null && ticket.trim().length() != 0) {
        final Subject ecasSubject;
        try {
          if (getServiceResolver() instanceof InteractiveServiceResolver) {
            final InteractiveServiceResolver interactiveServiceResolver =
                    (InteractiveServiceResolver) getServiceResolver();
            service = interactiveServiceResolver.getServiceForValidation(request, response);
            // The resolver has already written the response, so nothing else may be sent.
            if (response.isCommitted()) {
              return processFlowServiceNotFound(requestHolder, responseHolder, fc);
            }

            // A resolver lacking the two-argument clearState() throws NoSuchMethodError at run
            // time; the one-argument variant is then called instead.
            try {
              interactiveServiceResolver.clearState(request, response);
            } catch (NoSuchMethodError nsme2) {
              // resolvers without the two-argument clearState
              interactiveServiceResolver.clearState(request);
            }

          } else if (null == service) {
            service = getService(requestHolder);
          }

          // The authentication events read the service the ticket is validated for.
          request.setAttribute(RequestConstant.SERVICE_ATTRIBUTE.toString(), service);
          ecasSubject = doAuthenticate(ticket, service, requestHolder, responseHolder, esa);
          // Read again because authentication can leave a different session current; the subject
          // must be stored in that one.
          session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
        } catch (InvalidLoginDateException e) {
          fireInvalidLoginDateEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowInvalidLoginDate(
                  requestHolder, responseHolder, fc, e);
        } catch (InvalidUserException e) {
          // Stored on the session fetched before doAuthenticate(), so later requests in it are
          // refused at once.
          session.setAttribute(SessionConstant.INVALID_USER_EXCEPTION.toString(), e);
          fireInvalidUserEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowInvalidUser(requestHolder, responseHolder, fc, e);
        } catch (InvalidTicketException e) {
          fireInvalidTicketEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowInvalidTicket(requestHolder, responseHolder, fc, e);
        } catch (FailedTicketValidationException e) {
          fireFailedTicketValidationEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowFailedTicketValidation(requestHolder, responseHolder, fc, e);
        } catch (InvalidStrengthException e) {
          fireInvalidStrengthEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowInvalidStrength(requestHolder, responseHolder, fc, e);
        } catch (InvalidProxyException e) {
          fireInvalidProxyEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowInvalidProxy(requestHolder, responseHolder, fc, e);
        } catch (SessionCreationLoginException e) {
          fireSessionCreationExceptionEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowSessionCreationException(
                  requestHolder, responseHolder, fc, e);
        } catch (UnexpectedLoginException e) {
          fireLoginExceptionEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowUnexpectedLoginException(
                  requestHolder, responseHolder, fc, e);
        } catch (LoginException e) {
          fireLoginExceptionEvent(requestHolder, e);
          if (debugEnabled) {
            ecasProcessingTime = time.getElapsedTimeMillis();
          }
          return processFlowLoginException(requestHolder, responseHolder, fc, e);
        }

        // A null subject without an exception is treated as a failure: listeners get a login
        // exception event and the ServletException goes to the caller.
        if (null == ecasSubject) {
          ServletException se =
                  new ServletException("Unexpected CAS authentication error: no user for ticket");
          fireLoginExceptionEvent(requestHolder, se);
          throw se;
        }
        if (debugEnabled) {
          LOG.debug(operationName + ": authenticated "
                  + SubjectUtil.toString(ecasSubject));
        }
        // Runs before the subject is stored and before the authenticated event is fired.
        doImpersonate(ecasSubject, requestHolder, responseHolder, esa);

        session.setAttribute(SessionConstant.USER_SUBJECT.toString(), ecasSubject);
        // records the session with its ticket for single sign out
        if (null != singleSignOutHandler) {
          // Links the session to its ticket, so that a later logout request carrying that ticket
          // can find and destroy it.
          singleSignOutHandler.recordSession(session, ticket, request.getContextPath());
        }

        // Only this path sets success, which decides below whether the NDC is popped or removed,
        // and which is the only way to reach the authenticated-user step.
        success = true;
        fireAuthenticatedEvent(requestHolder, ecasSubject);

      } else {
        fireTicketNotFoundEvent(requestHolder);
        if (debugEnabled) {
          ecasProcessingTime = time.getElapsedTimeMillis();
        }
        return processFlowTicketNotFound(requestHolder, responseHolder, fc);
      }

    } catch (ServletException se) {
      if (debugEnabled) {
        LOG.debug(operationName + ": exception: " + se, se);
      }
      throw se;
    } catch (IOException ioe) {
      if (debugEnabled) {
        LOG.debug(operationName + ": exception: " + ioe, ioe);
      }
      throw ioe;
    } catch (SessionCreationRuntimeException sce) {
      fireSessionCreationExceptionEvent(requestHolder, sce);
      if (debugEnabled) {
        ecasProcessingTime = time.getElapsedTimeMillis();
      }
      return processFlowSessionCreationException(
              requestHolder, responseHolder, fc, sce);
    } catch (RuntimeException re) {
      if (debugEnabled) {
        LOG.debug(operationName + ": runtime exception: " + re, re);
      }
      throw re;
    } catch (Error err) {
      if (debugEnabled) {
        LOG.debug(operationName + ": error: " + err, err);
      }
      throw err;
    } finally {
      if (debugEnabled) {
        if (ecasProcessingTime == -1) {
          ecasProcessingTime = time.getElapsedTimeMillis();
        }
        LOG.debug(operationName + ": finished (time taken: "
                + ecasProcessingTime + " milliseconds)");
      }

      // Every early return and every exception removes the NDC. Only a successful validation pops
      // the one pushed entry, ready for the push below.
      if (!success) {
        ClientFactory.getInstance().NDCRemove();
      } else {
        ClientFactory.getInstance().NDCPop();
      }

      // this is the last finally and sould always happen
      // even in case of errors.
    }

    try {
      // Uses the same base NDC again, and reads the remote user again, so this entry can name a
      // user set by doImpersonate() that the first push did not know about.
      ClientFactory.getInstance().NDCPush(addUserToNDC(ndc, request.getRemoteUser()).toString());
      return processFlowAuthenticatedUser(requestHolder, responseHolder, fc);
    } catch (SessionCreationRuntimeException sce) {
      fireSessionCreationExceptionEvent(requestHolder, sce);
      return processFlowSessionCreationException(
              requestHolder, responseHolder, fc, sce);
    } finally {
      // Removed whatever processFlowAuthenticatedUser() does, including the filter chain it may
      // run.
      ClientFactory.getInstance().NDCRemove();
    }
  }

  private void buildNDC(StringBuffer ndc, final HttpServletRequest request,
          String contextPath) {
    ndc.append('"').append(contextPath).append('"');
    // The real client address as reported by the reverse proxy helper; the container's address is
    // appended only when it differs, giving for example "\"/app\" - <client> (via proxy:
    // <proxy>)".
    final String realRemoteAddr = BluecoatReverseProxyHelper.getInstance().getRemoteAddr(request);
    ndc.append(" - ").append(realRemoteAddr);

    final String proxyRemoteAddr = request.getRemoteAddr();
    if (!proxyRemoteAddr.equals(realRemoteAddr)) {
      ndc.append(" (via proxy: ").append(proxyRemoteAddr).append(')');
    }
  }

  /**
   * Never modifies ndc: with a user it returns a new buffer "<ndc> - <user>", without one it
   * returns ndc itself.
   */
  private StringBuffer addUserToNDC(StringBuffer ndc, String remoteUser) {
    if (null != remoteUser) {
      final StringBuffer buff = new StringBuffer(ndc.length() + 32);
      buff.append(ndc).append(" - ").append(remoteUser);
      return buff;
    } else {
      return ndc;
    }
  }

  /**
   * Validates the ticket; by default delegates to the variant without
   * the EcasServletAuthentication.
   */
  protected Subject doAuthenticate(String ticket, String targetService,
          HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder,
          EcasServletAuthentication esa) throws LoginException {
    // Subclasses can override either variant; by default the esa argument is ignored and the
    // client's own authentication is used.
    return doAuthenticate(ticket, targetService, requestHolder, responseHolder);
  }

  /**
   * Validates the ticket for the target service and returns the authenticated subject.
   */
  protected Subject doAuthenticate(String ticket, String targetService,
          HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder)
          throws LoginException {
    // May throw any of the LoginException subclasses that protectFlow() handles one by one.
    return ecasAuthentication.authenticate(ticket, targetService,
            getEcasValidationConfig(), requestHolder.getHttpServletRequest());
  }

  /**
   * Makes the authenticated subject the current user of the request.
   */
  protected void doImpersonate(Subject subject, HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder) {
    ecasAuthentication.impersonate(subject, requestHolder.getHttpServletRequest());
  }

  /**
   * Makes the authenticated subject the current user of the request; by default
   * delegates to the variant without the EcasServletAuthentication.
   */
  protected void doImpersonate(Subject subject, HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, EcasServletAuthentication esa) {
    doImpersonate(subject, requestHolder, responseHolder);
  }

  /**
   * Configures this client from the given resource.
   */
  protected void doInit(Object resource) throws ConfigurationException {
    setConfigurationResource(resource);
  }

  /**
   * Unconfigures this client and releases the resources bound to the context class loader.
   */
  protected void doDestroy() {
    // Cleared first, so requests arriving during teardown get IllegalStateException.
    configured = false;
    if (isCachingConfigurationsByIds()) {
      // Removes the entry even if other clients with the same id still use it. They keep their
      // reference, but getConfiguration(String) stops returning it.
      final String configurationId = ecasClientConfig.getConfigurationId();
      if (null != configurationId) {
        synchronized (ID_TO_CONFIGURATION_MAP) {
          ID_TO_CONFIGURATION_MAP.remove(configurationId);
        }
      }
    }
    // Releases what the factories hold for the calling thread's context class loader, so this must
    // run on a thread whose context loader is the application's.
    final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    ClientFactory.getInstance().release(contextClassLoader);
    LoggerFactory.getInstance().release(contextClassLoader);
  }

  /**
   * Flow control when user already authenticated.
   * @throws ServletException
   * @throws IOException
   *
   * @return SUCCESS
   */
  protected AuthenticationStatus processFlowAlreadyAuthenticatedUser(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc) throws ServletException, IOException,
          SessionCreationRuntimeException {
    // SUCCESS is returned even when there is no filter chain and nothing was passed on.
    processAlreadyAuthenticatedUser(requestHolder, responseHolder, fc);
    return AuthenticationStatus.SUCCESS;
  }

  /** Flow control when user already authenticated: continues the filter chain. */
  protected void processAlreadyAuthenticatedUser(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc)
          throws ServletException, IOException, SessionCreationRuntimeException {
    //keeping it flexible
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    final HttpServletResponse response = responseHolder.getHttpServletResponse();
    // With a null chain nothing is sent; the caller is expected to produce the response itself.
    if (null != fc) {
      fc.doFilter(request, response);
    }
  }

  /**
   * Flow control when no ticket was found.
   * @throws ServletException
   * @throws IOException
   *
   * @return SEND_CONTINUE
   */
  protected AuthenticationStatus processFlowTicketNotFound(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processTicketNotFound(requestHolder, responseHolder, fc);
    return AuthenticationStatus.SEND_CONTINUE;
  }

  /**
   * Flow control when the interactive service resolver already committed the response.
   * @throws ServletException
   * @throws IOException
   *
   * @return SEND_CONTINUE
   */
  protected AuthenticationStatus processFlowServiceNotFound(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc)
          throws ServletException, IOException {
    // No processing: the resolver already committed the response.
    return AuthenticationStatus.SEND_CONTINUE;
  }

  /**
   * Flow control when ticket not found.
   *
   * This may throw ServletException when login-url is not defined.
   */
  protected void processTicketNotFound(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc)
          throws ServletException, IOException, SessionCreationRuntimeException {
    // Without a login URL there is nowhere to redirect to, so the request fails instead.
    if (ecasClientConfig.getLoginUrl() == null) {
      throw new ServletException("When EcasClient protects pages that do not receive a \""
              + RequestConstant.TICKET.toString() + "\" "
              + "parameter, it needs a \"" + CasConfiguration.LOGIN_URL_PARAM + "\" parameter");
    }
    // A redirection interceptor (e.g. for SOAP requests or robots) may answer instead of the redirect.
    if (interceptRedirection(requestHolder, responseHolder, fc)) {
      return;
    }
    // Whether renew is requested comes from the configuration; a null isForcingRenew() means no
    // renew.
    doRedirect(requestHolder, responseHolder, ecasClientConfig.isForcingRenew(), isStrengthEnabled(), isGatewayEnabled());
  }

  /**
   * @return the configured redirection interceptors.
   */
  protected List getRedirectionInterceptors() {
    return getConfigurationSilently().getRedirectionInterceptors();
  }

  /**
   * Asks the redirection interceptors, in list order, whether they handle this mandatory
   * redirection to the login page themselves; the first one that does stops the loop.
   *
   * @return true if an interceptor handled the request, false if the redirect must be sent.
   */
  protected boolean interceptRedirection(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc) throws IOException, ServletException {
    final List redirectionInterceptors = getRedirectionInterceptors();
    for (int i = 0, n = redirectionInterceptors.size(); i < n; i++) {
      if (((RedirectionInterceptor) redirectionInterceptors.get(i)).interceptMandatoryRedirection(
              requestHolder.getHttpServletRequest(), responseHolder.getHttpServletResponse(), fc)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Flow control when user authenticated.
   * @throws ServletException
   * @throws IOException
   *
   * @return SUCCESS
   */
  protected AuthenticationStatus processFlowAuthenticatedUser(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processAuthenticatedUser(requestHolder, responseHolder, fc);
    return AuthenticationStatus.SUCCESS;
  }

  /**
   * Flow control when user authenticated: continues the filter chain.
   *
   */
  protected void processAuthenticatedUser(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc) throws ServletException,
          IOException, SessionCreationRuntimeException {
    //keeping it flexible
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    final HttpServletResponse response = responseHolder.getHttpServletResponse();
    if (null != fc) {
      fc.doFilter(request, response);
    }
  }

  /**
   * Flow control when user is invalid.
   * @throws ServletException
   * @throws IOException
   *
   * @return SEND_FAILURE
   */
  protected AuthenticationStatus processFlowInvalidUser(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidUserException iue)
          throws ServletException, IOException {
    processInvalidUser(requestHolder, responseHolder, fc, iue);
    return AuthenticationStatus.SEND_FAILURE;
  }

  /**
   * Flow control when user is invalid: user is refused.
   * Default behaviour: sends a 403 error to the user.
   */
  protected void processInvalidUser(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, InvalidUserException iue) throws ServletException, IOException {
    final HttpServletResponse response = responseHolder.getHttpServletResponse();
    if (LOG.isWarnEnabled()) {
      LOG.warn(iue.toString());
    }
    final String code = "Invalid User";
    // sendError() sets the 403 status and sends the error page.
    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    response.sendError(HttpServletResponse.SC_FORBIDDEN, code);
  }

  /** Boolean variant, kept for compatibility; returns false. */
  protected boolean processInvalidUser(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidUserException iue)
          throws ServletException, IOException {
    // Returns false in every case; the filter chain argument is ignored.
    processInvalidUser(requestHolder, responseHolder, iue);
    return false;
  }

  /**
   * Flow control when ticket is invalid.
   * @throws ServletException
   * @throws IOException
   *
   * @return SEND_CONTINUE
   */
  protected AuthenticationStatus processFlowInvalidTicket(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidTicketException ite)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processInvalidTicket(requestHolder, responseHolder, fc, ite);
    return AuthenticationStatus.SEND_CONTINUE;
  }

  /**
   * Flow control when ticket is invalid: redirects.
   */
  protected void processInvalidTicket(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, InvalidTicketException ite) throws ServletException,
          IOException, SessionCreationRuntimeException {
    if (LOG.isDebugEnabled()) {
      LOG.debug(ite.toString(), ite);
    }
    // Gets the user a fresh ticket; unlike an expired login date, this does not force renew on its
    // own.
    doRedirect(requestHolder, responseHolder, ecasClientConfig.isForcingRenew(), isStrengthEnabled(), isGatewayEnabled());
  }

  /**
   * Flow control when the login date is invalid.
   * @throws ServletException
   * @throws IOException
   *
   * @return SEND_CONTINUE
   */
  protected AuthenticationStatus processFlowInvalidLoginDate(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidLoginDateException ilde)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processInvalidLoginDate(requestHolder, responseHolder, fc, ilde);
    return AuthenticationStatus.SEND_CONTINUE;
  }

  /**
   * Flow control when date is expired: redirects, forcing renew.
   */
  protected void processInvalidLoginDate(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, InvalidLoginDateException ilde) throws ServletException,
          IOException, SessionCreationRuntimeException {
    if (LOG.isDebugEnabled()) {
      LOG.debug(ilde.toString(), ilde);
    }
    // Always forces renew, so the user cannot be let in again on the old login.
    doRedirect(requestHolder, responseHolder, Boolean.TRUE, isStrengthEnabled(), isGatewayEnabled());
  }

  /** Boolean variant, kept for compatibility; returns false. */
  protected boolean processInvalidLoginDate(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidLoginDateException ilde)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processInvalidLoginDate(requestHolder, responseHolder, ilde);
    return false;
  }

  /** Boolean variant, kept for compatibility; returns false. */
  protected boolean processInvalidTicket(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidTicketException ite)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processInvalidTicket(requestHolder, responseHolder, ite);
    return false;
  }

  /**
   * Flow control when ticket validation failed.
   * @throws ServletException
   * @throws IOException
   *
   * @return FAILURE
   */
  protected AuthenticationStatus processFlowFailedTicketValidation(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, FailedTicketValidationException ftve)
          throws ServletException, IOException {
    processFailedTicketValidation(requestHolder, responseHolder, fc, ftve);
    return AuthenticationStatus.FAILURE;
  }

  /**
   * Flow control when ticket really cannot be validated: exception is thrown.
   */
  protected void processFailedTicketValidation(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FailedTicketValidationException ftve)
          throws ServletException, IOException {
    if (LOG.isFatalEnabled()) {
      LOG.fatal(ftve.toString(), ftve);
    }
    // The failure reaches the container as a ServletException; no redirect is attempted.
    throw new ServletException(ftve.getMessage(), ftve);
  }

  /** Boolean variant, kept for compatibility; returns false. */
  protected boolean processFailedTicketValidation(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, FailedTicketValidationException ftve)
          throws ServletException, IOException {
    processFailedTicketValidation(requestHolder, responseHolder, ftve);
    return false;
  }

  /**
   * Flow control when the strength is invalid.
   * @throws ServletException
   * @throws IOException
   * @return SEND_CONTINUE
   */
  protected AuthenticationStatus processFlowInvalidStrength(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidStrengthException ise)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processInvalidStrength(requestHolder, responseHolder, fc, ise);
    return AuthenticationStatus.SEND_CONTINUE;
  }

  /**
   * Flow control when invalid strength: redirects.
   */
  protected void processInvalidStrength(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, InvalidStrengthException ise) throws ServletException,
          IOException, SessionCreationRuntimeException {
    if (LOG.isDebugEnabled()) {
      LOG.debug(ise.toString(), ise);
    }
    // Forces both renew and the strength request, whatever isStrengthEnabled() returns.
    doRedirect(requestHolder, responseHolder, Boolean.TRUE, true, isGatewayEnabled());
  }

  /** Boolean variant, kept for compatibility; returns false. */
  protected boolean processInvalidStrength(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidStrengthException ise)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processInvalidStrength(requestHolder, responseHolder, ise);
    return false;
  }

  /**
   * Flow control when the proxy is invalid.
   * @throws ServletException
   * @throws IOException
   * @return SEND_CONTINUE
   */
  protected AuthenticationStatus processFlowInvalidProxy(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidProxyException ipe)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processInvalidProxy(requestHolder, responseHolder, fc, ipe);
    return AuthenticationStatus.SEND_CONTINUE;
  }

  /**
   * Flow control when invalid proxy: redirects.
   */
  protected void processInvalidProxy(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, InvalidProxyException ipe) throws ServletException,
          IOException, SessionCreationRuntimeException {
    if (LOG.isDebugEnabled()) {
      LOG.debug(ipe.toString(), ipe);
    }
    // Forces renew, so the user is asked to log in again.
    doRedirect(requestHolder, responseHolder, Boolean.TRUE, isStrengthEnabled(), isGatewayEnabled());
  }

  /** Boolean variant, kept for compatibility; returns false. */
  protected boolean processInvalidProxy(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, InvalidProxyException ipe)
          throws ServletException, IOException, SessionCreationRuntimeException {
    processInvalidProxy(requestHolder, responseHolder, ipe);
    return false;
  }

  /**
   * Flow control for an unexpected login exception.
   *
   * @throws ServletException
   * @throws IOException
   * @return FAILURE
   */
  protected AuthenticationStatus processFlowUnexpectedLoginException(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, UnexpectedLoginException ule)
          throws ServletException, IOException {
    processUnexpectedLoginException(requestHolder, responseHolder, fc, ule);
    return AuthenticationStatus.FAILURE;
  }

  /**
   * For this implementation: throw servlet exception.
   * @throws ServletException
   */
  protected void processUnexpectedLoginException(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, UnexpectedLoginException ule) throws ServletException,
          IOException {
    // The whole LoginException text becomes the ServletException message, and the exception is
    // kept as the cause.
    throw new ServletException(ule.toString(), ule);
  }

  /** Boolean variant, kept for compatibility; returns false. */
  protected boolean processUnexpectedLoginException(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, UnexpectedLoginException ule)
          throws ServletException, IOException {
    processUnexpectedLoginException(requestHolder, responseHolder, ule);
    return false;
  }

  /**
   * Flow control for a login exception.
   *
   * This may throw ServletException.
   *
   * @throws ServletException
   * @throws IOException
   * @return FAILURE
   */
  protected AuthenticationStatus processFlowLoginException(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, LoginException le)
          throws ServletException, IOException {
    processLoginException(requestHolder, responseHolder, fc, le);
    return AuthenticationStatus.FAILURE;
  }

  /**
   * For this implementation: throw servlet exception.
   * @throws ServletException
   */
  protected void processLoginException(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, LoginException le) throws ServletException, IOException {
    throw new ServletException(le.toString(), le);
  }

  /**
   * Boolean variant, kept for compatibility; returns false.
   * @throws ServletException
   */
  protected boolean processLoginException(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, LoginException le) throws ServletException,
          IOException {
    processLoginException(requestHolder, responseHolder, le);
    return false;
  }

  /**
   * This implementation throws a servlet exception.
   *
   * @throws ServletException
   * @throws IOException
   */
  protected AuthenticationStatus processFlowSessionCreationException(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, SessionCreationLoginException sce)
          throws ServletException, IOException {
    // Never returns normally; a subclass has to override this to turn the failure into a status.
    throw new ServletException(sce.toString(), sce);
  }

  /**
   * This implementation throws a servlet exception.
   *
   * @throws ServletException
   * @throws IOException
   */
  protected AuthenticationStatus processFlowSessionCreationException(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, FilterChain fc, SessionCreationRuntimeException sce)
          throws ServletException, IOException {
    throw new ServletException(sce.toString(), sce);
  }

  // internal intefaces

  private interface HandleEventCallback {

    /**
     * One callback per event type, so that fireEventLogic() can call the listener's matching
     * handle() overload.
     */
    public void handleEvent(AuthenticationEventListener listener,
            AuthenticationEvent authEvent);
  }

  // events catchers

  /** Notifies the listeners that the user was already authenticated. */
  protected void fireAlreadyAuthenticatedEvent(HttpServletRequestHolder requestHolder, String alreadyAuthUser) {
    fireEventLogic(new AlreadyAuthenticatedEvent(requestHolder, alreadyAuthUser), new HandleEventCallback() {

      public void handleEvent(AuthenticationEventListener listener,
              AuthenticationEvent authEvent) {
        listener.handle(
                (AlreadyAuthenticatedEvent) authEvent);
      }
    });
  }

  /** Notifies the listeners that no ticket was found. */
  protected void fireTicketNotFoundEvent(HttpServletRequestHolder requestHolder) {
    fireEventLogic(new TicketNotFoundEvent(requestHolder), new HandleEventCallback() {

      public void handleEvent(AuthenticationEventListener listener,
              AuthenticationEvent authEvent) {
        listener.handle(
                (TicketNotFoundEvent) authEvent);
      }
    });
  }

  /** Notifies the listeners that the user is invalid. */
  protected void fireInvalidUserEvent(HttpServletRequestHolder requestHolder, final InvalidUserException iue) {
    fireEventLogic(new InvalidUserEvent(requestHolder, iue), new HandleEventCallback() {

      public void handleEvent(AuthenticationEventListener listener,
              AuthenticationEvent authEvent) {
        listener.handle(
                (InvalidUserEvent) authEvent);
      }
    });
  }

  /** Notifies the listeners that the ticket is invalid. */
  protected void fireInvalidTicketEvent(HttpServletRequestHolder requestHolder, final InvalidTicketException ite) {
    fireEventLogic(new InvalidTicketEvent(requestHolder, ite),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle(
                        (InvalidTicketEvent) authEvent);
              }
            });
  }

  /** Notifies the listeners that the ticket validation failed. */
  protected void fireFailedTicketValidationEvent(HttpServletRequestHolder requestHolder,
          final FailedTicketValidationException ftve) {
    fireEventLogic(new FailedTicketValidationEvent(requestHolder, ftve),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle(
                        (FailedTicketValidationEvent) authEvent);
              }
            });
  }

  /** Notifies the listeners that the strength is invalid. */
  protected void fireInvalidStrengthEvent(HttpServletRequestHolder requestHolder, final InvalidStrengthException ise) {
    fireEventLogic(new InvalidStrengthEvent(requestHolder, ise),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle(
                        (InvalidStrengthEvent) authEvent);
              }
            });
  }

  /** Notifies the listeners that the proxy is invalid. */
  protected void fireInvalidProxyEvent(HttpServletRequestHolder requestHolder, final InvalidProxyException ipe) {
    fireEventLogic(new InvalidProxyEvent(requestHolder, ipe),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle(
                        (InvalidProxyEvent) authEvent);
              }
            });
  }

  /** Notifies the listeners that the login date is invalid. */
  protected void fireInvalidLoginDateEvent(HttpServletRequestHolder requestHolder, final InvalidLoginDateException ilde) {
    fireEventLogic(new InvalidLoginDateEvent(requestHolder, ilde),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle(
                        (InvalidLoginDateEvent) authEvent);
              }
            });
  }

  /** Notifies the listeners of a login exception. */
  protected void fireLoginExceptionEvent(HttpServletRequestHolder requestHolder, final Exception ex) {
    fireEventLogic(new LoginExceptionEvent(requestHolder, ex),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle(
                        (LoginExceptionEvent) authEvent);
              }
            });
  }

  /** Notifies the listeners that the user was authenticated. */
  protected void fireAuthenticatedEvent(HttpServletRequestHolder requestHolder, final Subject ecasSubject) {
    fireEventLogic(new AuthenticatedEvent(requestHolder, ecasSubject),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle((AuthenticatedEvent) authEvent);
              }
            });
  }

  /** Notifies the listeners of a session creation failure, as a login exception. */
  protected void fireSessionCreationExceptionEvent(HttpServletRequestHolder requestHolder, final SessionCreationLoginException sce) {
    // Listeners receive no event type of their own for session creation failures; both variants
    // arrive as LoginExceptionEvent.
    fireEventLogic(new LoginExceptionEvent(requestHolder, sce),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle(
                        (LoginExceptionEvent) authEvent);
              }
            });
  }

  /** Notifies the listeners of a session creation failure, as a login exception. */
  protected void fireSessionCreationExceptionEvent(HttpServletRequestHolder requestHolder, final SessionCreationRuntimeException sce) {
    fireEventLogic(new LoginExceptionEvent(requestHolder, sce),
            new HandleEventCallback() {

              public void handleEvent(AuthenticationEventListener listener,
                      AuthenticationEvent authEvent) {
                listener.handle(
                        (LoginExceptionEvent) authEvent);
              }
            });
  }

  /**
   * Dispatches the event to every listener; listener failures are only logged.
   */
  private void fireEventLogic(AuthenticationEvent event, HandleEventCallback callback) {
    Iterator iterator;
    // Listener failures, Errors included, are caught and logged only at debug level, so a broken
    // listener never changes the authentication outcome.
    if (!authenticationEventListeners.isEmpty()) {
      synchronized (authenticationEventListeners) {
        iterator = new HashSet(authenticationEventListeners).iterator();
      }
      while (iterator.hasNext()) {
        AuthenticationEventListener authenticationEventListener =
                (AuthenticationEventListener) iterator.next();
        try {
          callback.handleEvent(authenticationEventListener, event);
        } catch (Throwable th) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Event dispatching failed for " + event + ": " + th, th);
          }
        }
      }
    }
  }

  /**
   * Puts a configuration into the context as an attribute, using the key
   * <code>ContextConstant.ECAS_CONFIGURATION.toString()</code>
   */
  protected void putConfigInContext(final ServletContext context) throws ConfigurationException {
    // Never overwrites: if another client already published a configuration in this context, that
    // one stays.
    if (null == context.getAttribute(ContextConstant.ECAS_CONFIGURATION.toString())) {
      context.setAttribute(ContextConstant.ECAS_CONFIGURATION.toString(), getConfiguration());
    }
  }

  /**
   * Retrieves a configuration from the context, using the key
   * <code>ContextConstant.ECAS_CONFIGURATION.toString()</code>
   */
  public static EcasConfigurationIntf getConfigFromContext(final ServletContext context) {
    // Returns null when no configured client has published into this context.
    return (EcasConfigurationIntf) context.getAttribute(ContextConstant.ECAS_CONFIGURATION.toString());
  }

  /**
   * Redirects the user to the ECAS login page.
   */
  protected void doRedirect(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, Boolean forceRenew, boolean enableStrength) throws IOException, ServletException,
          SessionCreationRuntimeException {
    doRedirect(requestHolder, responseHolder, forceRenew, enableStrength, isGatewayEnabled());
  }

  /**
   * Redirects the user to the ECAS login page, using the login parameters
   * stored in the session.
   */
  protected void doRedirect(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, Boolean forceRenew,
          boolean enableStrength, final boolean gateway)
          throws IOException, ServletException, SessionCreationRuntimeException {
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    final HttpServletResponse response = responseHolder.getHttpServletResponse();

    // Creates a session if needed, because the login parameters below are read from it.
    final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);

    String service;
    if (getServiceResolver() instanceof InteractiveServiceResolver) {
      // interactive service resolution takes precedence over stateful/stateless ones
      final InteractiveServiceResolver interactiveServiceResolver =
              (InteractiveServiceResolver) getServiceResolver();
      service = interactiveServiceResolver.getServiceForLogin(request, response);
      // The interactive resolver took over the response. Under gateway mode the peek marker is
      // cleared before returning, and no redirect is sent.
      if (response.isCommitted()) {
        if (gateway) {
          session.removeAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString());
        }

        return;
      }

    } else {
      // by now StatefulServiceResolver is treated like a direct service resolution
      service = getService(requestHolder);
    }

    if (null != service) {
      // Lets the container add its session id to the service URL when it uses URL rewriting.
      service = response.encodeRedirectURL(service);
    }

    Locale locale = null;
    final Object localeObj = session.getAttribute(SessionConstant.LOCALE.toString());
    // Attributes of the wrong type are ignored and passed on as null.
    if (localeObj instanceof Locale) {
      locale = (Locale) localeObj;
    }

    TimeZone timeZone = null;
    final Object timeZoneObj = session.getAttribute(SessionConstant.TIME_ZONE.toString());
    if (timeZoneObj instanceof TimeZone) {
      timeZone = (TimeZone) timeZoneObj;
    }

    Domain domain = null;
    final Object domainObj = session.getAttribute(SessionConstant.DOMAIN.toString());
    if (domainObj instanceof Domain) {
      domain = (Domain) domainObj;
    }

    // The session attribute must be a String or absent; any other type makes this cast throw.
    String displayedDescription = (String) session.getAttribute(SessionConstant.DISPLAYED_DESCRIPTION.toString());

    final LoginParameters loginParameters =
            new LoginParameters.Builder().service(service)
            .renew(null != forceRenew && forceRenew.booleanValue())
            .enableStrength(enableStrength).gateway(gateway)
            .locale(locale).timeZone(timeZone).domain(domain)
            .displayedDescription(displayedDescription).build();

    doRedirect(requestHolder, responseHolder, loginParameters);
  }

  /**
   * Redirects the user to the ECAS login page with the given login parameters.
   */
  protected void doRedirect(HttpServletRequestHolder requestHolder,
          HttpServletResponseHolder responseHolder, LoginParameters loginParameters)
          throws IOException, ServletException, SessionCreationRuntimeException {
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    final HttpServletResponse response = responseHolder.getHttpServletResponse();
    getHttpRedirector().sendRedirect(request, response, loginParameters);
  }

  /**
   * Returns the ticket id found in the request, either directly, or from the
   * target URL for Form authentication.
   * The configured ticket resolver, when there is one, is asked first.
   *
   * When the ticket is taken from the target URL for Form authentication,
   * that URL is stored again without the ticket, see
   * <code>removeTicket(String)</code>.
   *
   * @return The ticket or <code>null</code> if not found in current context.
   * @throws ServletException
   * @see Client#removeTicket(java.lang.String)
   */
  protected String findTicket(HttpServletRequestHolder requestHolder) throws ServletException {
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    // The configured ticket resolver (the "ticketResolver" setting, else DefaultTicketResolver) finds it.
    if (null != ecasClientConfig.getTicketResolver()) {
      return ecasClientConfig.getTicketResolver().getTicket(request);
    }
    // The last value wins when the parameter appears more than once.
    String ticket = EcasUtil.getLastParameter(request, RequestConstant.TICKET.toString());

    // The target URL of form authentication is searched only when the request itself has no ticket
    // parameter.
    if (null == ticket && null != ecasAuthentication) { // look if there is a target URL for form authentication
      String requestedURL = ecasAuthentication.getAbsoluteTargetURLForFormAuthentication(request);

      if (null != requestedURL) {
        final int qm = requestedURL.indexOf('?');
        // There must be room after the '?' for at least "<name>=": with '?' at 10 and a
        // 6-character name, the URL needs more than 17 characters.
        if (qm != -1 && requestedURL.length() > qm + RequestConstant.TICKET.toString().length() + 1) {
          // '?' + name matches only when the ticket is the first query parameter; otherwise '&' +
          // name is tried.
          int ticketIndex = requestedURL.indexOf('?' + RequestConstant.TICKET.toString() + '=', qm);
          if (ticketIndex == -1) {
            ticketIndex = requestedURL.indexOf('&' + RequestConstant.TICKET.toString() + '=', qm);
          }

          if (ticketIndex != -1) {
            // Skips the separator, the name and '='. With a 6-character name found at index 20,
            // the value starts at 28.
            ticketIndex += RequestConstant.TICKET.toString().length() + 2;

            // The value runs up to the next '&' or to the end of the URL. It is not URL-decoded.
            int ticketEnd = requestedURL.indexOf('&', ticketIndex);
            if (ticketEnd == -1) {
              ticketEnd = requestedURL.length();
            }

            ticket = requestedURL.substring(ticketIndex, ticketEnd);

            final String requestedURLWithoutTicket = removeTicket(requestedURL);
            // The target URL is stored again without the ticket, so the form login does not return
            // to it still carrying one.
            ecasAuthentication.setAbsoluteTargetURLForFormAuthentication(request, requestedURLWithoutTicket);
          }

        }

        if (LOG.isDebugEnabled() && null != ticket) {
          LOG.debug("found in targetURLForFormAuth, ticket : \"" + ticket + "\"");
        }
      }

    } else if (LOG.isDebugEnabled()) {
      LOG.debug("found in HttpServletRequest, ticket : \"" + ticket + "\"");
    }

    return ticket;
  }

  /**
   * Removes the ticket (and the question-mark, if present), and return the
   * resulting URL without changing anything in the input (returns a new String).
   *
   * @param targetURL The target URL.
   * @return A target URL with out the ticket, but with the rest of the query
   * string preserved.
   * @see #findTicket(HttpServletRequestHolder)
   */
  protected String removeTicket(String targetURL) {
    final int queryStart = targetURL.indexOf('?');

    // No query string, or an empty one after a trailing '?': the URL is returned as it is.
    if (queryStart == -1 || queryStart == targetURL.length() - 1) {
      // with queryStart = targetURL.length() - 1 it means the url ends with a '?'!
      return targetURL;
    }

    String queryString = targetURL.substring(queryStart + 1);
    final StringBuffer sbuff = new StringBuffer(targetURL.length());
    sbuff.append(targetURL.substring(0, queryStart)); //no question mark yet
    queryString = EcasUtil.removeUnwantedQueryStringParameters(queryString);
    // When EcasUtil leaves no parameters, no '?' is appended, so "/app/page?<ticket only>" becomes
    // "/app/page".
    if (null != queryString) {
      sbuff.append("?").append(queryString);
    }

    return sbuff.toString();
  }

  /**
   * Gets the service ID for the request.
   *
   * @param requestHolder
   * @return The service ID for the request.
   * @throws ServletException
   * @see eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver
   */
  protected String getService(HttpServletRequestHolder requestHolder) throws ServletException {
    final ServiceResolver currentServiceResolver = getServiceResolver();
    // Stateful resolvers need only the request; other resolvers also receive the configuration and
    // the authentication.
    if (currentServiceResolver instanceof StatefulServiceResolver) {
      return ((StatefulServiceResolver) currentServiceResolver).getService(requestHolder.getHttpServletRequest());
    }
    // if we don't have a stateful implementation then we pass the stateless parameters
    return currentServiceResolver.getService(requestHolder.getHttpServletRequest(),
            ecasClientConfig, ecasAuthentication);
  }

  /**
   * Retrieves a proxy ticket for the target service, using the proxy ticket
   * helper stored in the servlet context.
   *
   * @param request The HTTP servlet request for which to obtain the PT.
   * @param targetService The target service ID.
   * @return The proxy ticket.
   * @throws IOException
   * @throws LocalPgtExpiredException
   * @throws EcasPgtExpiredException
   * @throws IllegalStateException if no proxy ticket helper is initialized
   */
  public static String getProxyTicket(HttpServletRequest request, String targetService)
          throws IOException, LocalPgtExpiredException, EcasPgtExpiredException {
    final ProxyTicketHelperIntf proxyTicketHelper =
            (ProxyTicketHelperIntf) ServletContextStrategy.getInstance()
            .getServletContext(request)
            .getAttribute(ContextConstant.ECAS_PT_HELPER.toString());

    // The helper is looked up in the request's servlet context on every call. Without one,
    // IllegalStateException is thrown rather than a null ticket returned.
    if (null != proxyTicketHelper) {
      return proxyTicketHelper.getProxyTicket(request, targetService);
    } else {
      throw new IllegalStateException("ProxyTicketHelper not initialized");
    }
  }

  /**
   * @return the loginUrl
   */
  public String getLoginUrl() {
    // Throws NullPointerException if the client was never configured.
    return ecasClientConfig.getLoginUrl();
  }

  /**
   * @return the forcingRenew
   */
  public Boolean isForcingRenew() {
    return ecasClientConfig.isForcingRenew();
  }

  public String getApplicationServer() {
    return ecasClientConfig.getApplicationServer();
  }

  /**
   * Adds an authentication event listener.
   * @param listener
   * @return true if the listener was not yet registered
   */
  public boolean addAuthenticationEventListener(
          AuthenticationEventListener listener) {
    // Synchronized on the set, which fireEventLogic() copies under the same lock before iterating.
    synchronized (authenticationEventListeners) {
      return authenticationEventListeners.add(listener);
    }
  }

  /**
   * Removes an authentication event listener.
   * @param listener
   * @return true if the listener was registered
   */
  public boolean removeAuthenticationEventListener(
          AuthenticationEventListener listener) {
    // A listener that was never registered leaves the set unchanged and gives false.
    synchronized (authenticationEventListeners) {
      return authenticationEventListeners.remove(listener);
    }
  }

  /**
   * @return an unmodifiable view of the authentication event listeners
   */
  public Set getAuthenticationEventListeners() {
    return authEventListenersView;
  }

  protected ServletContext getServletContext() {
    return servletContextRef == null ? null
            : (ServletContext) servletContextRef.get();
  }

  protected void setServletContext(final ServletContext servletContext) {
    this.servletContextRef = new WeakReference(servletContext);
  }

  /**
   * @return a new reference to the servlet context, or null if there is none.
   */
  protected ServletContextReference getServletContextReference() {
    final ServletContext servletContext = getServletContext();
    return null == servletContext ? null : new ServletContextReference(servletContext);
  }

  protected void setEcasServletAuthentication(final EcasServletAuthentication ecasServletAuthentication) {
    this.ecasAuthentication = ecasServletAuthentication;
  }

  /**
   * Installs the configuration of this client, registers its authentication event listeners and
   * marks this client as configured.
   * @param configuration the client configuration.
   */
  protected void setEcasConfiguration(final EcasConfigurationIntf configuration) {
    this.ecasClientConfig = configuration;
    // Duplicate listeners in the configured list collapse into one. A null list gives an empty
    // set.
    List authEventListeners = ecasClientConfig.getAuthEventListeners();
    if (null != authEventListeners) {
      authenticationEventListeners = new HashSet(authEventListeners);
    } else {
      authenticationEventListeners = new HashSet();
    }
    authEventListenersView = Collections.unmodifiableSet(authenticationEventListeners);
    configured = true;
  }

  @Override
  public String toString() {
    final String formatting = new StringBuffer(16).append(Line.EOL).append('\t').
            toString();
    return new StringBuffer(128).
            append(super.toString()).append('{').
            append(formatting).append("ecasClientConfig='")
            .append(ecasClientConfig).append("'").
            append(formatting).append("ecasValidationConfig=")
            .append(getEcasValidationConfig()).append("'").
            append(formatting).append("ecasAuthentication=")
            .append(ecasAuthentication).append("'").
            append('}').toString();
  }

  /**
   * Keeps the response out of any cache and stops browsers from sniffing its content type.
   */
  public static void setCacheAndSecureHeaders(final HttpServletResponse response) {
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Cache-Control", "no-cache,no-store,no-transform");
    response.setDateHeader("Expires", -1);
    response.setHeader("X-Content-Type-Options", "nosniff");
  }

  /**
   * Returns the original request URL, true to original, this is
   * the one from <code>JAVAX_SERVLET_FORWARD_REQUEST_URI / QUERY</code>,
   * when forward has happened, or from <code>HttpRequest</code> otherwise.
   */
  public static String getOriginalRequestURL(HttpServletRequest request) {
    // After a forward the container sets these attributes to the URI and query of the first
    // request, so the forward target is not reported.
    String requestURL = (String) request.getAttribute(JAVAX_SERVLET_FORWARD_REQUEST_URI);
    String queryString;
    if (null == requestURL) {
      requestURL = request.getRequestURI();
      queryString = request.getQueryString();
    } else {
      queryString = (String) request.getAttribute(JAVAX_SERVLET_FORWARD_QUERY_STRING);
    }

    // Example: "/app/page" with query "a=1" gives "/app/page?a=1". A null query adds no '?'.
    if (null != queryString) {
      requestURL = new StringBuffer(requestURL.length() + 1 + queryString.length())
              .append(requestURL).append('?').append(queryString).toString();
    }

    return requestURL;
  }

  /**
   * Returns the original context path, from original request, in case of forward.
   * Takes <code>JAVAX_SERVLET_FORWARD_CONTEXT_PATH</code> for original context
   * whenever a dispatcher forward has occured.
   */
  public static String getOriginalContextPath(HttpServletRequest request) {
    // Falls back to the current context path when no forward has happened.
    String contextPath = (String) request.getAttribute(JAVAX_SERVLET_FORWARD_CONTEXT_PATH);
    if (null == contextPath) {
      contextPath = request.getContextPath();
    }
    return contextPath;
  }

  /**
   * Returns the request URL, taking into consideration the possible inclusion.
   * This is the one from <code>JAVAX_SERVLET_INCLUDE_REQUEST_URI / QUERY</code>,
   * when include has happened, or from <code>HttpRequest</code> otherwise.
   * @param request possibly the result of multiple inclusions.
   * @return the included request URI with the query string.
   */
  public static String getIncludedRequestURL(HttpServletRequest request) {
    // During an include these attributes describe the included resource; otherwise the request's
    // own URI and query string are used.
    String requestURL = (String) request.getAttribute(JAVAX_SERVLET_INCLUDE_REQUEST_URI);
    String queryString;
    if (null == requestURL) {
      requestURL = request.getRequestURI();
      queryString = request.getQueryString();
    } else {
      queryString = (String) request.getAttribute(JAVAX_SERVLET_INCLUDE_QUERY_STRING);
    }

    if (null != queryString) {
      requestURL = new StringBuffer(requestURL.length() + 1 + queryString.length())
              .append(requestURL).append('?').append(queryString).toString();
    }

    return requestURL;
  }

  protected static class DirectResponseHolder implements HttpServletResponseHolder {
    private final HttpServletResponse response;

    protected DirectResponseHolder(HttpServletResponse response) {
      this.response = response;
    }

    public HttpServletResponse getHttpServletResponse() {
      return response;
    }
  }

  protected static class DirectRequestHolder implements HttpServletRequestHolder {
    private final HttpServletRequest request;

    public DirectRequestHolder(HttpServletRequest request) {
      this.request = request;
    }

    public HttpServletRequest getHttpServletRequest() {
      return request;
    }
  }

  /**
   * Accepts any object. A non-HTTP response fails only when the response is first read, with
   * IllegalStateException.
   */
  protected static class DefaultResponseHolder implements HttpServletResponseHolder {
    private final Object containerResponse;

    protected DefaultResponseHolder(Object containerResponse) {
      this.containerResponse = containerResponse;
    }

    public HttpServletResponse getHttpServletResponse() {
      if (!(containerResponse instanceof HttpServletResponse)) {
        throw new IllegalStateException("ECAS Client protects only HTTP resources");
      }
      return (HttpServletResponse) containerResponse;
    }
  }

  /**
   * Accepts any object. A non-HTTP request fails only when the request is first read, with
   * IllegalStateException.
   */
  protected static class DefaultRequestHolder implements HttpServletRequestHolder {
    private final Object containerRequest;

    protected DefaultRequestHolder(Object containerRequest) {
      this.containerRequest = containerRequest;
    }

    public HttpServletRequest getHttpServletRequest() {
      if (!(containerRequest instanceof HttpServletRequest)) {
        throw new IllegalStateException("ECAS Client protects only HTTP resources");
      }
      return (HttpServletRequest) containerRequest;
    }
  }
}
