/*
 * Makes a negotiated session resumable through javax.net.ssl: it keeps the BouncyCastle TlsSession
 * of the handshake for its session context, exposes the session ID and last access time, and ties
 * validity and invalidation to that TlsSession.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import org.bouncycastle.tls.TlsSession;

import javax.net.ssl.SSLSessionContext;

/**
 * A {@link TransientTlsSession} that can be resumed: it holds the TLS session of the handshake,
 * belongs to a session context and tracks its last access.
 */
final class StandardNamesTlsSession extends TransientTlsSession {
    private final StandardNamesTlsSessionContext sessionContext;
    private final TlsSession tlsSession;
    private volatile long lastAccessedTime;

    StandardNamesTlsSession(
            final StandardNamesTlsSessionContext sessionContext,
            final StandardNamesTlsClient tlsClient,
            final TlsSession tlsSession,
            final String peerHostName,
            final int peerPort,
            final int packetBufferSize,
            final int applicationBufferSize) {
        super(tlsClient, peerHostName, peerPort, packetBufferSize, applicationBufferSize);
        CommonUtils.checkNotNull(tlsSession, "tlsSession");
        this.sessionContext = sessionContext;
        this.tlsSession = tlsSession;
        // Starts at the creation time; the field is volatile so updates from setLastAccessedTime
        // are seen by other threads.
        this.lastAccessedTime = getCreationTime();
    }

    TlsSession getTlsSession() {
        return tlsSession;
    }

    @Override
    public byte[] getId() {
        // A copy is returned, so a caller changing it never alters the array the TlsSession handed
        // out.
        return tlsSession.getSessionID().clone();
    }

    @Override
    public SSLSessionContext getSessionContext() {
        return sessionContext;
    }

    @Override
    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    @Override
    void setLastAccessedTime(final long lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The TlsSession is invalidated too, so a later handshake cannot resume it.
        tlsSession.invalidate();
    }

    /**
     * Valid while not invalidated and the TLS session can be resumed.
     */
    @Override
    public boolean isValid() {
        // Both must hold: a session the TLS layer no longer marks resumable reads as invalid even
        // if never invalidated here.
        return super.isValid() && tlsSession.isResumable();
    }
}
