/*
 * Holds a read-only SSLSession snapshot of a finished handshake. The constructor copies the
 * certificate chains, the numeric cipher suite code and the protocol version out of a
 * StandardNamesTlsClient, along with the peer address, buffer sizes and creation time. The session
 * cannot be resumed: its id is empty, its context is null and its last access time equals its
 * creation time. Only the invalidated flag and the attribute map can change, through a volatile
 * field and a ConcurrentHashMap. The getters turn stored values into JSSE names, legacy
 * certificates and principals.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

/* default */class TransientTlsSession implements SSLSession {
   /**
    * Every session returns this same zero-length array instance from getId().
    */
   private static final byte[] EMPTY_SESSION_ID = new byte[0];
   private final String peerHostName;
   private final int peerPort;
   private final int packetBufferSize;
   private final int applicationBufferSize;
   private final long creationTimeMillis;
   /**
    * ConcurrentHashMap rejects null keys and values, so putValue with a null name or value throws
    * NullPointerException.
    */
   private final ConcurrentMap<String, Object> values = new ConcurrentHashMap<>();

   private final Certificate[] localCertificates;
   private final Certificate[] peerCertificates;
   private final int selectedCipherSuite;
   private final JsseProtocolVersion selectedServerProtocolVersion;
   /**
    * Volatile so that an invalidate() on one thread is seen by isValid() on another.
    */
   private volatile boolean invalidated;

   /* default */TransientTlsSession(
         final StandardNamesTlsClient tlsClient,
         final String peerHostName,
         final int peerPort,
         final int packetBufferSize,
         final int applicationBufferSize) {
      // Only tlsClient and peerHostName are checked. The certificate chains and protocol version
      // may be null, and the getters below handle that.
      CommonUtils.checkNotNull(tlsClient, "tlsClient");
      CommonUtils.checkNotNull(peerHostName, "peerHostName");
      this.localCertificates = tlsClient.getLocalCertificateChain();
      this.peerCertificates = tlsClient.getServerCertificateChain();
      this.selectedCipherSuite = tlsClient.getSelectedCipherSuite();
      this.selectedServerProtocolVersion = tlsClient.getSelectedServerProtocolVersion();
      this.peerHostName = peerHostName;
      this.peerPort = peerPort;
      this.packetBufferSize = packetBufferSize;
      this.applicationBufferSize = applicationBufferSize;
      // Taken once, after the handshake values are copied; getLastAccessedTime returns the same
      // value.
      this.creationTimeMillis = System.currentTimeMillis();
   }

   @Override
   public byte[] getId() {
      return EMPTY_SESSION_ID;
   }

   @Override
   public SSLSessionContext getSessionContext() {
      // No session context exists for a transient session, so callers must handle null.
      return null;
   }

   @Override
   public long getCreationTime() {
      return creationTimeMillis;
   }

   @Override
   public long getLastAccessedTime() {
      // Access is never tracked, so this always equals the creation time.
      return getCreationTime();
   }

   /**
    * No-op, since this session is <i>transient</i> and last access time is
    * really irrelevant besides not throwing an exception.
    *
    * @param lastAccessedTime The last accessed time.
    */
   /* default */void setLastAccessedTime(final long lastAccessedTime) {
      // No-op
   }

   @Override
   public void invalidate() {
      invalidated = true;
   }

   @Override
   public boolean isValid() {
      return !invalidated;
   }

   @Override
   public void putValue(final String name, final Object value) {
      values.put(name, value);
   }

   @Override
   public Object getValue(final String name) {
      return values.get(name);
   }

   @Override
   public void removeValue(final String name) {
      values.remove(name);
   }

   @Override
   public String[] getValueNames() {
      // A snapshot of the names present now; the map is concurrent, so names added or removed
      // during the copy may or may not appear.
      return values.keySet().toArray(new String[0]);
   }

   @Override
   public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException {
      // Returns the stored array itself, which is null when the client had no server chain; it
      // never throws, despite the signature.
      return peerCertificates;
   }

   @Override
   public Certificate[] getLocalCertificates() {
      return localCertificates;
   }

   @Override
   public X509Certificate[] getPeerCertificateChain() throws SSLPeerUnverifiedException {
      // Re-encodes each certificate and parses it as a legacy javax.security.cert.X509Certificate.
      // A null chain throws, while an empty chain gives an empty array.
      final Certificate[] peerCertificates = getPeerCertificates();
      if (null == peerCertificates) {
         throw new SSLPeerUnverifiedException("No peer certificate availalbe");
      }
      final X509Certificate[] x509Certificates = new X509Certificate[peerCertificates.length];
      for (int i = 0; i < peerCertificates.length; i++) {
         final Certificate peerCertificate = peerCertificates[i];
         try {
            // Encoding and parsing failures are both rethrown as SSLPeerUnverifiedException with
            // the original as cause, matching what the interface declares.
            x509Certificates[i] = X509Certificate.getInstance((peerCertificate.getEncoded()));
         } catch (CertificateException e) {
            final SSLPeerUnverifiedException sslPeerUnverifiedException = new SSLPeerUnverifiedException(e.getMessage());
            sslPeerUnverifiedException.initCause(e);
            throw sslPeerUnverifiedException;
         } catch (CertificateEncodingException e) {
            final SSLPeerUnverifiedException sslPeerUnverifiedException = new SSLPeerUnverifiedException(e.getMessage());
            sslPeerUnverifiedException.initCause(e);
            throw sslPeerUnverifiedException;
         }
      }
      return x509Certificates;
   }

   @Override
   public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
      final Certificate[] peerCertificates = getPeerCertificates();
      // Unlike getPeerCertificateChain, an empty chain also throws here, because element 0 is
      // needed.
      if (null == peerCertificates || peerCertificates.length == 0) {
         throw new SSLPeerUnverifiedException("No peer certificate availalbe");
      }
      // The first entry is taken as the end-entity certificate, and its subject becomes the peer
      // principal.
      final java.security.cert.X509Certificate x509Certificate = (java.security.cert.X509Certificate) peerCertificates[0];
      return x509Certificate.getSubjectX500Principal();
   }

   @Override
   public Principal getLocalPrincipal() {
      final Certificate[] localCertificates = getLocalCertificates();
      // Returns null rather than throwing when no client certificate was used, in contrast to
      // getPeerPrincipal.
      if (null == localCertificates || localCertificates.length == 0) {
         return null;
      }
      final java.security.cert.X509Certificate x509Certificate = (java.security.cert.X509Certificate) localCertificates[0];
      return x509Certificate.getSubjectX500Principal();
   }

   @Override
   public String getCipherSuite() {
      // Maps the numeric cipher suite code from the handshake back to an enum; an unknown code
      // yields null, and so does this method.
      final JsseCipherSuite jsseCipherSuite
            = JsseCipherSuite.MAPPER.fromValue(selectedCipherSuite);
      if (null == jsseCipherSuite) {
         return null;
      }
      return jsseCipherSuite.getJsseName();
   }

   @Override
   public String getProtocol() {
      // Null when the client reported no selected version; otherwise the enum's JSSE name.
      if (null == selectedServerProtocolVersion) {
         return null;
      }
      return selectedServerProtocolVersion.getJsseName();
   }

   @Override
   public String getPeerHost() {
      return peerHostName;
   }

   @Override
   public int getPeerPort() {
      return peerPort;
   }

   @Override
   public int getPacketBufferSize() {
      return packetBufferSize;
   }

   @Override
   public int getApplicationBufferSize() {
      return applicationBufferSize;
   }
}
