/*
 * Feeds BouncyCastle's client handshake the choices one connection may offer: cipher suites and
 * protocol versions passed in by the caller, and curves, hash and signature algorithms and ALPN
 * names read from the configuration, plus SNI for the peer host and a session to resume. Each set
 * of standard-name constants is turned into BouncyCastle codes through JsseMapper, and TlsUtils
 * drops suites, groups and signature algorithms that this client's BcTlsCrypto cannot perform.
 * Certificates on both sides go through one IdentityAndTrustTlsAuthentication built in the
 * constructor, which later yields the local and server chains. The selected suite and version are
 * read back from the handshake context.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import org.bouncycastle.tls.AbstractTlsClient;
import org.bouncycastle.tls.NameType;
import org.bouncycastle.tls.NamedGroup;
import org.bouncycastle.tls.NamedGroupRole;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.ServerName;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsDHGroupVerifier;
import org.bouncycastle.tls.TlsKeyExchangeFactory;
import org.bouncycastle.tls.TlsSession;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.bouncycastle.util.Integers;
import org.bouncycastle.util.Strings;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;

/**
 * TLS client offering to one peer what a {@link StandardNamesTlsSocketConfiguration} enables, and
 * telling what the handshake selected.
 */
final class StandardNamesTlsClient extends AbstractTlsClient {
    private final StandardNamesTlsSocketConfiguration configuration;
    private final Set<JsseCipherSuite> enabledCipherSuites;
    private final Set<JsseProtocolVersion> enabledProtocols;
    private final String peerHostName;
    private final int peerPort;
    private final TlsSession sessionToResume;
    private final IdentityAndTrustTlsAuthentication authentication;

    StandardNamesTlsClient(final ExposedTlsClientProtocol tlsClientProtocol, final StandardNamesTlsSocketConfiguration configuration,
            final Set<JsseCipherSuite> enabledCipherSuites, final Set<JsseProtocolVersion> enabledProtocols,
            final String peerHostName, final int peerPort, final TlsSession sessionToResume) {
        // Each client gets its own BcTlsCrypto with a fresh SecureRandom; the super call must come
        // first, so the host name is checked only after it.
        super(new BcTlsCrypto(new SecureRandom()));
        CommonUtils.checkNotNull(peerHostName, "peerHostName");
        this.configuration = configuration;
        this.enabledCipherSuites = enabledCipherSuites;
        this.enabledProtocols = enabledProtocols;
        this.peerHostName = peerHostName;
        this.peerPort = peerPort;
        this.sessionToResume = sessionToResume;
        // getCrypto returns the instance given to super, so the cast holds and the authentication
        // works with the same crypto as the handshake.
        this.authentication = new IdentityAndTrustTlsAuthentication((BcTlsCrypto) getCrypto(), tlsClientProtocol, configuration.getIdentityAndTrust());
    }

    @Override
    protected int[] getSupportedCipherSuites() {
        // Enabled suites become their int codes, are unboxed to int[], and TlsUtils keeps only
        // those this crypto supports.
        return TlsUtils.getSupportedCipherSuites(getCrypto(), JsseMapper.unbox(JsseMapper.<Integer, JsseCipherSuite>toValues(enabledCipherSuites)));
    }

    /**
     * Latest version first, as the client hello lists them.
     */
    @Override
    protected ProtocolVersion[] getSupportedVersions() {
        final ProtocolVersion[] versions = JsseMapper.<ProtocolVersion, JsseProtocolVersion>toValues(enabledProtocols);
        Arrays.sort(versions, Collections.reverseOrder(JsseProtocolVersion.PROTOCOL_VERSION_COMPARATOR));
        return versions;
    }

    /**
     * The enabled curves for elliptic curve roles, the RFC 7919 groups for finite field ones.
     */
    @Override
    protected Vector getSupportedGroups(final Vector namedGroupRoles) {
        final Vector<Integer> supportedGroups = new Vector<Integer>();
        // BouncyCastle asks per role; either elliptic curve role pulls in each enabled curve the
        // crypto supports.
        if (namedGroupRoles.contains(Integers.valueOf(NamedGroupRole.ecdh)) || namedGroupRoles.contains(Integers.valueOf(NamedGroupRole.ecdsa))) {
            for (final JsseNamedCurve namedCurve : configuration.getEnabledNamedCurves()) {
                TlsUtils.addIfSupported(supportedGroups, getCrypto(), namedCurve.getValue());
            }
        }
        if (namedGroupRoles.contains(Integers.valueOf(NamedGroupRole.dh))) {
            // Finite field groups are fixed to these three sizes, not configured; when both kinds
            // of role are asked for, the curves come first in the vector.
            TlsUtils.addIfSupported(supportedGroups, getCrypto(), new int[] { NamedGroup.ffdhe2048, NamedGroup.ffdhe3072, NamedGroup.ffdhe4096 });
        }
        return supportedGroups;
    }

