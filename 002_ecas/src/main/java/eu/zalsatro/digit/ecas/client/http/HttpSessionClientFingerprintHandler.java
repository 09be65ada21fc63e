/*
 * Creates request parameters that bind a login to one HTTP session. A random client fingerprint is
 * made once per session and stored in the session in Base64. On every call, only double SHA hashes
 * of that fingerprint and of the session id are returned as name/value pairs. The session is
 * created on demand by the inherited accessor.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.NameValuePair;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HttpSession implementation to handle the client fingerprint feature.
 * 
 */
public final class HttpSessionClientFingerprintHandler extends AbstractHttpSessionAccessor implements ClientFingerprintHandler {

    /**
     * Cryptographically strong random generator.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Constructor.
     * 
     * @param request the current request to get a session from (a session is created if there was none).
     */
    public HttpSessionClientFingerprintHandler(final HttpServletRequest request) {
        super(request);
    }

    /*
     * (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.http.ClientFingerprintHandler#generateClientFingerprintParameters()
     */
    public List generateClientFingerprintParameters() {
        try {
            final List parameterList = new ArrayList();
            byte[] clientFingerprint = null;
            String clearTextStr;
            final String currentSessionId;
            final HttpSession currentSession = getSession();
            // Locking the session makes concurrent requests in one session read or create a single
            // fingerprint, not two competing ones.
            synchronized (currentSession) {
                currentSessionId = currentSession.getId();
                clearTextStr = (String) currentSession.getAttribute(SessionConstant.CLIENT_FINGERPRINT.toString());
                if (null == clearTextStr) {
                    // 21 random bytes encode to exactly 28 Base64 characters with no padding,
                    // since 21 × 4 / 3 = 28.
                    clientFingerprint = new byte[21];
                    SECURE_RANDOM.nextBytes(clientFingerprint);
                    clearTextStr = EcasUtil.encodeInBase64(clientFingerprint);
                    currentSession.setAttribute(SessionConstant.CLIENT_FINGERPRINT.toString(), clearTextStr);
                }
            }
            // When the fingerprint was already in the session, the raw bytes are rebuilt from the
            // stored Base64 so that the same hash comes out every time.
            if (null == clientFingerprint) {
                clientFingerprint = EcasUtil.decodeFromBase64(clearTextStr);
            }
            // Only the doubled hash is sent. The clear value stays in the session for later
            // comparison.
            final String hash = EcasUtil.shaDouble(clientFingerprint);
            parameterList.add(new NameValuePair(RequestConstant.CLIENT_FINGERPRINT.toString(), hash));
            // The session id is also sent only as a double SHA hash of its US-ASCII bytes.
            parameterList.add(new NameValuePair(RequestConstant.SESSION_ID.toString(), EcasUtil.shaDouble(currentSessionId.getBytes("US-ASCII"))));
            return parameterList;
        } catch (final IOException ioe) {
            // The checked IOException from encoding or hashing is rethrown as an unchecked
            // IllegalStateException, and the original is kept as its cause.
            final IllegalStateException ex = new IllegalStateException(ioe.getMessage());
            ExceptionVersion.initCause(ex, ioe);
            throw ex;
        }
    }

}
