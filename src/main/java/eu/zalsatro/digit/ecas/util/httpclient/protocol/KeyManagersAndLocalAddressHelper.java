/*
 * Resolves the client key managers and the local bind address to use when opening a TLS connection
 * to a fixed target host and port. getKeyManagersAndInetAddress first asks a WebLogic-specific
 * helper, loaded by reflection. Only when that yields null does it build key managers from the
 * JSSE javax.net.ssl.keyStore* system properties. On that JSSE path, an identity helper, also
 * loaded by reflection, may choose a local address matching the first client certificate. A
 * missing optional helper class is tolerated, and a null overall result means no client
 * certificate is configured.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.security.AccessController;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * <p>Helper that will find out the key managers to use and local address based on the JSSE system properties
 * or in the application server specific property store (e.g. WebLogic).</p>
 *
 */
final class KeyManagersAndLocalAddressHelper {
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(KeyManagersAndLocalAddressHelper.class);

    /**
     * Keystore type that is accepted without a password property and whose key manager factory is
     * initialised with a null key password.
     */
    private static final String PKCS11_KEYSTORE_TYPE = "PKCS11";

    /**
     * Keystore path value for which no file is opened, so ks.load receives a null stream.
     */
    private static final String NONE = "NONE";

    /**
     * Target host and port, set once in the constructor and forwarded unchanged to both reflective
     * helpers.
     */
    private final InetAddress ecasInetAddress;
    private final int ecasPort;

    /**
     * Keeps null as null, so an unset password property reaches KeyStore.load, getKey and
     * KeyManagerFactory.init as null rather than as an empty array.
     */
    static char[] getPasswordNullable(final String password) {
        return null == password ? null : password.toCharArray();
    }

