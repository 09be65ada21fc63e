/*
 * Extends the BouncyCastle TLS client protocol so that code in this package can read the peer host
 * and port, the TLS context and session, and can call some protected protocol steps. The
 * formatting hooks turn raw protocol versions, cipher suites and compression methods into
 * JSSE-style names, using the JSSE mapper enums. When JSSE debugging is on, the ClientHello and
 * ServerHello steps and raised alerts also print the negotiated state to standard output. Closing
 * shuts down the protocol and then both underlying streams.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.AlertDescription;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.ProtocolVersion;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.TlsClientProtocol;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.TlsContext;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.TlsSession;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Client side implementation of the TLS protocol.
 * <p>
 * This is an exposed version of the {@link TlsClientProtocol} that is not very careful about
 * information hiding but gives the implementor access to useful information of the current TLS client
 * context.
 * </p>
 */
final class ExposedTlsClientProtocol extends TlsClientProtocol {

    /**
     * Both streams are kept here only so that close can shut them down after the protocol itself
     * has closed.
     */
    private final InputStream input;
    private final OutputStream output;

    ExposedTlsClientProtocol(final InputStream input, final OutputStream output) {
        super(input, output);
        CommonUtils.checkNotNull(input, "input");
        CommonUtils.checkNotNull(output, "output");
        this.input = input;
        this.output = output;
    }

    @NotNull
    String getPeerHostName() {
        // This cast assumes that the protocol was driven by a StandardNamesTlsClient; any other
        // client type throws ClassCastException here and in getPeerPort.
        return ((StandardNamesTlsClient) tlsClient).getPeerHostName();
    }

    int getPeerPort() {
        return ((StandardNamesTlsClient) tlsClient).getPeerPort();
    }

    /**
     * getContext is protected in the superclass, which lives in another package; this
     * package-private wrapper makes the context reachable from classes in this package.
     */
    TlsContext getTlsContext() {
        return super.getContext();
    }

    TlsSession getTlsSession() {
        return getTlsContext().getSession();
    }

    /**
     * Redeclaring this protected method here makes it callable from this package, because
     * protected members are also visible within the declaring class's own package.
     */
    @Override
    protected void invalidateSession() {
        super.invalidateSession();
    }

