/*
 * Chooses the client key managers and local source address for connections to the ECAS server.
 * getKeyManagersAndInetAddress first tries the JSSE keystore System properties inside a privileged
 * block, validating the keystore by loading it. It then takes key managers from the runtime's
 * default SSL context and, where a helper class can be loaded, a local address matching the first
 * RSA client certificate. When the properties are unusable, it asks a WebLogic helper instead, but
 * only on WebLogic 9 or later. The static toString renders the chosen key managers, aliases and
 * certificate subjects for the debug log.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.AccessController;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivilegedExceptionAction;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * Finds out the key managers and the local address to use to communicate with
 * the ECAS Server, either from the JSSE System properties or from WebLogic.
 */
final class KeyManagersAndLocalAddressHelper {

    /**
     * Every debug message in this class goes through this logger; each message is built only after
     * an isDebugEnabled check, so the string concatenation costs nothing when debug is off.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(KeyManagersAndLocalAddressHelper.class);

    /**
     * PKCS11 keystore type, which needs no password.
     */
    private static final String PKCS11_KEYSTORE_TYPE = "PKCS11";

    /**
     * Keystore location meaning that no file is to be read.
     */
    private static final String NONE = "NONE";

    /**
     * The ECAS server's {@link InetAddress}.
     */
    private final InetAddress ecasInetAddress;

    /**
     * The ECAS server's port.
     *
     * @see #ecasInetAddress
     */
    private final int ecasPort;

    /**
     * Full constructor.
     *
     * @param ecasInetAddress ECAS server's {@link InetAddress}.
     * @param ecasPort        ECAS server's port.
     */
    KeyManagersAndLocalAddressHelper(final InetAddress ecasInetAddress, final int ecasPort) {

        // Both values are only passed on, through reflection, to the local address helpers; this
        // class never connects to them itself.
        this.ecasInetAddress = ecasInetAddress;
        this.ecasPort = ecasPort;
    }

