/*
 * Holds one mapping entry: a session ID, a token and the HTTP session they belong to, with the
 * session kept only weakly so the entry never keeps a session alive. Serialization goes through
 * SerializationProxy: writeReplace swaps in a proxy that holds the session strongly, and
 * readResolve rebuilds the value through the constructor, so the blank and null checks run again
 * on read.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.ref.WeakReference;

import javax.servlet.http.HttpSession;

final class SessionMappingValue implements Serializable {

    private static final long serialVersionUID = -7296696055215697041L;

    static final class SerializationProxy implements Serializable {

        private static final long serialVersionUID = 7734413769725000984L;

        private final String sessionId;
        private final HttpSession session;
        private final String token;

        SerializationProxy(final SessionMappingValue compoundValue) {
            this.sessionId = compoundValue.getSessionId();
            this.session = compoundValue.getSession();
            this.token = compoundValue.getToken();
        }

        private Object readResolve() throws ObjectStreamException {
            return new SessionMappingValue(this.sessionId, this.session, this.token);
        }
    }

    /**
     * Transient because the proxy carries the state; this class's own writeObject and readObject
     * refuse direct serialization of these fields.
     */
    private final transient String sessionId;
    private final transient WeakReference sessionRef;
    private final transient String token;

    SessionMappingValue(final String sessionId, final HttpSession session, final String token) {
        CommonUtils.checkNotBlank(sessionId, "sessionId");
        CommonUtils.checkNotNull(session, "session");
        CommonUtils.checkNotBlank(token, "token");
        this.sessionId = sessionId;
        this.sessionRef = new WeakReference<>(session);
        this.token = token;
    }

    String getSessionId() {
        return sessionId;
    }

    HttpSession getSession() {
        // May return null once the session has been garbage collected.
        return (HttpSession) sessionRef.get();
    }


    String getToken() {
        return this.token;
    }

    /**
     * Blocks any stream that tries to write or read this class directly instead of through the
     * proxy.
     */
    private void writeObject(final ObjectOutputStream s) throws IOException {
        throw new NotSerializableException("Serialization Proxy required");
    }

    private void readObject(final ObjectInputStream o) throws InvalidObjectException {
        throw new InvalidObjectException("Serialization Proxy required");
    }

    private Object writeReplace() throws ObjectStreamException {
        return new SerializationProxy(this);
    }
}