    /**
     * Builds a multi-line debug description: each manager is numbered like "KeyManager 1/2",
     * followed by its RSA client aliases and the subject name of every certificate in each alias
     * chain. A null array gives "none". Every element must be an X509KeyManager, or the cast
     * throws ClassCastException.
     */
    static String toString(final KeyManager[] keyManagers) {
        if (null == keyManagers) {
            return "none";
        }
        final StringBuffer sb = new StringBuffer();

        sb.append(Line.EOL);

        for (int i = 0; i < keyManagers.length; i++) {
            final X509KeyManager keyManager = (X509KeyManager) keyManagers[i];
            sb.append("KeyManager ").append(i + 1).append('/').append(keyManagers.length).append(": ").append(keyManager);
            sb.append(Line.EOL);
            if (null != keyManager) {
                // Only RSA aliases are listed; a null issuer array places no restriction on the
                // issuer.
                final String[] aliases = keyManager.getClientAliases("RSA", null);
                if (null != aliases) {
                    for (int j = 0; j < aliases.length; j++) {
                        final String alias = aliases[j];
                        sb.append("\talias ").append(j + 1).append('/').append(aliases.length).append(": \"").append(alias).append("\": ");
                        sb.append(Line.EOL);
                        if (null != alias) {
                            final X509Certificate[] certificateChain = keyManager.getCertificateChain(alias);
                            if (null != certificateChain) {
                                for (int k = 0; k < certificateChain.length; k++) {
                                    final X509Certificate x509Certificate = certificateChain[k];
                                    sb.append("\t\tcertificate ").append(k + 1).append('/').append(certificateChain.length).append(": \"");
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

    KeyManagersAndLocalAddressHelper(final InetAddress ecasInetAddress, final int ecasPort) {
        this.ecasInetAddress = ecasInetAddress;
        this.ecasPort = ecasPort;
    }

    /**
     * The WebLogic lookup runs first, and the JSSE lookup runs only when it returns null. Both may
     * return null. Reflection failures other than a missing class propagate to the caller.
     */
    KeyManagersAndLocalAddress getKeyManagersAndInetAddress() throws Exception {
        KeyManagersAndLocalAddress result = getWebLogicKeyManagersAndLocalAddress();
        if (null == result) {
            result = getStandardKeyManagersAndLocalAddress();
        }

        if (LOG.isDebugEnabled()) {
            final String message;
            if (null == result) {
                message = "no client certificate found, using any local client address";
            } else {
                // The message is built only when debug is enabled, because toString walks every
                // alias and certificate chain.
                message = new StringBuffer().append("Using local client address: \"").append(result.getLocalAddress()).append("\" and keyManagers: ").append(toString(result.getKeyManagers())).toString();
            }
            LOG.debug(message);
        }
        return result;
    }

    /**
     * Runs inside doPrivileged because it reads system properties and opens a file. Checked
     * exceptions thrown from run arrive wrapped in PrivilegedActionException.
     */
    private KeyManagersAndLocalAddress getStandardKeyManagersAndLocalAddress() throws PrivilegedActionException {
        return (KeyManagersAndLocalAddress) AccessController.doPrivileged(new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                final String standardKeyStore = System.getProperty("javax.net.ssl.keyStore");
                // An unset type property falls back to the platform default keystore type.
                String standardKeyStoreType = System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType());
                final String standardKeyStoreProvider = System.getProperty("javax.net.ssl.keyStoreProvider");
                final String standardKeyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");

                // A keystore is loaded only when the path is non-blank and either a password is
                // set or the type is PKCS11. For example, a JKS path with no password skips to the
                // null return.
                if (null != standardKeyStore && 0 != standardKeyStore.trim().length()) {
                    if (null != standardKeyStorePassword || PKCS11_KEYSTORE_TYPE.equals(standardKeyStoreType)) {

                        final boolean debugEnabled = LOG.isDebugEnabled();
                        if (debugEnabled) {
                            LOG.debug(new StringBuffer().append("Using JSSE System property \"javax.net.ssl.keyStore\"=\"").append(standardKeyStore).append("\"").toString());
                            LOG.debug(new StringBuffer().append("Using JSSE System property \"javax.net.ssl.keyStoreType\"=\"").append(standardKeyStoreType).append("\"").toString());
                            LOG.debug(new StringBuffer().append("Using JSSE System property \"javax.net.ssl.keyStoreProvider\"=\"").append(standardKeyStoreProvider).append("\"").toString());
                            // The password value is never logged.
                            LOG.debug("Using JSSE System property \"javax.net.ssl.keyStorePassword\"=\"***\"");
                        }
                        KeyStore ks;
                        FileInputStream fs = null;
                        try {
                            // For the path "NONE", fs stays null, matching keystores not backed by
                            // a file.
                            if (0 != standardKeyStore.trim().length() && !NONE.equals(standardKeyStore)) {
                                fs = new FileInputStream(standardKeyStore);
                            }
                            // Covers a type property set to a blank string, which the default in
                            // getProperty does not catch.
                            if (null == standardKeyStoreType || 0 == standardKeyStoreType.trim().length()) {
                                standardKeyStoreType = KeyStore.getDefaultType();
                            }
                            // The provider is optional; when it is blank, the first provider
                            // supporting the type is used.
                            if (null == standardKeyStoreProvider || 0 == standardKeyStoreProvider.trim().length()) {
                                ks = KeyStore.getInstance(standardKeyStoreType);
                            } else {
                                ks = KeyStore.getInstance(standardKeyStoreType, standardKeyStoreProvider);
                            }
                            ks.load(fs, getPasswordNullable(standardKeyStorePassword));

                            // This diagnostic pass only logs. It tries every key entry with the
                            // store password and reports whether any key could be recovered, but
                            // it never changes the result.
                            if (debugEnabled) {
                                LOG.debug(new StringBuffer().append("Able to load keyStore from JSSE System properties (").append(standardKeyStore).append("): ").append(ks).toString());

                                final Enumeration aliases = ks.aliases();
                                boolean keyFound = false;
                                while (aliases.hasMoreElements()) {
                                    final String alias = (String) aliases.nextElement();
                                    if (ks.isKeyEntry(alias)) {
                                        try {
                                            final Key key = ks.getKey(alias, getPasswordNullable(standardKeyStorePassword));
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
                            // The finally block closes the stream even when load or the diagnostic
                            // pass throws.
                            if (null != fs) {
                                fs.close();
                                fs = null;
                            }
                        }
                        // Keys are then extracted through the platform default KeyManagerFactory
                        // algorithm, using the already loaded ks.
                        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        // PKCS11 keystores are initialised without a key password
                        if (PKCS11_KEYSTORE_TYPE.equals(standardKeyStoreType)) {
                            keyManagerFactory.init(ks, null);
                        } else {
                            keyManagerFactory.init(ks, getPasswordNullable(standardKeyStorePassword));
                        }

                        // These managers are returned as-is; local address selection below only
                        // reads them.
                        final KeyManager[] standardKeyManagers = keyManagerFactory.getKeyManagers();

                        // Null here means any local address will be used.
                        InetAddress localAddress = null;

                        try {
                            // The helper is loaded by name so that its absence only skips address
                            // matching. Other reflection failures propagate wrapped in
                            // PrivilegedActionException.
                            final Class identityLocalAddressHelperClass = Class.forName("eu.zalsatro.digit.ecas.util.httpclient.protocol.IdentityLocalAddressHelper", true, KeyManagersAndLocalAddressHelper.class.getClassLoader());

                            if (null != standardKeyManagers && standardKeyManagers.length > 0) {
                                // Only the first key manager, its first RSA alias and element 0 of
                                // that alias's chain, the end-entity certificate, are used. Any
                                // empty or null level leaves localAddress null.
                                final X509KeyManager x509KeyManager = (X509KeyManager) standardKeyManagers[0];
                                final String[] clientAliases = x509KeyManager.getClientAliases("RSA", null);
                                if (null != clientAliases && clientAliases.length > 0) {
                                    final X509Certificate[] x509Certificates = x509KeyManager.getCertificateChain(clientAliases[0]);
                                    if (null != x509Certificates && x509Certificates.length > 0) {
                                        // These two values are passed unchanged as the helper's
                                        // (int, int) constructor arguments.
                                        final int hops = 10;
                                        final int timeoutMillis = 20000;
                                        final Object identityLocalAddressHelper = identityLocalAddressHelperClass.getDeclaredConstructor(new Class[]{Integer.TYPE, Integer.TYPE}).newInstance(new Object[]{new Integer(hops), new Integer(timeoutMillis)});
                                        // The helper receives the leaf certificate together with
                                        // the target address and port, and its returned
                                        // InetAddress, possibly null, becomes the bind address.
                                        localAddress = ((InetAddress) identityLocalAddressHelperClass.getDeclaredMethod("findReachableLocalAddressMatchingCertificate", new Class[]{X509Certificate.class, InetAddress.class, Integer.TYPE}).invoke(identityLocalAddressHelper, new Object[]{x509Certificates[0], ecasInetAddress, new Integer(ecasPort)}));
                                    }
                                }
                            }
                        } catch (ClassNotFoundException cnfe) {
                            // ignore, the identity helper is not available: any local address is used
                        }
                        // Key managers, the chosen address and an empty map go into the result.
                        return new KeyManagersAndLocalAddress(standardKeyManagers, localAddress, Collections.EMPTY_MAP);
                    }
                }
                // Reached when no keystore path is set, or when the password is missing for a
                // non-PKCS11 type.
                return null;
            }
        });
    }

    /**
     * Returns null unless the class weblogic.Server is present and its package reports a major
     * version above 8.
     */
    private KeyManagersAndLocalAddress getWebLogicKeyManagersAndLocalAddress() throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        KeyManagersAndLocalAddress result = null;
        try {
            final Class weblogicServer = Class.forName("weblogic.Server", true, KeyManagersAndLocalAddressHelper.class.getClassLoader());
            // The version comes from the jar manifest of the weblogic.Server package.
            String weblogicVersion = weblogicServer.getPackage().getImplementationVersion();
            // The major version is the text before the first dot: "12.2.1" gives 12 and proceeds,
            // "8.1" gives 8 and is skipped, and a version with no dot yields null.
            final int dot = weblogicVersion.indexOf('.');
            if (dot != -1) {
                final int majorVersion = Integer.parseInt(weblogicVersion.substring(0, dot));
                if (majorVersion > 8) {
                    final Class webLogicServerIdentityHelperClass = Class.forName("eu.zalsatro.digit.ecas.util.httpclient.protocol.WebLogicServerIdentityHelper", true, KeyManagersAndLocalAddressHelper.class.getClassLoader());
                    // Needs a public no-argument constructor on the helper class.
                    final Object webLogicServerIdentityHelper = webLogicServerIdentityHelperClass.newInstance();
                    // The helper's own result, which may be null, is passed back; null triggers
                    // the JSSE fallback in getKeyManagersAndInetAddress.
                    result = (KeyManagersAndLocalAddress) webLogicServerIdentityHelperClass.getDeclaredMethod("getKeyManagersAndInetAddress", new Class[]{InetAddress.class, Integer.TYPE}).invoke(webLogicServerIdentityHelper, new Object[]{ecasInetAddress, new Integer(ecasPort)});
                }
            }
        } catch (ClassNotFoundException cnfe) {
            // ignore, we're probably not running inside WebLogic
        }
        return result;
    }
}
