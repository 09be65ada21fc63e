/*
 * Asserts an ECAS token's identity in WebLogic by calling PrincipalAuthenticator.assertIdentity
 * through reflection, as the kernel identity against the server's default realm. The private
 * singleton constructor looks up that method once. A lookup failure does not stop construction; it
 * is stored and rethrown as a LoginException on each authenticate call. The resulting subject has
 * its principals reordered and is then made read-only.
 */
package eu.zalsatro.digit.ecas.client.authentication;

import eu.zalsatro.digit.ecas.client.jaas.EcasCallbackHandlerIntf;
import eu.zalsatro.digit.ecas.client.jaas.SubjectUtil;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.ContextHandler;
import weblogic.security.service.SecurityServiceManager;

final public class PrivilegedWeblogic9ServletAuthentication
extends AbstractWeblogic9ServletAuthentication
implements Serializable {

    private static final long serialVersionUID = -1153971963727928672L;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, so the reflective
     * lookup runs lazily and once.
     */
    private static class Instance {
        private static final PrivilegedWeblogic9ServletAuthentication INSTANCE = new PrivilegedWeblogic9ServletAuthentication();
    }

    private static final Logger LOG = ClientFactory.getInstance().getLogger(PrivilegedWeblogic9ServletAuthentication.class);

    /**
     * Null exactly when assertIdentityException is non-null; callers must check the exception
     * first.
     */
    private transient final Method assertIdentityMethod;
    private transient final Exception assertIdentityException;

    public static PrivilegedWeblogic9ServletAuthentication getInstance() {
        return Instance.INSTANCE;
    }

    private PrivilegedWeblogic9ServletAuthentication() {
        // Resolve PrincipalAuthenticator.assertIdentity by reflection, through the class loader of SecurityServiceManager
        Method assertIdentityMethod = null;
        // Either the lookup result or its failure ends up stored, never both.
        Exception assertIdentityException = null;

        try {
            // The class is loaded through the class loader of SecurityServiceManager, so it
            // resolves where WebLogic's security classes live.
            final Class principalAuthenticatorClass =
                    SecurityServiceManager.class.getClassLoader().loadClass("weblogic.security.service.PrincipalAuthenticator");
            assertIdentityMethod =
                    principalAuthenticatorClass.getMethod("assertIdentity", String.class, Object.class, ContextHandler.class);

        } catch (ClassNotFoundException e) {
            assertIdentityException = e;
        } catch (NoSuchMethodException e) {
            assertIdentityException = e;
        }

        this.assertIdentityMethod = assertIdentityMethod;
        this.assertIdentityException = assertIdentityException;
    }

    @Override
    protected Subject authenticate(final String tokenType, final EcasCallbackHandlerIntf callbackHandler) throws LoginException {

        // No context handler is supplied to the assertion.
        final ContextHandler contextHandler = null;
        final Subject authenticatedSubject = doPrivilegedAssertIdentity(tokenType, callbackHandler, contextHandler);

        // Reordering has to happen before setReadOnly, which forbids later changes to the
        // principal set.
        SubjectUtil.reorderPrincipalsInSubject(authenticatedSubject);
        authenticatedSubject.setReadOnly();
        return authenticatedSubject;
    }

    private Subject doPrivilegedAssertIdentity(final String type, final Object token, final ContextHandler contextHandler) throws LoginException {
        Subject subject = null;
        // Without this guard, a failed lookup would leave a null method to invoke below.
        if (null != assertIdentityException) {
            return processReflectionThrowable(assertIdentityException);
        }

        // Validate against the weblogic server default realm
        final Object authenticator = SecurityServiceManager.getPrincipalAuthenticator(KERNEL_ID,
                SecurityServiceManager.getDefaultRealmName());
        try {
            // The token passed is the callback handler, and the token type chooses how WebLogic
            // asserts it.
            final AuthenticatedSubject authSubject = (AuthenticatedSubject) assertIdentityMethod.invoke(authenticator, type, token, contextHandler);
            subject = authSubject.getSubject();
        } catch (IllegalAccessException iae) {
            return processReflectionThrowable(iae);
        } catch (InvocationTargetException ite) {
            final Throwable targetException = ite.getTargetException();
            // A LoginException from assertIdentity is rethrown unchanged, so callers see the
            // realm's own failure; any other cause is wrapped.
            if (targetException instanceof LoginException) {
                throw (LoginException) targetException;
            } else {
                return processReflectionThrowable(targetException);
            }
        }

        return subject;
    }

    /**
     * Never returns normally; the Subject return type only lets callers write return
     * processReflectionThrowable(...). The new LoginException copies the cause's message and keeps
     * the cause.
     */
    private Subject processReflectionThrowable(final Throwable th) throws LoginException {
        final LoginException loginException = new LoginException(th.getMessage());
        loginException.initCause(th);
        throw loginException;
    }

    /**
     * Makes deserialized copies collapse to the singleton, which also restores the transient
     * reflection fields.
     */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();   // Returns the singleton instance.
    }
}
