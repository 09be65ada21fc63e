/*
 * Caches TLS client sessions under two keys at once, the raw session id and the peer host/port
 * pair, in two expiring maps built with the same capacity, time-to-live and sweep interval.
 * newSslSession creates a session and puts it in both maps. Each lookup checks validity and, on a
 * hit, refreshes the last-accessed time; on a stale hit it drops the session from both maps. The
 * timeout lives in a volatile field read by isTimedOut and is also pushed into both maps. getIds
 * walks the id map lazily and discards invalid sessions as it goes.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedExpiringMap;
import org.bouncycastle.tls.TlsSession;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

/**
 * A SSLSessionContext implementation caching sessions both by session id and by peer address.
 */
final class StandardNamesTlsSessionContext implements SSLSessionContext {

    /**
     * Default value for session cache size: 100,000
     */
    private static final int SESSION_CACHE_SIZE = 100_000;

    /**
     * Cache key wrapping a session id.
     */
    static final class SessionId {
        /**
         * Stored by reference, not copied, so a caller must not change the array after building
         * the key, or the key's content-based hash would shift while it sits in a map.
         */
        private final byte[] sessionId;

        SessionId(final byte[] sessionId) {
            CommonUtils.checkNotNull(sessionId, "sessionId");
            this.sessionId = sessionId;
        }

        SessionId(final SSLSession sslSession) {
            this(sslSession.getId());
        }

        byte[] getSessionId() {
            // Returns a copy, so no caller can alter the bytes of a key already held in a map.
            return sessionId.clone();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final SessionId sessionId1 = (SessionId) o;
            // Content comparison lets a key built from a fresh array find the entry stored under
            // an equal id.
            return Arrays.equals(sessionId, sessionId1.sessionId);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(sessionId);
        }

        @Override
        public String toString() {
            return "SessionId[" + Strings.fromByteArray(Hex.encode(sessionId)) + "]";
        }

    }

    /**
     * Cache key made of a peer host and port.
     */
    static final class SessionAddress {
        private final String peerHost;
        private final int peerPort;

        SessionAddress(final String peerHost, final int peerPort) {
            CommonUtils.checkNotNull(peerHost, "peerHost");
            // Ports from 1 to 65536 inclusive are accepted; 0 and negatives throw.
            if (peerPort > 0 && peerPort <= 65536) {
                this.peerHost = peerHost;
                this.peerPort = peerPort;
            } else {
                throw new IllegalArgumentException("Illegal peerPort \"" + peerPort + "\"");
            }
        }

        SessionAddress(final SSLSession sslSession) {
            // SSLSession.getPeerPort returns -1 when the port is unknown, so building a key from
            // such a session throws IllegalArgumentException.
            this(sslSession.getPeerHost(), sslSession.getPeerPort());
        }

        String getPeerHost() {
            return peerHost;
        }

        int getPeerPort() {
            return peerPort;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;


            final SessionAddress that = (SessionAddress) o;
            if (peerPort != that.peerPort) return false;

            return peerHost != null ? peerHost.equals(that.peerHost) : that.peerHost == null;
        }

        @Override
        public int hashCode() {
            int result = peerHost != null ? peerHost.hashCode() : 0;
            result = 31 * result + peerPort;
            return result;
        }

        @Override
        public String toString() {
            return "SessionAddress[" + peerHost + ":" + peerPort + "]";
        }
    }

    /**
     * Volatile so that a new value from setSessionTimeout is seen by threads running isTimedOut
     * without locking; 0 turns the timeout check off.
     */
    private volatile int timeoutSeconds;
    /**
     * Both maps hold the same session objects, so every removal path touches both to keep them in
     * step.
     */
    private final ConcurrentLinkedExpiringMap<SessionId, StandardNamesTlsSession> sessionsById;
    private final ConcurrentLinkedExpiringMap<SessionAddress, StandardNamesTlsSession> sessionsByAddress;

