/*
 * Wraps the Bouncy Castle TLS client protocol so that other classes in this package can reach its
 * context, session and alert methods, and so that closing it also closes the raw streams. When
 * JSSE debugging is on, the ClientHello, ServerHello, handshake state and raised alerts are
 * printed to System.out, with numeric TLS codes turned into JSSE names where a mapping exists.
 * Alert handling first asks the peer client, which must be a StandardNamesTlsClient, whether a
 * SocketTimeoutException should be passed straight through instead of becoming a TLS alert.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SecurityParameters;
import org.bouncycastle.tls.ServerHello;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.TlsSession;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ExposedTlsClientProtocol extends TlsClientProtocol {

    /**
     * Kept beside the copies held by the superclass so that close can shut the raw streams itself
     * once the protocol has been closed.
     */
    private final InputStream input;
    private final OutputStream output;

    /**
     * Java requires the superclass call to come first, so the null checks on both streams run only
     * after super has received them.
     */
    ExposedTlsClientProtocol(final InputStream input, final OutputStream output) {
        super(input, output);
        CommonUtils.checkNotNull(input, "input");
        CommonUtils.checkNotNull(output, "output");
        this.input = input;
        this.output = output;
    }

    /**
     * Requires the client this protocol was connected with to be a StandardNamesTlsClient,
     * otherwise the cast throws ClassCastException; getPeerPort relies on the same cast.
     */
    @NotNull
    String getPeerHostName() {
        return ((StandardNamesTlsClient)tlsClient).getPeerHostName();
    }

    int getPeerPort() {
        return ((StandardNamesTlsClient)tlsClient).getPeerPort();
    }

    /**
     * Exposes the protected context to the package; getTlsSession reads the session from that same
     * context.
     */
    TlsContext getTlsContext() {
        return super.getContext();
    }

    TlsSession getTlsSession() {
        return getTlsContext().getSession();
    }

    /**
     * Protected methods are reachable from the package where they are declared, so overriding them
     * here lets other classes in this package call them; raiseAlertFatal and raiseAlertWarning
     * work the same way.
     */
    @Override
    protected void invalidateSession() {
        super.invalidateSession();
    }

    @Override
    public void flush() throws IOException {
        super.flush();
    }

    /**
     * Closes the protocol, then the input stream, then the output stream, and tries each step even
     * if an earlier one failed. The first IOException is kept and thrown at the end, and any later
     * failures are passed to ExceptionVersion.addSuppressed on it. When every step succeeds,
     * nothing is thrown.
     */
    @Override
    public void close() throws IOException {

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

        if (null != ioe) {
            throw ioe;
        }
    }

    /**
     * Each single-value formatter returns the JSSE name when the mapper knows the value and
     * otherwise returns a marked raw value, for example a cipher suite value 1234 with no mapping
     * gives "Unknown: 1234".
     */
    protected String formatProtocolVersion(final ProtocolVersion protocolVersion) {
        final JsseProtocolVersion jsseProtocolVersion = JsseProtocolVersion.MAPPER.fromValue(protocolVersion);
        if (null == jsseProtocolVersion) {
            return "Unknown: " + protocolVersion;
        }
        return jsseProtocolVersion.getJsseName();
    }

    protected String formatCipherSuite(final int cipherSuite) {
        final JsseCipherSuite jsseCipherSuite = JsseCipherSuite.MAPPER.fromValue(cipherSuite);
        if (null == jsseCipherSuite) {
            return "Unknown: " + cipherSuite;
        }
        return jsseCipherSuite.getJsseName();
    }

    /**
     * The mapper converts the whole boxed array at once, and an IllegalArgumentException from it
     * makes the method fall back to printing every raw number; formatCompressionMethods follows
     * the same pattern.
     */
    protected String formatCipherSuites(final int[] cipherSuites) {
        try {
            final Set<JsseCipherSuite> jsseCipherSuites = JsseCipherSuite.MAPPER.fromValues(JsseMapper.box(cipherSuites));
            return jsseCipherSuites.toString();
        } catch (final IllegalArgumentException iae) {
            return "Unknown: " + Arrays.toString(cipherSuites);
        }
    }

    protected String formatCompressionMethod(short compressionMethod) {
        final JsseCompressionMethod jsseCompressionMethod = JsseCompressionMethod.MAPPER.fromValue(compressionMethod);
        if (null == jsseCompressionMethod) {
            return "Unknown: " + compressionMethod;
        }
        return jsseCompressionMethod.getJsseName();
    }

    protected String formatCompressionMethods(short[] compressionMethods) {
        try {
            final Set<JsseCompressionMethod> jsseCompressionMethods = JsseCompressionMethod.MAPPER.fromValues(JsseMapper.box(compressionMethods));
            return jsseCompressionMethods.toString();
        } catch (final IllegalArgumentException iae) {
            return "Unknown: " + Arrays.toString(compressionMethods);
        }
    }

    @Override
    protected void processServerHelloMessage(final ServerHello serverHello) throws IOException {

        // The flag is read once so that the lines printed before and after the superclass call
        // match, even if the property changes in between.
        final boolean jsseDebugEnabled = JsseUtil.isJsseDebugEnabled();
        if (jsseDebugEnabled) {
            System.out.println("TLS client received ServerHello: ");
            System.out.println("\t-Protocol version: " + serverHello.getVersion());
            System.out.println("\t-HelloRetryRequest: " + serverHello.isHelloRetryRequest());
            final int cipherSuite = serverHello.getCipherSuite();
            final JsseCipherSuite jsseCipherSuite = JsseCipherSuite.MAPPER.fromValue(cipherSuite);
            if (null != jsseCipherSuite) {
                System.out.println("\t-Cipher Suite: " + jsseCipherSuite.getJsseName());
            } else {
                System.out.println("\t-Cipher Suite: unknown (" + cipherSuite + ")");
            }
            final byte[] random = serverHello.getRandom();
            if (null != random) {
                System.out.println("\t-Random: " + Strings.fromByteArray(Hex.encode(random)));
            }
            final byte[] sessionID = serverHello.getSessionID();
            if (null != sessionID) {
                System.out.println("\t-SessionID: " + Strings.fromByteArray(Hex.encode(sessionID)));
            }
            final Hashtable<Integer, byte[]> extensions = serverHello.getExtensions();
            if (null != extensions) {
                System.out.println("\t-TLS server extensions: ");
                JsseUtil.printExtensions(System.out, "\t\t-", extensions);
            }
        }

        // The superclass applies the ServerHello, which sets resumedSession, expectSessionTicket
        // and the handshake security parameters, so the state below can only be printed after this
        // call.
        super.processServerHelloMessage(serverHello);

        if (jsseDebugEnabled) {
            System.out.println("TLS client state after ServerHello is: ");
            System.out.println("\t-Peer: \"" + getPeerHostName() + ':' + getPeerPort() + "\"");
            System.out.println("\t-ResumedSession: " + resumedSession);
            final SecurityParameters securityParameters = getContext().getSecurityParametersHandshake();
            System.out.println("\t-MaxFragmentLength: " + securityParameters.getMaxFragmentLength());
            System.out.println("\t-TruncatedHMac: " + securityParameters.isTruncatedHMac());
            System.out.println("\t-EncryptThenMAC: "+ securityParameters.isEncryptThenMAC());
            System.out.println("\t-ExtendedMasterSecret: " + securityParameters.isExtendedMasterSecret());
            System.out.println("\t-StatusRequestVersion: " + securityParameters.getStatusRequestVersion());
            System.out.println("\t-ExpectSessionTicket: " + expectSessionTicket);
        }
    }

    @Override
    protected void handleException(short alertDescription, String message, Throwable cause) throws IOException {

        // When the peer reports that its special case is in progress, the cause is rethrown
        // straight away, which skips the debug output and the superclass alert handling.
        if (isHttpClientAvailableHackOnGoing(cause)) {
            throw (SocketTimeoutException)cause;
        }

        // With no cause, the message line ends after the message text; with a cause, " due to "
        // and the cause are added and its stack trace is printed.
        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client raised alert: " + AlertDescription.getName(alertDescription) +
                " - message: " + message + (null == cause ? "" : " due to " + cause));
            if (null != cause) {
                cause.printStackTrace();
            }
        }

        super.handleException(alertDescription, message, cause);
    }

    /**
     * Returns false for any peer that is not a StandardNamesTlsClient, so those peers always get
     * the normal alert handling.
     */
    boolean isHttpClientAvailableHackOnGoing(final Throwable cause) {

        if (!(getPeer() instanceof StandardNamesTlsClient)) {
            return false;
        }

        final StandardNamesTlsClient standardNamesTlsClient = (StandardNamesTlsClient)getPeer();
        return standardNamesTlsClient.isHttpClientAvailableHackOnGoing(cause);
    }

    @Override
    protected void raiseAlertFatal(short alertDescription, String message, Throwable cause) throws IOException {
        super.raiseAlertFatal(alertDescription, message, cause);
    }

    @Override
    protected void raiseAlertWarning(short alertDescription, String message) throws IOException {
        super.raiseAlertWarning(alertDescription, message);
    }

    @Override
    protected void sendClientHelloMessage() throws IOException {

        // The superclass builds and sends the message and fills clientHello and clientExtensions,
        // so the debug output has to come after it.
        super.sendClientHelloMessage();

        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client (" + clientHello.getVersion() + ") sent ClientHello");
            final byte[] sessionID = clientHello.getSessionID();
            // An empty session ID means no session is being resumed, so it is printed only when it
            // has at least one byte.
            if (null != sessionID && sessionID.length > 0) {
                System.out.println("TLS client offered sessionID: " + Strings.fromByteArray(Hex.encode(sessionID)));
            }
            System.out.println("TLS client offered CipherSuites: " +
                JsseCipherSuite.MAPPER.map(JsseMapper.box(clientHello.getCipherSuites())));
            System.out.println("TLS client wrote extensions: ");
            JsseUtil.printExtensions(System.out, "\t-", clientExtensions);
        }
    }

    /**
     * Converts the chain to X.509 certificates and describes only the first one, which in TLS is
     * the sender's own certificate. It returns an empty string if conversion fails or the chain is
     * empty; otherwise it returns a newline followed by tab-indented detail lines.
     */
    protected String appendCertificateDetails(final Certificate certificate) {

        final X509Certificate[] x509Certificates;
        try {
            x509Certificates = CertificateUtil.convert(certificate.getCertificateList());
        } catch (final IOException e) {
            return "";
        } catch (final CertificateException e) {
            return "";
        }

        if (x509Certificates.length == 0) {
            return "";
        }

        final StringBuilder sb = new StringBuilder(256);
        sb.append('\n');
        CertificateUtil.appendCertificateDetails(x509Certificates[0], sb, "\t", "\n");
        return sb.toString();
    }
}
