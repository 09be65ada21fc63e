/*
 * Web-application listener that receives servlet context and session lifecycle events and passes
 * them on to whichever logout handler the context holds. On context start it works out a label for
 * the application (context path, else context name), takes an existing SingleSignOutHandler from
 * the context attribute, else an existing SingleLogOutHandler, else creates one. It wraps that
 * handler in a matching event forwarder and registers the forwarder for session-ID-change
 * callbacks. Session events reach the forwarder only while it exists, that is, between
 * contextInitialized and contextDestroyed.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextDependent;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsVersionResolver;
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
 * Captures the events of {@link javax.servlet.ServletContext} and
 * {@link javax.servlet.http.HttpSession} creation and destruction and notifies the
 * {@link SingleSignOutHandler ECAS Single Sign-Out handler} or the {@link SingleLogOutHandler} instance.
 */
public final class SingleSignOutHttpSessionListener implements ServletContextListener, HttpSessionListener {
    /**
     * Shared by the nested forwarders, which log through this listener's logger.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(SingleSignOutHttpSessionListener.class);

    private String contextPathOrName;

    /**
     * Null before contextInitialized and after contextDestroyed; the session callbacks test for
     * this.
     */
    private AbstractEventForwarder eventForwarder;

    /**
     * Uses the strategy's context path and falls back to the servlet context name only when the
     * path is null, so the result can still be null if neither is available.
     */
    static String getContextPathOrName(ServletContext context) {
        String pathOrName = ServletContextStrategy.getInstance().getContextPath(context);

        if (null == pathOrName) {
            pathOrName = context.getServletContextName();
        }

        return pathOrName;
    }

    public static SingleLogOutHandler getSingleLogOutHandler(ServletContext context) {
        return SingleLogOutHandlerFactory.getSingleLogOutHandler(context);
    }

    /**
     * Returns null when the attribute is absent; any object of another type is rejected with
     * IllegalStateException instead of failing later in a cast.
     */
    public static SingleSignOutHandler getSingleSignOutHandler(ServletContext context) {
        Object object = context.getAttribute(ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName());

        if ((null != object) && !(object instanceof SingleSignOutHandler)) {
            throw new IllegalStateException(ContextConstant.SINGLE_SIGN_OUT_HANDLER + " has been configured with an invalid class: " + object.getClass().getName());
        }

        return (SingleSignOutHandler) object;
    }

    /**
     * The returned handler is discarded; the call runs only so that a handler exists when none was
     * registered yet.
     */
    public static void installSingleLogOutHandler(ServletContext context) {
        retrieveOrCreateSingleLogOutHandler(context);
    }

    private static Object retrieveOrCreateSingleLogOutHandler(ServletContext context) {
        Object handler = retrieveSingleLogOutHandler(context);

        // Creation happens only when neither handler type is already present, so repeated calls
        // reuse the first handler. Without a configured handler class, the default is the
        // SingleSignOutHandler the client reads, chosen by the strategy resolver.
        if (null == handler && null == context.getInitParameter(ContextConstant.SINGLE_LOG_OUT_HANDLER_CLASS.getName())) {
            handler = WebAppsVersionResolver.getInstance().getNewStrategyInstance(WebAppsStrategyName.SINGLE_SIGN_OUT_HANDLER, SingleSignOutHttpSessionListener.class.getClassLoader());
            context.setAttribute(ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName(), handler);
        }
        return (null != handler) ? handler : SingleLogOutHandlerFactory.createSingleLogOutHandler(context);
    }

    private static Object retrieveSingleLogOutHandler(final ServletContext context) {
        SingleSignOutHandler singleSignOutHandler = getSingleSignOutHandler(context);

        // A SingleSignOutHandler always takes precedence over a SingleLogOutHandler.
        return (null != singleSignOutHandler) ? singleSignOutHandler : SingleLogOutHandlerFactory.getSingleLogOutHandler(context);
    }