    StandardNamesTlsSessionContext() {
        // 86400 seconds is 24 hours.
        this.timeoutSeconds = 86400;
        // An absent, unreadable or non-positive system property yields 100,000 entries per map.
        int defaultSessionCacheSize = getDefaultSessionCacheSize();
        if (defaultSessionCacheSize <= 0) {
            defaultSessionCacheSize = SESSION_CACHE_SIZE;
        }

        ConcurrentLinkedExpiringMap.Builder<SessionId, StandardNamesTlsSession> sessionsByIdBuilder = ConcurrentLinkedExpiringMap.newExpiringMapBuilder();
        sessionsByIdBuilder.maximumWeightedCapacity(defaultSessionCacheSize);
        sessionsByIdBuilder.timeToLive(this.timeoutSeconds, TimeUnit.SECONDS);
        sessionsByIdBuilder.expirationInterval(60, TimeUnit.SECONDS);
        sessionsById = sessionsByIdBuilder.build();
        ConcurrentLinkedExpiringMap.Builder<SessionAddress, StandardNamesTlsSession> sessionsByAddressBuilder = ConcurrentLinkedExpiringMap.newExpiringMapBuilder();
        sessionsByAddressBuilder.maximumWeightedCapacity(defaultSessionCacheSize);
        sessionsByAddressBuilder.timeToLive(this.timeoutSeconds, TimeUnit.SECONDS);
        sessionsByAddressBuilder.expirationInterval(60, TimeUnit.SECONDS);
        sessionsByAddress = sessionsByAddressBuilder.build();
    }

    /**
     * Returns 0 when the property is unset or a SecurityException blocks reading it. A non-numeric
     * value is not caught, so its NumberFormatException leaves the constructor.
     */
    private int getDefaultSessionCacheSize() {
        try {
            final String sessionCacheSizeProp = AccessController
                    .doPrivileged(new PrivilegedAction<String>() {
                        @Override
                        public String run() {
                            return System.getProperty("javax.net.ssl.sessionCacheSize");
                        }
                    });
            if (null == sessionCacheSizeProp) {
                return 0;
            }
            return Integer.valueOf(sessionCacheSizeProp);
        } catch (SecurityException se) {
            return 0;
        }
    }

    @Override
    public Enumeration<byte[]> getIds() {
        // hasMoreElements advances until it finds a valid session and parks a copy of its id in
        // next; nextElement hands it out and clears it. Calling nextElement without a preceding
        // hasMoreElements throws NoSuchElementException even when ids remain.
        return new Enumeration<byte[]>() {
            private final Iterator<SessionId> i = sessionsById.keySet().iterator();
            private byte[] next;

            public boolean hasMoreElements() {
                while (null == next && i.hasNext()) {
                    final SessionId sessionId = i.next();
                    final StandardNamesTlsSession sslSession = sessionsById.get(sessionId);
                    // The entry can vanish between iteration and get, for example through expiry
                    // or another thread.
                    if (null == sslSession) {
                        continue;
                    }
                    if (isValid(sslSession)) {
                        next = sessionId.getSessionId();
                        return true;
                    } else {
                        // The iterator removes the id entry. The address entry is removed with the
                        // two-argument form, which, as in ConcurrentMap, removes it only while it
                        // still maps to this session.
                        i.remove();
                        sessionsByAddress.remove(new SessionAddress(sslSession), sslSession);
                    }
                }
                return null != next;
            }

            public byte[] nextElement() {
                if (null != next) {
                    final byte[] nextElement = next;
                    next = null;
                    return nextElement;
                }
                throw new NoSuchElementException();
            }
        };
    }

    @Override
    public SSLSession getSession(final byte[] sessionId) {
        final SessionId key = new SessionId(sessionId);
        final StandardNamesTlsSession sslSession = sessionsById.get(key);
        if (null != sslSession) {
            if (isValid(sslSession)) {
                // A hit moves the expiry forward: with the 86400-second default, a session used at
                // time T lasts until T plus 86,400,000 ms unless it is used again.
                sslSession.setLastAccessedTime(System.currentTimeMillis());
                return sslSession;
            } else {
                sessionsById.remove(key);
                sessionsByAddress.remove(new SessionAddress(sslSession), sslSession);
            }
        }
        return null;
    }

