/*
 * Serializable carrier of a token whose deserialization is itself the logout action on the
 * receiving node. readObject restores the token, takes the configuration bound to the current
 * class loader and asks its SingleSignOutHandler to destroy any local session for that token.
 * Console tracing around this is on only when a system property named after this class is set to
 * true.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.configuration.ClassLoaderLocal;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class TokenClusterNotification implements Serializable {
    private static final long serialVersionUID = 1835140390658563524L;

    /**
     * Boolean.getBoolean reads the system property with this class's fully qualified name, once,
     * when the class is initialized.
     */
    static final boolean DEBUG = Boolean.getBoolean(TokenClusterNotification.class.getName());

    private final String token;

    public TokenClusterNotification(String token) {
        this.token = token;
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();

        if (DEBUG) {
            System.out.println("vvvvvvvvvvvvvvvvvvvvvvvvv Token Cluster Notification vvvvvvvvvvvvvvvvvvvvvvvvvvv");
            System.out.println("ContextClassLoader: " + Thread.currentThread().getContextClassLoader() + " " +
                               "deserialized token [" + TicketAnonymizer.anonymize(token) + "]");
        }

        // destroy the local session bound to the deserialized token
        final EcasConfigurationIntf configuration = ClassLoaderLocal.getConfiguration();
        // The boolean result only feeds the trace output; a token with no local session is not an
        // error.
        final boolean sessionDestroyed = configuration.getSingleSignOutHandler().destroySessionByToken(token);

        if (DEBUG) {
            System.out.println("Session was " + (sessionDestroyed ? "" : "NOT ") + "destroyed locally for token [" + TicketAnonymizer.anonymize(token) + "]");
            System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^ Token Cluster Notification ^^^^^^^^^^^^^^^^^^^^^^^^^^");
        }
    }
}