    public void contextDestroyed(ServletContextEvent event) {
        // The forwarder gets the event before the fields are cleared; afterwards sessionCreated
        // and sessionDestroyed become no-ops.
        eventForwarder.contextDestroyed(event);

        contextPathOrName = null;

        eventForwarder = null;
    }

    public void contextInitialized(ServletContextEvent event) {
        final ServletContext context = event.getServletContext();

        // Stored for the forwarder's log messages.
        this.contextPathOrName = getContextPathOrName(context);

        // retrieve or create the handler to which the events are forwarded
        Object logoutHandler = retrieveOrCreateSingleLogOutHandler(context);

        // The forwarder must be built and initialized before it is registered below, so that
        // session-ID changes never reach a forwarder whose handlers lack their servlet context.
        this.eventForwarder = createEventForwarder(contextPathOrName, logoutHandler);
        this.eventForwarder.contextInitialized(event);

        registerSessionIdChangeListener(context, eventForwarder);
    }

    private AbstractEventForwarder createEventForwarder(String pathOrName, Object logoutHandler) {
        AbstractEventForwarder forwarder;

        // Anything that is not a SingleSignOutHandler goes to the log-out branch; a null handler
        // fails both instanceof tests and yields a SingleLogOutEventForwarder holding null, which
        // its null checks then skip.
        if (logoutHandler instanceof SingleSignOutHandler) {
            forwarder = new SingleSignOutEventForwarder(pathOrName, (SingleSignOutHandler) logoutHandler);
        } else {
            forwarder = new SingleLogOutEventForwarder(pathOrName, (SingleLogOutHandler) logoutHandler);
        }

        return forwarder;
    }

    /**
     * Package-private accessor; returns null outside the context's lifetime.
     */
    AbstractEventForwarder getEventForwarder() {
        return eventForwarder;
    }

    private void registerSessionIdChangeListener(ServletContext context, AbstractEventForwarder forwarder) {
        // The forwarder is added as an HttpSessionIdListenerPlaceHolder, which is how
        // sessionIdChanged gets called.
        final HttpSessionIdListenerAdder strategy = SessionCoexistingStrategyFactory.createDefaultHttpSessionIdListenerAdder();

        strategy.addListener(context, forwarder);
    }