    /** {@inheritDoc} */
    @Override
    public void flush() throws IOException {
        super.flush();
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws IOException {
        // Each of the three close steps runs even if an earlier one failed. The first IOException
        // is kept, and any later one is passed to ExceptionVersion.addSuppressed together with it.
        IOException ioe = null;
        try {
            super.close();
        } catch (final IOException e) {
            ioe = e;
        }
        try {
            this.input.close();
        } catch (final IOException e) {
            if (null == ioe) {
                ioe = e;
            } else {
                ExceptionVersion.addSuppressed(ioe, e);
            }
        }
        try {
            this.output.close();
        } catch (final IOException e) {
            if (null == ioe) {
                ioe = e;
            } else {
                ExceptionVersion.addSuppressed(ioe, e);
            }
        }
        // The first failure is thrown only after both streams have had their chance to close.
        if (null != ioe) {
            throw ioe;
        }
    }

    @Override
    protected String formatProtocolVersion(final ProtocolVersion protocolVersion) {
        // A version that the mapper does not know yields null and is shown with its raw value, as
        // "Unknown: " followed by the version.
        final JsseProtocolVersion jsseProtocolVersion =
                JsseProtocolVersion.MAPPER.fromValue(protocolVersion);
        if (null == jsseProtocolVersion) {
            return "Unknown: " + protocolVersion;
        }
        return jsseProtocolVersion.getJsseName();
    }

    @Override
    protected String formatCipherSuite(final int cipherSuite) {
        // For example, an unmapped suite value of 0x1234 formats as "Unknown: 4660", because the
        // int is printed in decimal.
        final JsseCipherSuite jsseCipherSuite = JsseCipherSuite.MAPPER.fromValue(cipherSuite);
        if (null == jsseCipherSuite) {
            return "Unknown: " + cipherSuite;
        }
        return jsseCipherSuite.getJsseName();
    }

    @Override
    protected String formatCipherSuites(final int[] cipherSuites) {
        // The set mapping signals an unknown value by throwing IllegalArgumentException rather
        // than by returning null. One unknown entry therefore makes the whole array print raw
        // through Arrays.toString.
        try {
            final Set<JsseCipherSuite> jsseCipherSuites =
                    JsseCipherSuite.MAPPER.fromValues(JsseMapper.box(cipherSuites));
            return jsseCipherSuites.toString();
        } catch (final IllegalArgumentException iae) {
            return "Unknown: " + Arrays.toString(cipherSuites);
        }
    }

    @Override
    protected String formatCompressionMethod(final short compressionMethod) {
        final JsseCompressionMethod jsseCompressionMethod =
                JsseCompressionMethod.MAPPER.fromValue(compressionMethod);
        if (null == jsseCompressionMethod) {
            return "Unknown: " + compressionMethod;
        }
        return jsseCompressionMethod.getJsseName();
    }

    @Override
    protected String formatCompressionMethods(final short[] compressionMethods) {
        try {
            final Set<JsseCompressionMethod> jsseCompressionMethods =
                    JsseCompressionMethod.MAPPER.fromValues(JsseMapper.box(compressionMethods));
            return jsseCompressionMethods.toString();
        } catch (final IllegalArgumentException iae) {
            return "Unknown: " + Arrays.toString(compressionMethods);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void receiveServerHelloMessage(final ByteArrayInputStream buf) throws IOException {
        super.receiveServerHelloMessage(buf);
        // The super call runs first, so the printed fields already hold what the ServerHello
        // negotiated.
        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client state after ServerHello is: ");
            System.out.println("\t-Peer: \"" + getPeerHostName() + ':' + getPeerPort() + '"');
            System.out.println("\t-ResumedSession: " + resumedSession);
            System.out.println("\t-MaxFragmentLength: "
                    + securityParameters.getMaxFragmentLength());
            System.out.println("\t-TruncatedHMac: " + securityParameters.isTruncatedHMac());
            System.out.println("\t-EncryptThenMAC: " + securityParameters.isEncryptThenMAC());
            System.out.println("\t-ExtendedMasterSecret: "
                    + securityParameters.isExtendedMasterSecret());
            System.out.println("\t-AllowCertificateStatus: " + allowCertificateStatus);
            System.out.println("\t-ExpectSessionTicket: " + expectSessionTicket);
        }
    }

    @Override
    protected void handleException(final short alertDescription, final String message,
            final Throwable cause) throws IOException {
        // When the client reports this condition, the cause skips both the debug output and the
        // superclass handling, which would otherwise raise an alert.
        if (isHttpClientAvailableHackOnGoing(cause)) {
            // the timeout is rethrown unchanged while the peer's availability hack is ongoing
            throw (SocketTimeoutException) cause;
        }
        // The debug print runs before the superclass handles the alert, so the alert still shows
        // up in the output if that handling throws.
        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client raised alert: "
                    + AlertDescription.getName(alertDescription) + " - message: " + message
                    + ((null == cause) ? "" : (" due to " + cause)));
            if (null != cause) {
                cause.printStackTrace();
            }
        }
        super.handleException(alertDescription, message, cause);
    }

    boolean isHttpClientAvailableHackOnGoing(final Throwable cause) {
        // Unlike getPeerHostName, this method checks the peer type first, so any other client type
        // simply answers false.
        if (!(getPeer() instanceof StandardNamesTlsClient)) {
            return false;
        }
        final StandardNamesTlsClient standardNamesTlsClient = (StandardNamesTlsClient) getPeer();
        return standardNamesTlsClient.isHttpClientAvailableHackOnGoing(cause);
    }

    /**
     * Both alert overrides only delegate to the superclass, which opens these protected methods to
     * the rest of this package.
     */
    @Override
    protected void raiseAlertFatal(final short alertDescription, final String message, final Throwable cause) throws IOException {
        super.raiseAlertFatal(alertDescription, message, cause);
    }

    @Override
    protected void raiseAlertWarning(final short alertDescription, final String message) throws IOException {
        super.raiseAlertWarning(alertDescription, message);
    }

    /** {@inheritDoc} */
    @Override
    protected void sendClientHelloMessage() throws IOException {
        super.sendClientHelloMessage();
        // This runs after the superclass has sent the ClientHello, so the offered suites,
        // compression methods and client extensions have already been filled in and can be
        // printed.
        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client (" + tlsClient.getClientVersion().toString()
                    + ") sent ClientHello version: "
                    + tlsClient.getClientHelloRecordLayerVersion().toString());
            System.out.println("TLS client offered CipherSuites: "
                    + JsseCipherSuite.MAPPER.map(JsseMapper.box(offeredCipherSuites)));
            System.out.println("TLS client offered CompressionMethods: "
                    + JsseCompressionMethod.MAPPER.map(JsseMapper.box(offeredCompressionMethods)));
            System.out.println("TLS client wrote extensions: ");
            JsseUtil.printExtensions(System.out, "\t-", clientExtensions);
        }
    }
}