    /**
     * Finds out the key managers and the local address to use to communicate with
     * the ECAS Server.
     *
     * @return the key managers and the local address to use to communicate with
     * the ECAS Server.
     */
    KeyManagersAndLocalAddress getKeyManagersAndInetAddress() throws Exception {

        // The whole JSSE branch runs privileged so that reading System properties, opening the
        // keystore file and the reflective setAccessible call work under a security manager; a
        // checked exception thrown inside reaches the caller wrapped in a
        // PrivilegedActionException.
        KeyManagersAndLocalAddress result = (KeyManagersAndLocalAddress) AccessController.doPrivileged(
                new PrivilegedExceptionAction() {

                    /**
                     * Loads the KeyStore using the JSSE System Properties.
                     */
                    public Object run() throws Exception {

                        // read the JSSE keystore System properties
                        String standardKeyStore = System.getProperty("javax.net.ssl.keyStore");
                        // Supplying the default type here means the type is only empty when the
                        // property was explicitly set to an empty string, which the check further
                        // down handles.
                        String standardKeyStoreType = System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType());
                        String standardKeyStoreProvider = System.getProperty("javax.net.ssl.keyStoreProvider");
                        String standardKeyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");

                        // The JSSE branch needs a non-empty keystore location plus either a
                        // password or the PKCS11 type; for example keyStore="NONE" with type
                        // "PKCS11" and no password passes, while a file path with no password and
                        // type "jks" falls through to the WebLogic lookup.
                        if ((null != standardKeyStore) && (standardKeyStore.length() != 0) && ((null != standardKeyStorePassword) || (PKCS11_KEYSTORE_TYPE.equals(standardKeyStoreType)))) {

                            final boolean debugEnabled = LOG.isDebugEnabled();

                            if (debugEnabled) {

                                LOG.debug(new StringBuffer().append("Using JSSE System property \"javax.net.ssl.keyStore\"=\"").append(standardKeyStore).append("\"").toString());
                                LOG.debug(new StringBuffer().append("Using JSSE System property \"javax.net.ssl.keyStoreType\"=\"").append(standardKeyStoreType).append("\"").toString());
                                LOG.debug(new StringBuffer().append("Using JSSE System property \"javax.net.ssl.keyStoreProvider\"=\"").append(standardKeyStoreProvider).append("\"").toString());
                                LOG.debug("Using JSSE System property \"javax.net.ssl.keyStorePassword\"=\"***\"");
                            }

                            FileInputStream fs = null;
                            try {
                                // For the location "NONE" no file is opened and the keystore is
                                // loaded from a null stream, as token-based keystores such as
                                // PKCS11 expect.
                                if ((standardKeyStore.length() != 0) && (!NONE.equals(standardKeyStore))) {
                                    fs = new FileInputStream(standardKeyStore);
                                }

                                // create the KeyStore for this file
                                KeyStore ks = null;
                                // A provider is only honoured when a non-empty type is given; an
                                // empty type always uses the platform default type, whatever
                                // provider is set.
                                if ((null == standardKeyStoreType) || (standardKeyStoreType.length() == 0)) {
                                    ks = KeyStore.getInstance(KeyStore.getDefaultType());
                                } else {
                                    if ((null == standardKeyStoreProvider) || (standardKeyStoreProvider.length() == 0)) {
                                        ks = KeyStore.getInstance(standardKeyStoreType);
                                    } else {
                                        ks = KeyStore.getInstance(standardKeyStoreType, standardKeyStoreProvider);
                                    }
                                }
                                // Loading here makes a wrong path, type or password fail now with
                                // an exception instead of silently yielding no client certificate;
                                // a missing password is passed as a null char array.
                                ks.load(fs, null == standardKeyStorePassword ? null : standardKeyStorePassword.toCharArray());
                                // This alias walk only produces diagnostics: it tries the
                                // configured password on every key entry and logs success or
                                // failure, but changes neither the keystore nor the result.
                                if (debugEnabled) {

                                    LOG.debug(new StringBuffer().append("Able to load keyStore from JSSE System properties (").append(standardKeyStore).append("): ").append(ks).toString());

                                    // Try to recover some key
                                    Enumeration aliases = ks.aliases();
                                    boolean keyFound = false;
                                    while (aliases.hasMoreElements()) {
                                        String alias = (String) aliases.nextElement();
                                        if (ks.isKeyEntry(alias)) {
                                            try {
                                                Key key = ks.getKey(alias, null == standardKeyStorePassword ? null : standardKeyStorePassword.toCharArray());
                                                keyFound = true;
                                                LOG.debug(new StringBuffer().append("Recovered key with alias \"").append(alias).append("\" in keyStore from JSSE System properties (").append(standardKeyStore).append("): ").append(null == key ? null : key.getAlgorithm()).toString());
                                            } catch (UnrecoverableKeyException uke) {
                                                LOG.debug(new StringBuffer().append("Unable to recover key with alias \"").append(alias).append("\" in keyStore from JSSE System properties (").append(standardKeyStore).append(") due to ").append(uke).toString(), uke);
                                            }

                                        }
                                    }
                                    if (!keyFound) {
                                        LOG.debug(new StringBuffer().append("Unable to recover any key at all in the keyStore loaded from JSSE System properties (").append(standardKeyStore).append(") using the configured System property password.").toString());
                                    }
                                }

                            } finally {
                                // The finally block closes the file whether or not loading or the
                                // debug walk threw.
                                if (null != fs) {
                                    fs.close();
                                    fs = null;
                                }
                            }

                            // Get the KeyManager using reflection
                            Class defaultSSLContextImplClass = Class.forName("com.sun.net.ssl.internal.ssl.DefaultSSLContextImpl");
                            // The key managers come from a JDK-internal default SSL context class
                            // found by name, not from the KeyStore loaded above. A missing class
                            // or method throws here and ends the whole lookup with an exception.
                            Method getDefaultKeyManagerMethod = defaultSSLContextImplClass.getDeclaredMethod("getDefaultKeyManager");
                            getDefaultKeyManagerMethod.setAccessible(true);
                            // The method is static, so the receiver passed to invoke is ignored.
                            KeyManager[] standardKeyManagers = (KeyManager[]) getDefaultKeyManagerMethod.invoke(defaultSSLContextImplClass);

                            // Make an identity local address helper to find the local address
                            InetAddress localAddress = null;
                            try {
                                // If the identity helper class cannot be loaded, the
                                // ClassNotFoundException is swallowed and the key managers are
                                // still returned, with a null local address.
                                Class identityLocalAddressHelperClass = Class.forName("eu.zalsatro.digit.ecas.util.httpclient.protocol.IdentityLocalAddressHelper", true, KeyManagersAndLocalAddressHelper.class.getClassLoader());
                                if ((null != standardKeyManagers) && (standardKeyManagers.length > 0)) {
                                    // Only the first key manager is consulted, and it must be an
                                    // X509KeyManager or the cast throws.
                                    X509KeyManager x509KeyManager = (X509KeyManager) standardKeyManagers[0];
                                    // Only RSA client aliases count; the first alias's certificate
                                    // chain is used, and its first certificate is the one matched
                                    // against local addresses.
                                    String[] clientAliases = x509KeyManager.getClientAliases("RSA", null);
                                    if ((null != clientAliases) && (clientAliases.length > 0)) {
                                        X509Certificate[] x509Certificates = x509KeyManager.getCertificateChain(clientAliases[0]);
                                        if ((null != x509Certificates) && (x509Certificates.length > 0)) {
                                            // These values, 10 hops and 20 * 1000 = 20000
                                            // milliseconds, are handed to the helper's (int, int)
                                            // constructor.
                                            int hops = 10;
                                            int timeoutMillis = 20 * 1000;

                                            // The Integer array works as constructor arguments
                                            // because reflection unwraps each Integer to its int
                                            // parameter.
                                            Object identityLocalAddressHelper = identityLocalAddressHelperClass.getDeclaredConstructor(new Class[]{int.class, int.class}).newInstance(new Integer[]{new Integer(hops), new Integer(timeoutMillis)});

                                            // The lookup gets the certificate together with the
                                            // ECAS address and port; a null answer leaves the
                                            // local address unset.
                                            localAddress = (InetAddress) identityLocalAddressHelperClass.getDeclaredMethod("findReachableLocalAddressMatchingCertificate", new Class[]{X509Certificate.class, InetAddress.class, int.class}).invoke(identityLocalAddressHelper, new Object[]{x509Certificates[0], ecasInetAddress, new Integer(ecasPort)});
                                        }
                                    }
                                }

                            } catch (ClassNotFoundException ignore) {
                                // ignore
                            }
                            // Whenever the JSSE properties are usable, a result is built even when
                            // no local address was found, so the WebLogic fallback is skipped in
                            // that case; the third argument is always an empty map.
                            return new KeyManagersAndLocalAddress(
                                    standardKeyManagers,
                                    localAddress,
                                    Collections.EMPTY_MAP
                            );
                        } else {
                            // no usable JSSE keystore configuration
                            return null;
                        }
                    }
                });