    /**
     * Each known pair whose hash and signature algorithms are both enabled.
     */
    @Override
    protected Vector getSupportedSignatureAlgorithms() {
        final Vector<Object> supportedSignatureAlgorithms = new Vector<Object>();
        for (final JsseSignatureAndHashAlgorithm algorithm : JsseSignatureAndHashAlgorithm.implementedValues()) {
            // A pair is offered only when its hash and its signature algorithm are both enabled,
            // e.g. ECDSA with SHA-256 needs SHA-256 and ECDSA in the enabled sets.
            if (configuration.getEnabledHashAlgorithms().contains(algorithm.getJsseHashAlgorithm())
                    && configuration.getEnabledSignatureAlgorithms().contains(algorithm.getJsseSignatureAlgorithm())) {
                TlsUtils.addIfSupported(supportedSignatureAlgorithms, getCrypto(), algorithm.getValue());
            }
        }
        return supportedSignatureAlgorithms;
    }

    @Override
    protected Vector getProtocolNames() {
        final Set<JsseAlpnProtocolName> alpnProtocolNames = configuration.getEnabledAlpnProtocolNames();
        // Null rather than an empty vector leaves the ALPN extension out of the client hello when
        // no name is enabled.
        return alpnProtocolNames.isEmpty() ? null : new Vector<Object>(JsseMapper.toValueSet(alpnProtocolNames));
    }

    /**
     * Server Name Indication, for host names only (not for IP address literals).
     */
    @Override
    protected Vector getSNIServerNames() {
        if (peerHostName.indexOf(':') != -1 || peerHostName.matches("[0-9.]+")) {
            return null;
        }
        final Vector<ServerName> serverNames = new Vector<ServerName>();
        // Strings.toByteArray turns each char into one byte, so the name is not UTF-8 encoded
        // here.
        serverNames.addElement(new ServerName(NameType.host_name, Strings.toByteArray(peerHostName)));
        return serverNames;
    }

    @Override
    public TlsSession getSessionToResume() {
        return sessionToResume;
    }

    @Override
    public boolean allowLegacyResumption() {
        // Lets a session be resumed even when its handshake did not use the extended master
        // secret, if the configuration allows it.
        return configuration.isAcceptInsecureSessionResumption();
    }

    @Override
    public void notifySecureRenegotiation(final boolean secureRenegotiation) throws IOException {
        // The default implementation aborts when the server lacks secure renegotiation; skipping
        // it keeps such handshakes going when the configuration accepts that.
        if (!configuration.isAcceptInsecureRenegotiation()) {
            super.notifySecureRenegotiation(secureRenegotiation);
        }
    }

    @Override
    public TlsKeyExchangeFactory getKeyExchangeFactory() {
        return new ExposedTlsKeyExchangeFactory();
    }

    @Override
    public TlsDHGroupVerifier getDHGroupVerifier() {
        return new ExposedTlsDHGroupVerifier();
    }

    @Override
    public TlsAuthentication getAuthentication() {
        return authentication;
    }

    /**
     * The identity chain, when the handshake sent a client certificate; otherwise null.
     */
    X509Certificate[] getLocalCertificateChain() {
        // The security parameters record the certificate actually sent; an empty certificate
        // message counts as none, so null is returned.
        final org.bouncycastle.tls.Certificate localCertificate = context.getSecurityParameters().getLocalCertificate();
        return null == localCertificate || localCertificate.isEmpty() ? null : authentication.getLocalCertificateChain();
    }

    /**
     * The server chain once trusted; null before (or after a resumed handshake).
     */
    X509Certificate[] getServerCertificateChain() {
        return authentication.getServerCertificateChain();
    }

    String getPeerHostName() {
        return peerHostName;
    }

    int getPeerPort() {
        return peerPort;
    }

    int getSelectedCipherSuite() {
        // Reads the int code from the current security parameters, so it reflects the handshake
        // that set them.
        return context.getSecurityParameters().getCipherSuite();
    }

    JsseProtocolVersion getSelectedServerProtocolVersion() {
        // Maps the server's negotiated version back to its standard-name constant.
        return JsseProtocolVersion.MAPPER.fromValue(context.getServerVersion());
    }

    /**
     * Tells a read timeout raised while the JDK HTTP client probes whether a kept-alive connection
     * is still open (it reads with a 1 ms timeout): that timeout means the connection is usable.
     */
    boolean isHttpClientAvailableHackOnGoing(final Throwable cause) {
        // The exception does not say who was reading, so the current thread's stack is searched;
        // only a timeout raised under HttpClient.available returns true, any other cause or caller
        // gives false.
        if (cause instanceof SocketTimeoutException) {
            for (final StackTraceElement element : Thread.currentThread().getStackTrace()) {
                if ("available".equals(element.getMethodName()) && "sun.net.www.http.HttpClient".equals(element.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
