/*
 * Configures JVM-wide TLS system properties once, when the class is initialized, and then fixes
 * two ordered allow-lists: cipher suites and protocol versions. The static block first sets the
 * properties inside a privileged action. It then reads back the ephemeral Diffie-Hellman key size
 * to decide whether DHE suites go in, so the property step must come before the suite step. Java
 * version checks choose which suites are listed. The public methods only read the two shared,
 * unmodifiable sets, either returning them or matching them against an array the caller passes in.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.util.JavaVersion;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TlsStrengthener {
    /**
     * Cipher suites in preference order, strongest first; built once during class initialization
     * and read-only afterwards.
     */
    private static final Set<String> ALLOWED_CIPHER_SUITES;
    /**
     * Always TLSv1.2, TLSv1.1, TLSv1 in that order, whatever the Java version; callers narrow it
     * to what their runtime offers through getCommonEnabledProtocols.
     */
    private static final Set<String> ALLOWED_SECURE_PROTOCOLS;

    static {
        final boolean isJava7OrBetter = JavaVersion.isJava7OrBetter();
        final boolean isJava8OrBetter = JavaVersion.isJava8OrBetter();

        try {
            // Properties are set with this class's own permissions. If a security manager still
            // denies the action, the SecurityException below leaves the properties as they were
            // and initialization continues.
            AccessController.doPrivileged(
                    new PrivilegedAction<Void>() {
                        @Override
                        public Void run() {
                            try {
                                // A failure here is only printed; the properties below are still
                                // set.
                                JceUnlimitedStrengthHelper.enableJceUnlimitedStrength();
                            }
                            catch (final Exception ex) {
                                System.out.println("TlsStrengthener: Unable to activate the Java Cryptography Extension (JCE) Unlimited Strength - You must install the Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files into your JRE!");
                                ex.printStackTrace();
                            }

                            System.setProperty("com.sun.net.ssl.rsaPreMasterSecretFix", "true");

                            // Lets the JSSE talk to peers that do not send the renegotiation
                            // extension, while the next property keeps insecure renegotiation
                            // itself disabled.
                            System.setProperty("sun.security.ssl.allowLegacyHelloMessages", "true");

                            System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "false");

                            final boolean java8OrBetter = JavaVersion.isJava8OrBetter();

                            //Ephemeral Diffie-Hellman key size used during the TLS handshake
                            if (java8OrBetter) {
                                System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");
                            }

                            if (java8OrBetter) {
                                // Java 8 and later offer TLSv1.2 down to TLSv1, both for
                                // HttpsURLConnection (https.protocols) and for default client SSL
                                // contexts (jdk.tls.client.protocols). Older runtimes are limited
                                // to TLSv1, and only through https.protocols.
                                System.setProperty("https.protocols", "TLSv1.2,TLSv1.1,TLSv1");
                                System.setProperty("jdk.tls.client.protocols", "TLSv1.2,TLSv1.1,TLSv1");
                            }
                            else {
                                System.setProperty("https.protocols", "TLSv1");
                            }

                            if (java8OrBetter) {
                                //Reject client initiated renegotiation
                                System.setProperty("jdk.tls.rejectClientInitiatedRenegotiation", "true");
                            }

                            return null;
                        }
                    }
            );
        }
        catch (final SecurityException forbidden) {
            //not permitted: the system properties are left unchanged
        }

        String ephemeralDHKeySize = null;
        if (isJava8OrBetter) {
            // The value is read back rather than assumed, because the earlier block may have been
            // denied and left another value. A denied read leaves null, which excludes every DHE
            // suite.
            try {
                ephemeralDHKeySize = AccessController.doPrivileged(
                        new PrivilegedAction<String>() {
                            @Override
                            public String run() {
                                return System.getProperty("jdk.tls.ephemeralDHKeySize");
                            }
                        }
                );
            }
            catch (final SecurityException forbidden) {
                //not permitted: the key size stays unknown
            }
        }

        //DHE suites are only allowed when 2048-bit ephemeral DH keys are in effect
        final boolean isEphemeralDHSecure = "2048".equals(ephemeralDHKeySize);

        // Insertion order is the preference order: AES-256 GCM, then AES-128 GCM, then CBC with
        // SHA-2 MACs, then CBC with SHA-1. Inside each group the order is ECDHE-RSA, ECDHE-ECDSA,
        // DHE-RSA, then plain RSA. For example, on Java 7 the DH size is never read, so no DHE
        // suite appears and the first entry is TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384.
        final Set<String> enabledCipherSuites = new LinkedHashSet<String>();
        if (isJava8OrBetter) {
            enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
            enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
        }
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384");
        }
        if (isJava8OrBetter) {
            enabledCipherSuites.add("TLS_RSA_WITH_AES_256_GCM_SHA384");
        }

        if (isJava8OrBetter) {
            enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
            enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
        }
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256");
        }
        if (isJava8OrBetter) {
            enabledCipherSuites.add("TLS_RSA_WITH_AES_128_GCM_SHA256");
        }

        if (isJava7OrBetter) {
            enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
            enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
        }
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
        }
        if (isJava7OrBetter) {
            enabledCipherSuites.add("TLS_RSA_WITH_AES_256_CBC_SHA256");
        }

        // CBC suites with SHA-1 are listed on every Java version.
        enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA");
        enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA");
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
        }
        enabledCipherSuites.add("TLS_RSA_WITH_AES_256_CBC_SHA");

        if (isJava7OrBetter) {
            enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
            enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
        }
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256");
        }
        if (isJava7OrBetter) {
            enabledCipherSuites.add("TLS_RSA_WITH_AES_128_CBC_SHA256");
        }

        enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
        enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
        }
        enabledCipherSuites.add("TLS_RSA_WITH_AES_128_CBC_SHA");

        // && binds tighter than ||, so this is true on Java 7 or later, or on Java 6, 5 or 1.4
        // from the named update onward. For example, 1.6.0_20 gives false, and the renegotiation
        // SCSV is left out.
        final boolean isSecureRenegotiationSupported = JavaVersion.isJava7OrBetter()
                || JavaVersion.isJava6()
                && JavaVersion.isGreaterThanOrEqualTo("1.6.0_22")
                || JavaVersion.isJava5()
                && JavaVersion.isGreaterThanOrEqualTo("1.5.0_26")
                || JavaVersion.isJava4()
                && JavaVersion.isGreaterThanOrEqualTo("1.4.2_28");

        if (isSecureRenegotiationSupported) {
            enabledCipherSuites.add("TLS_EMPTY_RENEGOTIATION_INFO_SCSV");
        }
        // The fallback SCSV is added on every version and always ends the list.
        enabledCipherSuites.add("TLS_FALLBACK_SCSV");

        final Set<String> enabledProtocols = new LinkedHashSet<String>();
        enabledProtocols.add("TLSv1.2");
        enabledProtocols.add("TLSv1.1");
        enabledProtocols.add("TLSv1");

        // Wrapped read-only so the getters can hand out these shared sets directly.
        ALLOWED_CIPHER_SUITES = Collections.unmodifiableSet(enabledCipherSuites);
        ALLOWED_SECURE_PROTOCOLS = Collections.unmodifiableSet(enabledProtocols);
    }

    public static Set<String> getAllowedCipherSuites() {
        return ALLOWED_CIPHER_SUITES;
    }

    public static Set<String> getAllowedProtocols() {
        return ALLOWED_SECURE_PROTOCOLS;
    }

    /**
     * The result keeps this class's preference order, not the order of the argument; see
     * retainCommonValues.
     */
    public static Set<String> getCommonEnabledCipherSuites(final String[] defaultCipherSuites) {
        return retainCommonValues(defaultCipherSuites, ALLOWED_CIPHER_SUITES);
    }

    public static Set<String> getCommonEnabledProtocols(final String[] defaultProtocols) {
        return retainCommonValues(defaultProtocols, ALLOWED_SECURE_PROTOCOLS);
    }

    /**
     * Unlike getCommonEnabledCipherSuites, suites outside the allow-list are kept too, placed
     * after the preferred ones.
     */
    public static Set<String> getPreferredEnabledCipherSuites(final String[] defaultCipherSuites) {
        return orderByPreference(defaultCipherSuites, ALLOWED_CIPHER_SUITES);
    }

    /**
     * Returns the preferred values that are present in the defaults, in preference order, followed
     * by the remaining defaults in their own order. Example: with preferred [A, B, C] and defaults
     * [C, X, A], B is removed to give [A, C]; adding C, X, A then appends only X, giving [A, C,
     * X]. The returned set is modifiable, and empty defaults give an empty set.
     */
    private static Set<String> orderByPreference(final String[] defaultValues, final Set<String> preferredValues) {
        final Set<String> orderedValues = new LinkedHashSet<String>(preferredValues);
        final Set<String> defaultValueSet = new LinkedHashSet<String>(defaultValues.length);
        for (final String defaultValue : defaultValues) {
            defaultValueSet.add(defaultValue);
        }

        // Iterator.remove is used because removing through the set itself while looping would
        // throw ConcurrentModificationException.
        final Iterator<String> i = orderedValues.iterator();
        while (i.hasNext()) {
            final String orderedValue = i.next();
            if (!defaultValueSet.contains(orderedValue)) {
                i.remove();
            }
        }

        //preferred values that match the current support represent the top of the list
        orderedValues.addAll(defaultValueSet);

        return orderedValues;
    }

    /**
     * Returns the allowed values that also appear in the defaults, in the allowed order, as a
     * read-only set. Example: allowed [TLSv1.2, TLSv1.1, TLSv1] with defaults [TLSv1, SSLv3,
     * TLSv1.2] gives [TLSv1.2, TLSv1]; duplicates in the defaults have no effect.
     */
    private static Set<String> retainCommonValues(final String[] defaultValues, final Set<String> allowedValues) {
        final Set<String> commonValues = new LinkedHashSet<String>(allowedValues);
        commonValues.retainAll(Arrays.asList(defaultValues));
        return Collections.unmodifiableSet(commonValues);
    }


    private TlsStrengthener() {
        //static only
    }
}
