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

import javax.servlet.http.HttpSession;

/**
 * This class provides a mean for {@link HttpRedirector} implementations
 * to generate a client-fingerprint in the user's HttpSession.
 * 
 * @see NameValuePair
 * @see HttpSession
 */
public final class HttpSessionClientFingerprintHandler extends AbstractHttpSessionAccessor implements ClientFingerprintHandler {

    /**
     * ECAS pseudo-random generator for client fingerprint values generation.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Builds a client-fingerprint-handler for the specified
     * <code>HttpSession</code>.
     * 
     * @param session
     *            The session from which the client fingerprint is retrieved.
     * @throws IllegalArgumentException
     *             to signal a null <code>session</code>.
     */
    public HttpSessionClientFingerprintHandler(final HttpSession session) {
    	super(session);
    }

    public List generateClientFingerprintParameters() {
        try {
	        final List parameterList = new ArrayList();
	        byte[] clientFingerprint = null;
	        String clearTextStr;
	        final HttpSession currentSession = getSession();
	        synchronized (currentSession) {
	            // Retrieves or creates the client fingerprint session attribute.
	            clearTextStr = (String) currentSession.getAttribute(SessionConstant.CLIENT_FINGERPRINT.toString());
	            // The secret is created only once per session and reused on later calls. Holding
	            // the session lock makes the check and the store one step for callers sharing this
	            // session object.
	            if (null == clearTextStr) {
		            // Generates a 21-byte secret for use in client fingerprint.
	                clientFingerprint = new byte[20 + 1];
	                // For example, 21 random bytes encode to a 28-character Base64 string, because
	                // 21 bytes are 7 groups of 3, each giving 4 characters with no padding.
	                SECURE_RANDOM.nextBytes(clientFingerprint);
	                // Converts fingerprint into clear text to store into the session.
		            clearTextStr = EcasUtil.encodeInBase64(clientFingerprint);				
	                // Stores clear text secret into session.
	                currentSession.setAttribute(SessionConstant.CLIENT_FINGERPRINT.toString(), clearTextStr);
				}
			}

	        // When the secret already existed, it is decoded back from the session string, so both
	        // paths hash the same bytes.
	        if (null == clientFingerprint) {
	            // Retrieve bytes from clear text held in session
	            clientFingerprint = EcasUtil.decodeFromBase64(clearTextStr);
			}

	        // Computes double-SHA digest of the secret.
	        final String hash = EcasUtil.shaDouble(clientFingerprint);
            
            /*
             * adds client fingerprint parameter.
             */
            parameterList.add(new NameValuePair(RequestConstant.CLIENT_FINGERPRINT.toString(), hash));

            /*
             * adds session id parameter.
             */
            parameterList.add(new NameValuePair(RequestConstant.SESSION_ID.toString(),
            		EcasUtil.shaDouble(currentSession.getId().getBytes("US-ASCII"))));
            
			return parameterList;
            
		} catch (IOException ioe) {
			// The only IOException expected comes from the US-ASCII encoding of the session id. It
			// is rethrown unchecked, because the interface declares no checked exceptions.
			final IllegalStateException ex = new IllegalStateException(ioe.getMessage());
			ExceptionVersion.initCause(ex, ioe);
			throw ex;
		}
    }
}
