/*
 * Listens to servlet context and HTTP session lifecycle events and hands them to a logout handler
 * kept as a servlet context attribute. On context start it resolves the context path or name and
 * picks a handler: an installed single sign-out handler first, then an installed single log-out
 * handler, or else it creates and stores one. It wraps that handler in an event forwarder and
 * registers the forwarder for session ID changes. Session events later pass through the forwarder.
 * The forwarder is set only by contextInitialized, so contextDestroyed expects initialization to
 * have run.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextDependent;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextProxy;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Servlet context and {@link HttpSessionListener} which forwards servlet context and session
 * lifecycle events to the installed single sign-out or single log-out handler.
 */
public final class SingleSignOutHttpSessionListener
    implements ServletContextListener, HttpSessionListener {

  /** The {code Logger} instance. */
  private static final Logger LOG = ClientFactory.getInstance()
      .getLogger(SingleSignOutHttpSessionListener.class);

  /**
   * Prefers the path from the context strategy and falls back to the context's display name only
   * when that path is null; the result is null if both are.
   */
  static String getContextPathOrName(ServletContext servletContext) {
    String contextPath = ServletContextStrategy.getInstance().getContextPath(servletContext);
    if (null == contextPath) {
      contextPath = servletContext.getServletContextName();
    }

    return contextPath;
  }

  /**
   * Reads the stored attribute without creating one, so it returns null until a handler has been
   * installed.
   */
  public static SingleLogOutHandler getSingleLogOutHandler(ServletContext servletContext) {
    return SingleLogOutHandlerFactory.getSingleLogOutHandler(servletContext);
  }

  public static SingleSignOutHandler getSingleSignOutHandler(ServletContext servletContext) {
    // A null context gives null here, while the log-out lookup passes its context to checkNotNull
    // instead.
    if (null == servletContext) {
      return null;
    }

    Object handler =
        servletContext.getAttribute(ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName());

    // A missing attribute yields null, but an attribute of any other type fails fast with the
    // offending class name, as the log-out lookup does.
    if (null != handler && !(handler instanceof SingleSignOutHandler)) {
      throw new IllegalStateException(
          ContextConstant.SINGLE_SIGN_OUT_HANDLER
              + " has been configured with an invalid class: "
              + handler.getClass().getName());
    }

    return (SingleSignOutHandler) handler;
  }

  /**
   * Leaves an already installed handler untouched; otherwise the factory creates one and stores it
   * in the context, so the return value is not needed.
   */
  public static void installSingleLogOutHandler(ServletContext servletContext) {
    retrieveOrCreateSingleLogOutHandler(servletContext);
  }

  private static Object retrieveOrCreateSingleLogOutHandler(ServletContext servletContext) {
    {
      // The block only limits the scope of handler; an installed handler of either kind wins over
      // creating a new one.
      Object handler = retrieveSingleLogOutHandler(servletContext);

      if (null != handler) {
        return handler;
      }
    }

    /* create new */
    return SingleLogOutHandlerFactory.createSingleLogOutHandler(servletContext);
  }

  /**
   * Checks for either an already installed single sign-out handler or a more general single log-out
   * one.
   */
  private static Object retrieveSingleLogOutHandler(ServletContext servletContext) {
    /* retrieve installed SingleSignOutHandler wrapper */
    SingleSignOutHandler singleSignOutHandler = getSingleSignOutHandler(servletContext);

    // A single sign-out handler takes precedence: when both attributes are set, the log-out
    // handler is not consulted.
    if (null != singleSignOutHandler) { // wrapper is installed
      return singleSignOutHandler;
    }

    /* retrieve from ServletContext, if already installed */
    return SingleLogOutHandlerFactory.getSingleLogOutHandler(servletContext);
  }

  /** It's assigned during servlet context initialization. */
  private String contextPathOrName;

  /** It's assigned during servlet context initialization. */
  private AbstractEventForwarder eventForwarder;

  /**
   * Forwards the shutdown before dropping references; once eventForwarder is null, later session
   * callbacks are ignored by their null checks.
   */
  public void contextDestroyed(ServletContextEvent event) {
    eventForwarder.contextDestroyed(event);

    // just for Garbage Collection
    contextPathOrName = null;
    eventForwarder = null;
  }

  public void contextInitialized(ServletContextEvent event) {
    final ServletContext servletContext = event.getServletContext();
    // Computed first because the forwarder is built with it and uses it in every debug message.
    contextPathOrName = getContextPathOrName(servletContext);

    Object handler = retrieveOrCreateSingleLogOutHandler(servletContext);

    /* Create the event forwarder and initialize it */
    eventForwarder = createEventForwarder(contextPathOrName, handler);
    // The forwarder's initialization wires the context into the handler and its parts before the
    // forwarder is registered to receive session ID changes.
    eventForwarder.contextInitialized(event);

    /* Register HttpSessionListener in order to receive HttpSessionEvent.sessionIdChanged() events. */
    registerSessionIdChangeListener(servletContext, eventForwarder);
  }

  /**
   * Allows SSO and SLO forwarding of events for already distributed handlers.
   */
  private AbstractEventForwarder createEventForwarder(
      String contextPathOrName, Object handler) {

    // Chooses by runtime type. A sign-out handler gets the simpler forwarder, and anything else is
    // cast to SingleLogOutHandler. A null handler therefore yields a log-out forwarder holding
    // null, which its null checks tolerate. A handler of another type throws ClassCastException.
    final AbstractEventForwarder eventForwarder;
    if (handler instanceof SingleSignOutHandler) {
      eventForwarder =
          new SingleSignOutEventForwarder(contextPathOrName, (SingleSignOutHandler) handler);
    } else {
      eventForwarder =
          new SingleLogOutEventForwarder(contextPathOrName, (SingleLogOutHandler) handler);
    }

    return eventForwarder;
  }

  /**
   * Package-level access to the current forwarder; null before contextInitialized and after
   * contextDestroyed.
   */
  AbstractEventForwarder getEventForwarder() {
    return eventForwarder;
  }

  /** Register HttpSessionListener in order to receive HttpSessionEvent.sessionIdChanged() events. */
  private void registerSessionIdChangeListener(
      ServletContext servletContext, AbstractEventForwarder eventForwarder) {
    // A fresh adder is obtained from the provider locator on each call; it attaches the forwarder,
    // which implements the ID-change callback, to the context.
    final HttpSessionIdListenerAdder listenerAdder =
        SessionCoexistingStrategyFactory.createDefaultHttpSessionIdListenerAdder();

    listenerAdder.addListener(servletContext, eventForwarder);
  }

  public void sessionCreated(HttpSessionEvent event) {
    // Session events arriving before context initialization or after its destruction are dropped
    // rather than failing.
    if (null != eventForwarder) {
      eventForwarder.sessionCreated(event);
    }
  }

  public void sessionDestroyed(HttpSessionEvent event) {
    if (null != eventForwarder) {
      eventForwarder.sessionDestroyed(event);
    }
  }

  /**
   * Base forwarder whose methods only log at debug level; subclasses call super first, so the log
   * line comes before the handler work. Only sessionIdChanged is public, as it implements the
   * placeholder interface used for ID-change registration.
   */
  static abstract class AbstractEventForwarder
      implements HttpSessionIdListenerPlaceHolder {

    private final String contextPathOrName;

    protected AbstractEventForwarder(String contextPathOrName) {
      this.contextPathOrName = contextPathOrName;
    }

    void contextDestroyed(ServletContextEvent event) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("ServletContext destroyed (" + contextPathOrName + ")");
      }
    }

    void contextInitialized(ServletContextEvent event) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("ServletContext initialized (" + contextPathOrName + ")");
      }
    }

    void sessionCreated(HttpSessionEvent event) {
      if (LOG.isDebugEnabled()) {
        // The message, including the session's toString, is built only when debug logging is
        // enabled.
        LOG.debug("Session created (" + contextPathOrName + "): " + event.getSession().toString());
      }
    }

    void sessionDestroyed(HttpSessionEvent event) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(
            "Session destroyed (" + contextPathOrName + "): " + event.getSession().toString());
      }
    }

    public void sessionIdChanged(HttpSessionEvent event, String oldSessionId) {
      if (LOG.isDebugEnabled()) {
        final StringBuffer sb =
            new StringBuffer()
                .append("Session ID changed(")
                .append(contextPathOrName)
                .append("), was \"")
                .append(oldSessionId)
                .append("\" for: ")
                .append(event.getSession().toString());

        LOG.debug(sb.toString());
      }
    }
  }

  /**
   * Forwards events to a SingleSignOutHandler, in order to handle session mapping.
   */
  static final class SingleSignOutEventForwarder extends AbstractEventForwarder {

    /**
     * May be null, and every override checks it. This forwarder overrides only session destruction
     * and ID change, so context and creation events are only logged.
     */
    private final SingleSignOutHandler singleSignOutHandler;

    SingleSignOutEventForwarder(
        String contextPathOrName, SingleSignOutHandler singleSignOutHandler) {
      super(contextPathOrName);
      this.singleSignOutHandler = singleSignOutHandler;
    }

    void sessionDestroyed(HttpSessionEvent event) {
      super.sessionDestroyed(event);

      if (null != singleSignOutHandler) {
        final HttpSession session = event.getSession();

        // Drops the entry for the destroyed session's ID so the storage does not keep entries for
        // sessions that are gone.
        singleSignOutHandler.getSessionMappingStorage().removeSessionBySessionId(session.getId());
      }
    }

    public void sessionIdChanged(HttpSessionEvent event, String oldSessionId) {
      super.sessionIdChanged(event, oldSessionId);

      if (null != singleSignOutHandler) {
        HttpSession session = event.getSession();

        // The session already carries its new ID when this callback runs; the old ID is available
        // only from the callback argument.
        singleSignOutHandler.getSessionMappingStorage().changeSessionId(oldSessionId, session);
      }
    }
  }

  /**
   * Forwards events to a SingleLogOutHandler, in order both to handle session mapping, and to
   * distribute other servlet context event handling.
   */
  static final class SingleLogOutEventForwarder extends AbstractEventForwarder {

    /**
     * May be null; each override checks it before using the handler or its protocol and session
     * handlers.
     */
    private final SingleLogOutHandler singleLogOutHandler;

    SingleLogOutEventForwarder(
        String contextPathOrName, SingleLogOutHandler singleLogOutHandler) {
      super(contextPathOrName);
      this.singleLogOutHandler = singleLogOutHandler;
    }

    /**
     * Shutdown calls reach the handler, then its protocol handler, then its session handler, the
     * same order as start-up, and only for parts that are ServletContextListener instances.
     */
    void contextDestroyed(ServletContextEvent event) {
      super.contextDestroyed(event);

      if (null != singleLogOutHandler) {
        if (singleLogOutHandler instanceof ServletContextListener) {
          ((ServletContextListener) singleLogOutHandler).contextDestroyed(event);
        }

        SingleLogOutProtocolHandler protocolHandler = singleLogOutHandler.getProtocolHandler();
        if (protocolHandler instanceof ServletContextListener) {
          ((ServletContextListener) protocolHandler).contextDestroyed(event);
        }

        SingleLogOutSessionHandler sessionHandler = singleLogOutHandler.getSessionHandler();
        if (sessionHandler instanceof ServletContextListener) {
          ((ServletContextListener) sessionHandler).contextDestroyed(event);
        }
      }
    }

    void contextInitialized(ServletContextEvent event) {
      super.contextInitialized(event);

      if (null != singleLogOutHandler) {
        ServletContext servletContext = event.getServletContext();

        // For the handler and each of its parts, ServletContextDependent wins over
        // ServletContextAware. A dependent object gets a ServletContextReference, while an aware
        // one gets a ServletContext proxy built from such a reference. An object implementing both
        // receives only the reference.
        if (singleLogOutHandler instanceof ServletContextDependent) {
          ServletContextReference servletContextReference =
              new ServletContextReference(servletContext);

          ((ServletContextDependent) singleLogOutHandler)
              .setServletContextReference(servletContextReference);
        } else if (singleLogOutHandler instanceof ServletContextAware) {
          ServletContextReference servletContextReference =
              new ServletContextReference(servletContext);
          ServletContext servletContextProxy =
              ServletContextProxy.newProxyInstance(servletContextReference);

          ((ServletContextAware) singleLogOutHandler).setServletContext(servletContextProxy);
        }

        // The handler's own contextInitialized runs before its protocol and session handlers are
        // fetched, so the parts wired below are whatever the handler returns after its start-up.
        if (singleLogOutHandler instanceof ServletContextListener) {
          ((ServletContextListener) singleLogOutHandler).contextInitialized(event);
        }

        SingleLogOutProtocolHandler protocolHandler = singleLogOutHandler.getProtocolHandler();
        if (protocolHandler instanceof ServletContextDependent) {
          ServletContextReference servletContextReference =
              new ServletContextReference(servletContext);

          ((ServletContextDependent) protocolHandler)
              .setServletContextReference(servletContextReference);
        } else if (protocolHandler instanceof ServletContextAware) {
          ServletContextReference servletContextReference =
              new ServletContextReference(servletContext);
          ServletContext servletContextProxy =
              ServletContextProxy.newProxyInstance(servletContextReference);

          ((ServletContextAware) protocolHandler).setServletContext(servletContextProxy);
        }

        SingleLogOutSessionHandler sessionHandler = singleLogOutHandler.getSessionHandler();
        if (sessionHandler instanceof ServletContextDependent) {
          ServletContextReference servletContextReference =
              new ServletContextReference(servletContext);

          ((ServletContextDependent) sessionHandler)
              .setServletContextReference(servletContextReference);
        } else if (sessionHandler instanceof ServletContextAware) {
          ServletContextReference servletContextReference =
              new ServletContextReference(servletContext);
          ServletContext servletContextProxy =
              ServletContextProxy.newProxyInstance(servletContextReference);

          ((ServletContextAware) sessionHandler).setServletContext(servletContextProxy);
        }

        // Both parts receive their context before either is initialized, protocol handler first,
        // so neither starts without its context set.
        if (protocolHandler instanceof ServletContextListener) {
          ((ServletContextListener) protocolHandler).contextInitialized(event);
        }

        if (sessionHandler instanceof ServletContextListener) {
          ((ServletContextListener) sessionHandler).contextInitialized(event);
        }
      }
    }

    void sessionCreated(HttpSessionEvent event) {
      super.sessionCreated(event);

      if (null != singleLogOutHandler) {
        // Creation goes to the protocol handler, then the session handler, and only where the part
        // implements HttpSessionListener.
        SingleLogOutProtocolHandler protocolHandler = singleLogOutHandler.getProtocolHandler();
        if (protocolHandler instanceof HttpSessionListener) {
          ((HttpSessionListener) protocolHandler).sessionCreated(event);
        }

        SingleLogOutSessionHandler sessionHandler = singleLogOutHandler.getSessionHandler();
        if (sessionHandler instanceof HttpSessionListener) {
          ((HttpSessionListener) sessionHandler).sessionCreated(event);
        }
      }
    }

    void sessionDestroyed(HttpSessionEvent event) {
      super.sessionDestroyed(event);

      if (null != singleLogOutHandler) {
        // NB: the destruction order is SessionHandler, then ProtocolHandler

        SingleLogOutSessionHandler sessionHandler = singleLogOutHandler.getSessionHandler();
        // The session handler is called directly, without a type check, so it must be non-null
        // here. It runs before the protocol handler, the reverse of the creation order.
        sessionHandler.sessionDestroyed(event);

        SingleLogOutProtocolHandler protocolHandler = singleLogOutHandler.getProtocolHandler();
        if (protocolHandler instanceof HttpSessionListener) {
          ((HttpSessionListener) protocolHandler).sessionDestroyed(event);
        }
      }
    }

    public void sessionIdChanged(HttpSessionEvent event, String oldSessionId) {
      super.sessionIdChanged(event, oldSessionId);

      if (null != singleLogOutHandler) {
        // Only the session handler is told about ID changes, and as on destruction it must be
        // non-null.
        singleLogOutHandler.getSessionHandler().sessionIdChanged(event, oldSessionId);
      }
    }
  }
}
