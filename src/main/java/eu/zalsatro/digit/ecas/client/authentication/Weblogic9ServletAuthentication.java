/*
 * Asserts an ECAS token's identity through WebLogic's public Authentication.assertIdentity with no
 * application context. The returned subject gets its principals reordered and is then made
 * read-only. A lazily created singleton is used, and deserialization resolves back to it.
 */
package eu.zalsatro.digit.ecas.client.authentication;

import eu.zalsatro.digit.ecas.client.jaas.EcasCallbackHandlerIntf;
import eu.zalsatro.digit.ecas.client.jaas.SubjectUtil;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import weblogic.security.services.AppContext;
import weblogic.security.services.Authentication;

final public class Weblogic9ServletAuthentication
        extends AbstractWeblogic9ServletAuthentication
        implements Serializable {

    private static final long serialVersionUID = -3325242313672832775L;

    private static final Logger LOG = ClientFactory.getInstance().getLogger(Weblogic9ServletAuthentication.class);

    /**
     * The holder class defers creating the instance until getInstance is first called.
     */
    private static class Instance {
        private static final Weblogic9ServletAuthentication INSTANCE = new Weblogic9ServletAuthentication();
    }

    public static Weblogic9ServletAuthentication getInstance() {
        return Instance.INSTANCE;
    }

    private Weblogic9ServletAuthentication() {
    }

    @Override
    protected Subject authenticate(final String tokenType, final EcasCallbackHandlerIntf callbackHandler) throws LoginException {
        final AppContext appContext = null;
        // The token type picks how the callback handler is asserted, and a failed assertion
        // surfaces as the LoginException.
        final Subject weblogicAuthenticatedSubject = Authentication.assertIdentity(tokenType, callbackHandler, appContext);

        SubjectUtil.reorderPrincipalsInSubject(weblogicAuthenticatedSubject);
        // Set after reordering, because a read-only subject rejects changes to its principals.
        weblogicAuthenticatedSubject.setReadOnly();
        return weblogicAuthenticatedSubject;

    }

    /**
     * Deserialization yields the shared singleton, not a new copy.
     */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();   // Returns the singleton instance.
    }
}
