/*
 * Lets callers work through one type, SingleLogOutAdapter, whether the single-logout object they
 * were given is an abstract SingleLogOutProvider or a SingleSignOutHandler. getAdpater reads the
 * handler from a servlet context attribute and passes it to one of the two adapt factories. For
 * null input these return null, an existing adapter comes back unchanged, and anything else is
 * wrapped in AdaptNewSLO or AdaptOldSLO. Each wrapper forwards calls to the object it holds. When
 * that object's type has no matching method, the wrapper throws an IllegalStateException built by
 * its own helper, and the private constructor keeps these two nested classes as the only
 * subclasses.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.configuration.ServletContextRefAware;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Adapter ensuring backward compatibility between {@link SingleLogOutProvider} and the deprecated
 * {@link SingleSignOutHandler}.
 */
public abstract class SingleLogOutAdapter extends SingleLogOutProvider implements SingleSignOutHandler,
ServletContextRefAware {

   /**
    * Wraps a SingleLogOutProvider and forwards its methods directly. Methods that only
    * SingleSignOutHandler declares work only if the wrapped provider also implements that
    * interface; otherwise they throw the exception built by incompatibleApi.
    */
   private static final class AdaptNewSLO extends SingleLogOutAdapter {

      /**
       * Set once in the constructor and never replaced, so every call is forwarded to the same
       * provider.
       */
      private final SingleLogOutProvider newProvider;

      AdaptNewSLO(final SingleLogOutProvider newProvider) {

         this.newProvider = newProvider;
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutProvider#destroySession(HttpServletRequest)
       */
      @Override
      public String destroySession(final HttpServletRequest request) {

         return this.newProvider.destroySession(request);
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler#destroySessionByToken(java.lang.String)
       */
      @Override
      public boolean destroySessionByToken(final String token) {

         // A SingleLogOutProvider has no token-based destroy, so this works only when the wrapped
         // object also implements the handler interface.
         if (this.newProvider instanceof SingleSignOutHandler) {

            return ((SingleSignOutHandler) this.newProvider).destroySessionByToken(token);
         } else {

            throw incompatibleApi();
         }
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutProvider#getSessionHandler()
       */
      @Override
      protected SingleLogOutSessionHandler getSessionHandler() {

         return this.newProvider.getSessionHandler();
      }

      /**
       * Reaching the protected method of another SingleLogOutProvider instance is allowed here
       * because the adapter shares its package.
       */
      @Override
      protected SessionMascarade createSessionMascarade(final HttpServletRequest casRequestContext) {

         return this.newProvider.createSessionMascarade(casRequestContext);
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler#getSessionMappingStorage()
       */
      @Override
      public SessionMappingStorage getSessionMappingStorage() {

         if (this.newProvider instanceof SingleSignOutHandler) {

            return ((SingleSignOutHandler) this.newProvider).getSessionMappingStorage();
         } else {

            throw incompatibleApi();
         }
      }

      /**
       * Builds the exception but does not throw it, so callers write "throw incompatibleApi()" and
       * the compiler sees that the branch ends there.
       */
      private IllegalStateException incompatibleApi() {

         return new IllegalStateException(
               "SingleLogOut has been configured with a new SingleLogOutProvider but is used using a deprecated API");
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler#isLogoutRequest(javax.servlet.http.HttpServletRequest)
       */
      @Override
      public boolean isLogoutRequest(final HttpServletRequest request) {

         return this.newProvider.isLogoutRequest(request);
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler#isTokenRequest(javax.servlet.http.HttpServletRequest)
       */
      @Override
      public boolean isTokenRequest(final HttpServletRequest request) {

         if (this.newProvider instanceof SingleSignOutHandler) {

            return ((SingleSignOutHandler) this.newProvider).isTokenRequest(request);
         } else {

            throw incompatibleApi();
         }
      }

      /**
       *
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutAdapter#notifySessionReplication(javax.servlet.http.HttpSession, java.lang.String)
       */
      @Override
      void notifySessionReplication(final HttpSession session, final String ticket) {

         // First choice is the session handler, when it listens for migration events. Otherwise
         // the ticket-to-session mapping is written to the handler-interface storage. If the
         // provider supports neither, the replication notice is dropped without an error.
         if (this.newProvider.getSessionHandler() instanceof SessionMigrationListener) {

            ((SessionMigrationListener) this.newProvider.getSessionHandler()).sessionMigrated(ticket,
                  session);
         } else if (this.newProvider instanceof SingleSignOutHandler) {

            // Registers the replicated session under the ticket so that a later
            // destroySessionByToken on this node can find it.
            final SessionMappingStorage sessionMappingStorage = ((SingleSignOutHandler) this.newProvider)
                  .getSessionMappingStorage();
            sessionMappingStorage.addSessionByMappingId(ticket, session);
         }
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutProvider#recordSession(javax.servlet.http.HttpSession, java.lang.String)
       */
      @Override
      public void recordSession(final HttpSession session, final String token) {

         this.newProvider.recordSession(session, token);
      }


      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutAdapter#recordSession(javax.servlet.http.HttpServletRequest)
       */
      @Override
      public void recordSession(final HttpServletRequest request) throws IllegalStateException,
      SessionCreationRuntimeException {

         // Only the handler interface can record a session from the raw request, so this branch
         // fails for a plain provider.
         if (this.newProvider instanceof SingleSignOutHandler) {

            ((SingleSignOutHandler) this.newProvider).recordSession(request);
         } else {

            throw incompatibleApi();
         }
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutAdapter#recordSession(javax.servlet.http.HttpSession, java.lang.String, java.lang.String)
       */
      @Override
      public void recordSession(final HttpSession session, final String token,
            final String contextPath) {

         // The new API's recordSession takes only session and token, so contextPath is not passed
         // on.
         this.newProvider.recordSession(session, token);
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutAdapter#setServletContextReference(eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference)
       */
      @Override
      public void setServletContextReference(final ServletContextReference servletContextReference) {

         // A provider that does not implement ServletContextRefAware silently gets no context
         // reference.
         if (this.newProvider instanceof ServletContextRefAware) {

            ((ServletContextRefAware) this.newProvider)
            .setServletContextReference(servletContextReference);
         }
      }
   }

   /**
    * Wraps a SingleSignOutHandler, the mirror of AdaptNewSLO. The handler interface methods are
    * forwarded directly. The protected SingleLogOutProvider methods work only if the wrapped
    * handler also extends SingleLogOutProvider; otherwise they throw the exception built by
    * incompatibleAPI.
    */
   private static final class AdaptOldSLO extends SingleLogOutAdapter {

      private final SingleSignOutHandler oldProvider;

      AdaptOldSLO(final SingleSignOutHandler oldProvider) {

         this.oldProvider = oldProvider;
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutProvider#destroySession(javax.servlet.http.HttpServletRequest)
       */
      @Override
      public String destroySession(final HttpServletRequest request) {

         return this.oldProvider.destroySession(request);
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler#destroySessionByToken(java.lang.String)
       */
      @Override
      public boolean destroySessionByToken(final String token) {

         return this.oldProvider.destroySessionByToken(token);
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutProvider#getSessionHandler()
       */
      @Override
      protected SingleLogOutSessionHandler getSessionHandler() {

         // The handler interface has no session-handler accessor, so the wrapped object must
         // itself be a SingleLogOutProvider.
         if (this.oldProvider instanceof SingleLogOutProvider) {

            return ((SingleLogOutProvider) this.oldProvider).getSessionHandler();
         } else {

            throw incompatibleAPI();
         }
      }

      @Override
      protected SessionMascarade createSessionMascarade(final HttpServletRequest casRequestContext) {

         // Same rule as getSessionHandler: the mascarade can only come from an object that is also
         // a SingleLogOutProvider.
         if (this.oldProvider instanceof SingleLogOutProvider) {

            return ((SingleLogOutProvider) this.oldProvider)
                  .createSessionMascarade(casRequestContext);
         } else {

            throw incompatibleAPI();
         }
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler#getSessionMappingStorage()
       */
      @Override
      public SessionMappingStorage getSessionMappingStorage() {

         return this.oldProvider.getSessionMappingStorage();
      }

      /**
       * Like incompatibleApi in AdaptNewSLO, it returns the exception for the caller to throw;
       * only the message differs.
       */
      private IllegalStateException incompatibleAPI() {

         return new IllegalStateException(
               "SingleLogOut has been configured with an old SingleSignOutHandler but backward compatibility is not implemented properly");
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutProvider#isLogoutRequest(javax.servlet.http.HttpServletRequest)
       */
      @Override
      public boolean isLogoutRequest(final HttpServletRequest request) {

         return this.oldProvider.isLogoutRequest(request);
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler#isTokenRequest(javax.servlet.http.HttpServletRequest)
       */
      @Override
      public boolean isTokenRequest(final HttpServletRequest request) {

         return this.oldProvider.isTokenRequest(request);
      }

      /**
       *
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutAdapter#notifySessionReplication(javax.servlet.http.HttpSession, java.lang.String)
       */
      @Override
      void notifySessionReplication(final HttpSession session, final String ticket) {

         // Unlike AdaptNewSLO, there is no migration-listener path here: the ticket is always
         // added to the handler's mapping storage.
         final SessionMappingStorage sessionMappingStorage = this.oldProvider
               .getSessionMappingStorage();
         sessionMappingStorage.addSessionByMappingId(ticket, session);
      }


      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutAdapter#recordSession(javax.servlet.http.HttpServletRequest)
       */
      @Override
      public void recordSession(final HttpServletRequest request) throws IllegalStateException,
      SessionCreationRuntimeException {

         this.oldProvider.recordSession(request);

      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutProvider#recordSession(javax.servlet.http.HttpSession, java.lang.String)
       */
      @Override
      public void recordSession(final HttpSession session, final String token) {

         // The handler-interface variant needs a context path, so it is derived from the session's
         // own servlet context through ServletContextStrategy before the three-argument call is
         // made.
         final String contextPath = ServletContextStrategy.getInstance().getContextPath(
               session.getServletContext());
         this.oldProvider.recordSession(session, token, contextPath);
      }

      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutAdapter#recordSession(javax.servlet.http.HttpSession, java.lang.String, java.lang.String)
       */
      @Override
      public void recordSession(final HttpSession session, final String token,
            final String contextPath) {

         this.oldProvider.recordSession(session, token, contextPath);
      }


      /**
       * @see eu.zalsatro.digit.ecas.client.session.SingleLogOutAdapter#setServletContextReference(eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference)
       */
      @Override
      public void setServletContextReference(final ServletContextReference servletContextReference) {

         if (this.oldProvider instanceof ServletContextRefAware) {

            ((ServletContextRefAware) this.oldProvider)
            .setServletContextReference(servletContextReference);
         }
      }
   }

   /**
    * Wraps an old {@link SingleSignOutHandler} unless it already is an adapter.
    *
    * @param oldProvider the handler to adapt, may be <code>null</code>
    * @return the adapter, or <code>null</code> if <code>oldProvider</code> is <code>null</code>
    */
   public static SingleLogOutAdapter adapt(final SingleSignOutHandler oldProvider) {

      // The overload is chosen by the argument's compile-time type, so a handler typed as
      // SingleSignOutHandler comes here even if it also extends SingleLogOutProvider.
      if (null == oldProvider) {

         return null;
      } else if (oldProvider instanceof SingleLogOutAdapter) {

         return (SingleLogOutAdapter) oldProvider;
      } else {

         return new AdaptOldSLO(oldProvider);
      }
   }

   /**
    * Wraps a new {@link SingleLogOutProvider} unless it already is an adapter.
    *
    * @param newProvider the provider to adapt, may be <code>null</code>
    * @return the adapter, or <code>null</code> if <code>newProvider</code> is <code>null</code>
    */
   public static SingleLogOutAdapter adapt(final SingleLogOutProvider newProvider) {

      // A null provider gives a null adapter, matching the other overload.
      if (null == newProvider) {

         return null;
      } else if (newProvider instanceof SingleLogOutAdapter) {

         return (SingleLogOutAdapter) newProvider;
      } else {

         return new AdaptNewSLO(newProvider);
      }
   }

   /**
    * Returns an adapter for the single logout handler registered in the servlet context.
    *
    * @param servletContext the servlet context, may be <code>null</code>
    * @return the adapter, or <code>null</code> if none is registered
    */
   public static SingleLogOutAdapter getAdpater(final ServletContext servletContext) {

      // A null context is treated like a context with no handler attribute, and both lead to a
      // null result.
      final Object sloHandler = null == servletContext ? null : servletContext
            .getAttribute(ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName());

      if (null == sloHandler) {

         return null;
      } else if (sloHandler instanceof SingleSignOutHandler) {

         return SingleLogOutAdapter.adapt((SingleSignOutHandler) sloHandler);
      } else if (sloHandler instanceof SingleLogOutProvider) {

         return SingleLogOutAdapter.adapt((SingleLogOutProvider) sloHandler);
      } else {

         // Any other attribute value is a configuration error and fails at once rather than being
         // ignored.
         throw new IllegalStateException(ContextConstant.SINGLE_SIGN_OUT_HANDLER
               + " has been configured with an unknown class " + sloHandler.getClass().getName());
      }
   }

   /**
    * Being private, this allows subclasses only inside this class, namely the two nested wrappers.
    */
   private SingleLogOutAdapter() {

      // NOP
   }

   /**
    * Package-private, so only classes in this package can push replicated ticket-to-session
    * mappings.
    */
   abstract void notifySessionReplication(HttpSession session, String ticket);

   public abstract void recordSession(HttpSession session, String token, String contextPath);

   public abstract void recordSession(HttpServletRequest request) throws IllegalStateException,
   SessionCreationRuntimeException;

   public abstract boolean isTokenRequest(HttpServletRequest request);

   public abstract SessionMappingStorage getSessionMappingStorage();

   public abstract boolean destroySessionByToken(String token);

   /**
    *
    * @param servletContextReference
    */
   public abstract void setServletContextReference(ServletContextReference servletContextReference);
}