    public void sessionCreated(HttpSessionEvent event) {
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
     * Logs the servlet context and session events; subclasses also forward them to the configured handler.
     */
    abstract static class AbstractEventForwarder implements HttpSessionIdListenerPlaceHolder {
        /**
         * Label included in every debug message so events from different applications can be told
         * apart.
         */
        private final String contextPathOrName;

        protected AbstractEventForwarder(String contextPathOrName) {
            this.contextPathOrName = contextPathOrName;
        }

        void contextDestroyed(final ServletContextEvent event) {
            // The message is built only when debug logging is on, so disabled logging costs no
            // string work; the same pattern holds for every event below.
            if (LOG.isDebugEnabled()) {
                final StringBuffer s = new StringBuffer();
                s.append("ServletContext destroyed (").append(contextPathOrName).append(")");

                LOG.debug(s.toString());
            }
        }

        void contextInitialized(final ServletContextEvent event) {
            if (LOG.isDebugEnabled()) {
                final StringBuffer s = new StringBuffer();
                s.append("ServletContext initialized (").append(contextPathOrName).append(")");

                LOG.debug(s.toString());
            }
        }

        void sessionCreated(HttpSessionEvent event) {
            if (LOG.isDebugEnabled()) {
                final StringBuffer s = new StringBuffer();
                s.append("Session created (").append(contextPathOrName).append("): ").append(event.getSession().toString());

                LOG.debug(s.toString());
            }
        }

        void sessionDestroyed(HttpSessionEvent event) {
            if (LOG.isDebugEnabled()) {
                final StringBuffer s = new StringBuffer();
                s.append("Session destroyed (").append(contextPathOrName).append("): ").append(event.getSession().toString());

                LOG.debug(s.toString());
            }
        }

        /**
         * Public because it implements the placeholder interface; the old ID comes from the
         * caller, the new one is visible through the event's session.
         */
        public void sessionIdChanged(final HttpSessionEvent event, final String oldSessionId) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Session ID changed(" + contextPathOrName + "), was \"" + oldSessionId + "\" for: " + event.getSession().toString());
            }
        }
    }

    /**
     * Keeps the SingleSignOutHandler's session mapping storage in step with the container: only
     * session destruction and session-ID changes touch the storage, creation and context events
     * are only logged.
     */
    static final class SingleSignOutEventForwarder extends AbstractEventForwarder {
        private final SingleSignOutHandler singleSignOutHandler;

        SingleSignOutEventForwarder(final String contextPathOrName, final SingleSignOutHandler singleSignOutHandler) {
            super(contextPathOrName);

            this.singleSignOutHandler = singleSignOutHandler;
        }

        void sessionDestroyed(HttpSessionEvent event) {
            super.sessionDestroyed(event);

            if (null != singleSignOutHandler) {
                final HttpSession session = event.getSession();

                // Drops the storage entry for the dying session, so the storage keeps no reference
                // to an invalidated session.
                singleSignOutHandler.getSessionMappingStorage().removeSessionBySessionId(session.getId());
            }
        }

        public void sessionIdChanged(HttpSessionEvent event, String oldSessionId) {
            super.sessionIdChanged(event, oldSessionId);

            if (null != singleSignOutHandler) {
                final HttpSession session = event.getSession();

                // Re-keys the stored entry from the old ID to the session's current ID; without it
                // a later lookup by the new ID would find nothing.
                singleSignOutHandler.getSessionMappingStorage().changeSessionId(oldSessionId, session);
            }
        }
    }

    /**
     * Passes events to a SingleLogOutHandler and to its protocol and session handlers, each only
     * when it implements the listener or context interface concerned.
     */
    static final class SingleLogOutEventForwarder extends AbstractEventForwarder {
        private final SingleLogOutHandler singleLogOutHandler;

        SingleLogOutEventForwarder(final String contextPathOrName, final SingleLogOutHandler singleLogOutHandler) {
            super(contextPathOrName);

            this.singleLogOutHandler = singleLogOutHandler;
        }

        void contextDestroyed(ServletContextEvent event) {
            super.contextDestroyed(event);

            // Destruction goes handler, then protocol handler, then session handler, the same
            // order in which their contextInitialized calls are made.
            if (null != this.singleLogOutHandler) {
                if (singleLogOutHandler instanceof ServletContextListener) {
                    ((ServletContextListener) singleLogOutHandler).contextDestroyed(event);
                }

                final SingleLogOutProtocolHandler protocolHandler = singleLogOutHandler.getProtocolHandler();

                if (protocolHandler instanceof ServletContextListener) {
                    ((ServletContextListener) protocolHandler).contextDestroyed(event);
                }

                final SingleLogOutSessionHandler sessionHandler = singleLogOutHandler.getSessionHandler();

                if (sessionHandler instanceof ServletContextListener) {
                    ((ServletContextListener) sessionHandler).contextDestroyed(event);
                }
            }
        }

        void contextInitialized(ServletContextEvent event) {
            super.contextInitialized(event);

            if (null != this.singleLogOutHandler) {
                final ServletContext servletContext = event.getServletContext();

                // A handler that is ServletContextDependent gets a ServletContextReference; only
                // otherwise does a ServletContextAware one get a proxy built over such a
                // reference, so a class implementing both receives just the reference.
                if (singleLogOutHandler instanceof ServletContextDependent) {
                    final ServletContextReference servletContextReference = new ServletContextReference(servletContext);

                    ((ServletContextDependent) singleLogOutHandler).setServletContextReference(servletContextReference);
                } else if (singleLogOutHandler instanceof ServletContextAware) {
                    final ServletContextReference servletContextReference = new ServletContextReference(servletContext);
                    final ServletContext servletContextProxy = ServletContextProxy.newProxyInstance(servletContextReference);

                    ((ServletContextAware) singleLogOutHandler).setServletContext(servletContextProxy);
                }

                // The main handler's contextInitialized runs after its own context injection but
                // before the protocol and session handlers are fetched and set up.
                if (singleLogOutHandler instanceof ServletContextListener) {
                    ((ServletContextListener) singleLogOutHandler).contextInitialized(event);
                }

                final SingleLogOutProtocolHandler protocolHandler = singleLogOutHandler.getProtocolHandler();

                if (protocolHandler instanceof ServletContextDependent) {
                    final ServletContextReference servletContextReference = new ServletContextReference(servletContext);

                    ((ServletContextDependent) protocolHandler).setServletContextReference(servletContextReference);
                } else if (protocolHandler instanceof ServletContextAware) {
                    final ServletContextReference servletContextReference = new ServletContextReference(servletContext);
                    final ServletContext servletContextProxy = ServletContextProxy.newProxyInstance(servletContextReference);

                    ((ServletContextAware) protocolHandler).setServletContext(servletContextProxy);
                }

                final SingleLogOutSessionHandler sessionHandler = singleLogOutHandler.getSessionHandler();

                if (sessionHandler instanceof ServletContextDependent) {
                    final ServletContextReference servletContextReference = new ServletContextReference(servletContext);

                    ((ServletContextDependent) sessionHandler).setServletContextReference(servletContextReference);
                } else if (sessionHandler instanceof ServletContextAware) {
                    final ServletContextReference servletContextReference = new ServletContextReference(servletContext);
                    final ServletContext servletContextProxy = ServletContextProxy.newProxyInstance(servletContextReference);

                    ((ServletContextAware) sessionHandler).setServletContext(servletContextProxy);
                }

                // These listener calls come only after both the protocol and the session handler
                // have received their servlet context.
                if (protocolHandler instanceof ServletContextListener) {
                    ((ServletContextListener) protocolHandler).contextInitialized(event);
                }

                if (sessionHandler instanceof ServletContextListener) {
                    ((ServletContextListener) sessionHandler).contextInitialized(event);
                }
            }
        }

        /**
         * The main handler itself is not notified of session creation; only its protocol and
         * session handlers are, and only when they are HttpSessionListeners.
         */
        void sessionCreated(HttpSessionEvent event) {
            super.sessionCreated(event);

            if (null != this.singleLogOutHandler) {
                final SingleLogOutProtocolHandler logOutProtocolHandler = singleLogOutHandler.getProtocolHandler();

                if (logOutProtocolHandler instanceof HttpSessionListener) {
                    ((HttpSessionListener) logOutProtocolHandler).sessionCreated(event);
                }

                final SingleLogOutSessionHandler logOutSessionHandler = singleLogOutHandler.getSessionHandler();

                if (logOutSessionHandler instanceof HttpSessionListener) {
                    ((HttpSessionListener) logOutSessionHandler).sessionCreated(event);
                }
            }
        }

        void sessionDestroyed(HttpSessionEvent event) {
            super.sessionDestroyed(event);

            if (null != this.singleLogOutHandler) {
                final SingleLogOutSessionHandler logOutSessionHandler = singleLogOutHandler.getSessionHandler();

                // Unlike the other collaborators, the session handler is called without a type
                // check and before the protocol handler, so getSessionHandler must return a
                // non-null handler here.
                logOutSessionHandler.sessionDestroyed(event);

                final SingleLogOutProtocolHandler logOutProtocolHandler = singleLogOutHandler.getProtocolHandler();

                if (logOutProtocolHandler instanceof HttpSessionListener) {
                    ((HttpSessionListener) logOutProtocolHandler).sessionDestroyed(event);
                }
            }
        }

        public void sessionIdChanged(HttpSessionEvent event, String oldSessionId) {
            super.sessionIdChanged(event, oldSessionId);

            if (null != singleLogOutHandler) {
                // Also calls the session handler directly, so it needs a non-null session handler
                // too.
                singleLogOutHandler.getSessionHandler().sessionIdChanged(event, oldSessionId);
            }
        }
    }
}