        // The WebLogic fallback runs only when the JSSE branch returned null, and it runs outside
        // the privileged block.
        if (null == result) {
            try {
                // First, find out if this is WebLogic
                Class weblogicServer = Class.forName("weblogic.Server", true, KeyManagersAndLocalAddressHelper.class.getClassLoader());
                String weblogicVersion = weblogicServer.getPackage().getImplementationVersion();
                int dot = weblogicVersion.indexOf('.');
                if ((dot != -1) && (Integer.parseInt(weblogicVersion.substring(0, dot)) > 8)) {
                    // Version 9 or later
                    Class webLogicServerIdentityHelperClass = Class.forName("eu.zalsatro.digit.ecas.util.httpclient.protocol.WebLogicServerIdentityHelper", true, KeyManagersAndLocalAddressHelper.class.getClassLoader());
                    // The helper is created through its no-argument constructor and then called
                    // reflectively with the ECAS address and port.
                    Object webLogicServerIdentityHelper = webLogicServerIdentityHelperClass.newInstance();
                    result = (KeyManagersAndLocalAddress) webLogicServerIdentityHelperClass.getDeclaredMethod("getKeyManagersAndInetAddress",
                            new Class[]{
                                    InetAddress.class,
                                    Integer.TYPE
                            }
                    ).invoke(
                            webLogicServerIdentityHelper,
                            new Object[]{
                                    ecasInetAddress,
                                    new Integer(ecasPort)
                            }
                    );
                }
            } catch (ClassNotFoundException cnfe) {
                // ignore
            }
        }

        // A null result here means neither source applied, and the caller then connects with no
        // client certificate from any local address.
        if (LOG.isDebugEnabled()) {
            String message;
            if (null == result) {
                message = "no client certificate found, using any local client address";
            } else {
                message = new StringBuffer().append("Using local client address: \"").append(result.getLocalAddress()).append("\" and keyManagers: ").append(toString(result.getKeyManagers())).toString();
            }
            LOG.debug(message);
        }

        return result;
    }

    /**
     * Returns a displayable representation of this set of {@link KeyManager}s.
     *
     * @param keyManagers the key manager for which to return a displayable representation.
     * @return a displayable representation of this set of {@link KeyManager}s.
     */
    static String toString(final KeyManager[] keyManagers) {

        // A null array is shown as "none", while an empty array yields just a line break.
        if (null == keyManagers) {
            return "none";
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(Line.EOL);
        for (int i = 0; i < keyManagers.length; i++) {
            // Each entry is cast to X509KeyManager, so a key manager of another kind throws a
            // ClassCastException here.
            X509KeyManager x509KeyManager = (X509KeyManager) keyManagers[i];
            // Counters are one-based with the total appended, for example "KeyManager 1/2: ",
            // followed by the manager's own toString.
            sb.append("KeyManager ").append(i + 1).append('/').append(keyManagers.length).append(": ").append(x509KeyManager);
            sb.append(Line.EOL);
            if (null != x509KeyManager) {
                // Only RSA client aliases are listed, as in the local address lookup, and a null
                // alias array adds no alias lines.
                String[] clientAliases = x509KeyManager.getClientAliases("RSA", null);
                if (null != clientAliases) {
                    for (int j = 0; j < clientAliases.length; j++) {
                        String clientAlias = clientAliases[j];
                        sb.append("\talias ").append(j + 1).append('/').append(clientAliases.length).append(": \"").append(clientAlias).append("\": ");
                        sb.append(Line.EOL);
                        // A null alias still gets a line but no certificate lookup.
                        if (null != clientAlias) {
                            X509Certificate[] x509Certificates = x509KeyManager.getCertificateChain(clientAlias);
                            if (null != x509Certificates) {
                                for (int k = 0; k < x509Certificates.length; k++) {
                                    X509Certificate x509Certificate = x509Certificates[k];
                                    sb.append("\t\tcertificate ").append(k + 1).append('/').append(x509Certificates.length).append(": \"");
                                    // Each certificate in the chain is shown by its subject
                                    // distinguished name in RFC 2253 form, indented one level
                                    // below its alias.
                                    sb.append(x509Certificate.getSubjectX500Principal().getName()).append("\"");
                                    sb.append(Line.EOL);
                                }
                            }
                        }
                    }
                }
            }
        }
        return sb.toString();
    }
}