    public StandardNamesTlsSession getSession(String peerHost, int peerPort) {
        final SessionAddress key = new SessionAddress(peerHost, peerPort);
        final StandardNamesTlsSession sslSession = sessionsByAddress.get(key);
        if (null != sslSession) {
            if (isValid(sslSession)) {
                sslSession.setLastAccessedTime(System.currentTimeMillis());
                return sslSession;
            } else {
                // Mirror of the id lookup: the stale session is removed under both keys, with its
                // id derived from the session itself.
                sessionsByAddress.remove(key);
                sessionsById.remove(new SessionId(sslSession));
            }
        }
        return null;
    }

    @Override
    public int getSessionCacheSize() {
        // Reports the id map only; setSessionCacheSize gives both maps the same capacity.
        return (int) sessionsById.capacity();
    }

    @Override
    public int getSessionTimeout() {
        return timeoutSeconds;
    }

    public void invalidate(final SSLSession sslSession) {
        if (null == sslSession) {
            return;
        }
        // The session is marked invalid first, so a holder of the object sees it as invalid even
        // before the map removals.
        sslSession.invalidate();
        final SessionId sessionId = new SessionId(sslSession);
        final SessionAddress sessionAddress = new SessionAddress(sslSession);
        sessionsById.remove(sessionId);
        sessionsByAddress.remove(sessionAddress, sslSession);
    }

    private boolean isTimedOut(final SSLSession sslSession) {
        if (timeoutSeconds == 0) {
            return false;
        }
        // Example: lastAccessed 1,000,000 ms and a 60-second timeout give an expiry of 1,060,000;
        // at exactly that time the session counts as timed out, because the comparison is <=. A
        // timed-out session is also invalidated here.
        if (null != sslSession && (sslSession.getLastAccessedTime() + (timeoutSeconds * 1000L)) <= System.currentTimeMillis()) {
            sslSession.invalidate();
            return true;
        }
        return false;
    }

    private boolean isValid(StandardNamesTlsSession sslSession) {
        // Short-circuits, so a session that is already invalid skips the timeout check.
        return (sslSession.isValid() && !isTimedOut(sslSession));
    }

    SSLSession newSslSession(
            final StandardNamesTlsClient tlsClient
            , final TlsSession tlsSession
            , final String peerHostName
            , final int peerPort
            , final int packetBufferSize
            , final int applicationBufferSize) {
        final StandardNamesTlsSession sslSession = new StandardNamesTlsSession(
                this
                , tlsClient
                , tlsSession
                , peerHostName
                , peerPort
                , packetBufferSize
                , applicationBufferSize);
        // Registering under both keys makes a later connection to the same host and port, or a
        // lookup by id, find this session.
        sessionsById.put(new SessionId(sslSession), sslSession);
        sessionsByAddress.put(new SessionAddress(sslSession), sslSession);
        return sslSession;
    }

    @Override
    public void setSessionCacheSize(int sessionCacheSize) throws IllegalArgumentException {
        if (sessionCacheSize < 0) {
            throw new IllegalArgumentException("sessionCacheSize must be non negative");
        }
        sessionsById.setCapacity(sessionCacheSize);
        sessionsByAddress.setCapacity(sessionCacheSize);
    }

    @Override
    public void setSessionTimeout(int seconds) throws IllegalArgumentException {
        if (seconds < 0) {
            throw new IllegalArgumentException("seconds must be non negative");
        }
        // The field drives isTimedOut at once; the maps get the same value for their own expiry.
        this.timeoutSeconds = seconds;
        sessionsById.setTimeToLive(seconds);
        sessionsByAddress.setTimeToLive(seconds);
    }
}
