package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Adds the SSLParameters accessors to the Java 5 wrapper. getHandshakeSession is looked up by
 * reflection so this class does not link against a method that older SSLSocket versions lack.
 */
@SuppressWarnings("JavaDoc")
class Java6SSLSocketWrapper extends Java5SSLSocketWrapper {
    //~ Constructors ===================================================================================================

    /**
     * Constructor for subclasses.
     *
     * @param   sslSocket  The {@link SSLSocket} to wrap.
     */
    protected Java6SSLSocketWrapper(final SSLSocket sslSocket) {
        super(sslSocket);
    }

    //~ Methods ========================================================================================================

    /**
     * Delegates to the wrapped socket.
     *
     * @return  The SSLParameters
     *
     * @see     javax.net.ssl.SSLSocket#getSSLParameters()
     */
    public SSLParameters getSSLParameters() {
        return getSslSocket().getSSLParameters();
    }

    /**
     * Delegates to the wrapped socket.
     *
     * @param   p  The SetSSLParameters
     *
     * @see     javax.net.ssl.SSLSocket#setSSLParameters(javax.net.ssl.SSLParameters)
     */
    public void setSSLParameters(final SSLParameters p) {
        getSslSocket().setSSLParameters(p);
    }

    /**
     * Delegates to the wrapped socket through reflection.
     *
     * @return  The HandshakeSession
     *
     * @see     javax.net.ssl.SSLSocket#getHandshakeSession()
     */
    public SSLSession getHandshakeSession() {

        try {
            // If the runtime has no such method, UnsupportedOperationException is thrown. An
            // exception from the method itself is rethrown inside IllegalStateException, so its
            // original type is lost to callers.
            final Method getHandshakeSessionMethod = SSLSocket.class.getMethod("getHandshakeSession");
            return (SSLSession) getHandshakeSessionMethod.invoke(getSslSocket());

        } catch (final NoSuchMethodException nsme) {
            throw new UnsupportedOperationException();

        } catch (final IllegalAccessException iae) {
            throw new IllegalStateException(iae);

        } catch (final InvocationTargetException ite) {
            throw new IllegalStateException(ite.getTargetException());
        }
    }
}
