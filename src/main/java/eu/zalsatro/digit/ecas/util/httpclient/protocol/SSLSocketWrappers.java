/*
 * Wraps each SSLSocket in a decorator chosen once, at class load. If FixedJava6SSLSocketWrapper
 * can be loaded, its SSLSocket constructor is found reflectively and used for every wrap;
 * otherwise a FixedJava5SSLSocketWrapper is built directly.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.net.ssl.SSLSocket;

final class SSLSocketWrappers {

    private static final Constructor constructor;

    static {
        Constructor c = null;
        try {
            final Class socketWrapperClass =
                    Class.forName("eu.zalsatro.digit.ecas.util.httpclient.protocol.FixedJava6SSLSocketWrapper",
                            true, SSLSocketWrappers.class.getClassLoader());
            c = socketWrapperClass.getDeclaredConstructor(SSLSocket.class);
        } catch (final ClassNotFoundException cnfe) {
            // Wrapper class not available: the Java 5 wrapper is used instead.
        } catch (final NoSuchMethodException nsme) {
            // If the wrapper class loads but has no SSLSocket constructor, class initialisation
            // fails instead of falling back.
            throw new IllegalStateException(nsme);
        }
        // Set once here; null selects the fallback in wrap.
        constructor = c;
    }

    static SSLSocket wrap(final SSLSocket sslSocket) {
        if (null != constructor) {
            try {
                return (SSLSocket) constructor.newInstance(sslSocket);
            } catch (final InvocationTargetException ite) {
                // Rethrows the exception raised inside the wrapper's constructor, not its
                // reflective envelope.
                throw new IllegalStateException(ite.getTargetException());
            } catch (final Exception ex) {
                throw new IllegalStateException(ex);
            }
        } else {
            return new FixedJava5SSLSocketWrapper(sslSocket);
        }
    }

    private SSLSocketWrappers() {
    }
}
