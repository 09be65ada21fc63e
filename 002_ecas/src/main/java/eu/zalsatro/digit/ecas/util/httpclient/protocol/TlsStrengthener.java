package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.util.JavaVersion;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * Strengthen the TLS security policies.
 * <p>
 * This sets secure TLS system properties that are enforced globally and provides the allowed cipher suites and protocols.
 */
public final class TlsStrengthener {
    private static final Set<String> ALLOWED_CIPHER_SUITES;
    private static final Set<String> ALLOWED_SECURE_PROTOCOLS;

    static {
        // execute certain bits of initialisation as privileged actions because calling JVM needs these permissions

        // determine the current JVM version properties
        final boolean isJava7OrBetter = JavaVersion.isJava7OrBetter();
        final boolean isJava8OrBetter = JavaVersion.isJava8OrBetter();

        try {
            AccessController.doPrivileged(new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    // enable all possible strong encryption strengths
                    if (isJava7OrBetter) {
                        try {
                            final Class<?> jceSecurityClass = Class.forName("javax.crypto.JceSecurity", true, Cipher.class.getClassLoader());
                            final Field restrictedField = jceSecurityClass.getDeclaredField("isRestricted");
                            restrictedField.setAccessible(true);
                            restrictedField.set(jceSecurityClass, Boolean.FALSE);
                        } catch (ClassNotFoundException cnfe) {
                            // class not present in this JVM, nothing to do
                        } catch (Exception e) {
                            // unable to remove the restriction for some reason - oh well, at least we tried
                            System.out.println("TlsStrengthener: Unable to activate the Java Cryptography Extension (JCE) Unlimited Strength 7 " +
                                    "- You must install the Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files " +
                                    "into your JRE!");
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            final Class<?> sunJCE_bClass = Class.forName("javax.crypto.SunJCE_b", true, Cipher.class.getClassLoader());
                            final Field restrictedField = sunJCE_bClass.getDeclaredField("g");
                            restrictedField.setAccessible(true);
                            restrictedField.set(sunJCE_bClass, Boolean.FALSE);
                        } catch (ClassNotFoundException cnfe) {
                            // class not present in this JVM, nothing to do
                        } catch (Exception e) {
                            // unable to remove the restriction for some reason - oh well, at least we tried
                            System.out.println("TlsStrengthener: Unable to activate the Java Cryptography Extension (JCE) Unlimited Strength 6 " +
                                    "- You must install the Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files " +
                                    "into your JRE!");
                            e.printStackTrace();
                        }
                    }

                    System.setProperty("com.sun.net.ssl.rsaPreMasterSecretFix", "true");
                    // accept legacy hello messages
                    System.setProperty("sun.security.ssl.allowLegacyHelloMessages", "true");
                    // legacy (unsafe) renegotiation is not allowed
                    System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "false");

                    // determine if Java 8 or better...
                    final boolean java8OrBetter = JavaVersion.isJava8OrBetter();
                    if (java8OrBetter) {
                        // use 2048 bit ephemeral DH keys
                        System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");
                    }

                    // restrict the client protocols to TLS
                    if (java8OrBetter) {
                        System.setProperty("https.protocols", "TLSv1.2,TLSv1.1,TLSv1");
                        System.setProperty("jdk.tls.client.protocols", "TLSv1.2,TLSv1.1,TLSv1");
                    } else {
                        System.setProperty("https.protocols", "TLSv1");
                    }

                    // reject client-initiated renegotiation
                    if (java8OrBetter) {
                        System.setProperty("jdk.tls.rejectClientInitiatedRenegotiation", "true");
                    }

                    return null;
                }
            });
        } catch (SecurityException se) {
            // unable to initialise / configure properly... don't panic
        }

        // calculate what properties we have available...

        String ephemeralDHKeySize = null;
        if (isJava8OrBetter) {
            try {
                ephemeralDHKeySize = AccessController.doPrivileged(new PrivilegedAction<String>() {
                    @Override
                    public String run() {
                        return System.getProperty("jdk.tls.ephemeralDHKeySize");
                    }
                });
            } catch (SecurityException se) {
                // unable to get the ephemeral DH key size - the DHE suites will not be allowed
            }
        }
        // DHE suites are only allowed with 2048 bit ephemeral DH keys
        final boolean isEphemeralDHSecure = "2048".equals(ephemeralDHKeySize);

        // Determine the strong ciphers that are supported by this JVM
        final Set<String> enabledCipherSuites = new LinkedHashSet<String>();  // LinkedHashSet so that iteration order remains consistent!

        // strong key exchange with strong hashing:
        if (isJava8OrBetter) {
            enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
            enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
        }
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384");
        }
        if (isJava8OrBetter) {
            // no Diffie-Hellman / PFS support
            enabledCipherSuites.add("TLS_RSA_WITH_AES_256_GCM_SHA384");
        }

        // strong key exchange with reasonably strong hashing:
        if (isJava8OrBetter) {
            enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
            enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
        }
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256");
        }
        if (isJava8OrBetter) {
            // no Diffie-Hellman / PFS support
            enabledCipherSuites.add("TLS_RSA_WITH_AES_128_GCM_SHA256");
        }

        // reasonable key exchange with reasonable hashing:
        if (isJava7OrBetter) {
            enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
            enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
        }
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
        }
        if (isJava7OrBetter) {
            // no Diffie-Hellman / PFS support
            enabledCipherSuites.add("TLS_RSA_WITH_AES_256_CBC_SHA256");
        }

        // strong key exchange with reasonably weak hashing:
        enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA");
        enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA");
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
        }
        // no Diffie-Hellman / PFS support
        enabledCipherSuites.add("TLS_RSA_WITH_AES_256_CBC_SHA");

        // reasonable key exchange with reasonably weak hashing:
        if (isJava7OrBetter) {
            enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
            enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
        }
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256");
        }
        if (isJava7OrBetter) {
            // no Diffie-Hellman / PFS support
            enabledCipherSuites.add("TLS_RSA_WITH_AES_128_CBC_SHA256");
        }

        // strong key exchange with weak hashing:
        enabledCipherSuites.add("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
        enabledCipherSuites.add("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
        if (isEphemeralDHSecure) {
            enabledCipherSuites.add("TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
        }
        // no Diffie-Hellman / PFS support
        enabledCipherSuites.add("TLS_RSA_WITH_AES_128_CBC_SHA");

        // the renegotiation indication signalling suite is only supported from these JVM updates onwards
        if (JavaVersion.isJava7OrBetter() || (JavaVersion.isJava6() && JavaVersion.isGreaterThanOrEqualTo("1.6.0_22"))
                || (JavaVersion.isJava5() && JavaVersion.isGreaterThanOrEqualTo("1.5.0_26"))
                || (JavaVersion.isJava4() && JavaVersion.isGreaterThanOrEqualTo("1.4.2_28"))) {
            enabledCipherSuites.add("TLS_EMPTY_RENEGOTIATION_INFO_SCSV");
        }
        enabledCipherSuites.add("TLS_FALLBACK_SCSV");

        final Set<String> enabledProtocols = new LinkedHashSet<String>();
        enabledProtocols.add("TLSv1.2");
        enabledProtocols.add("TLSv1.1");
        enabledProtocols.add("TLSv1");

        ALLOWED_CIPHER_SUITES = Collections.unmodifiableSet(enabledCipherSuites);
        ALLOWED_SECURE_PROTOCOLS = Collections.unmodifiableSet(enabledProtocols);
    }

    /**
     * Retrieve a set of all allowed cipher suite names.
     *
     * @return An immutable set of all cipher suites that are allowed by the security policy.
     */
    public static Set<String> getAllowedCipherSuites() {
        return ALLOWED_CIPHER_SUITES;
    }

    /**
     * Retrieve an unmodifiable set of all allowed protocols.
     *
     * @return An immutable Set of all secure protocols that are allowed by the security policy.
     */
    public static Set<String> getAllowedProtocols() {
        return ALLOWED_SECURE_PROTOCOLS;
    }

    /**
     * Gets the list of cipher suites that are in the "allowed" whitelist and also in the supplied defaultCipherSuites.
     *
     * @param defaultCipherSuites The array of cipher suite strings available in this JVM.
     * @return An unmodifiable set of all allowed cipher suites that are also in the defaultCipherSuites parameter.
     */
    public static Set<String> getCommonEnabledCipherSuites(final String[] defaultCipherSuites) {
        return retainCommonValues(defaultCipherSuites, ALLOWED_CIPHER_SUITES);
    }

    /**
     * Gets the list of protocols that are in the "allowed" whitelist and also in the supplied defaultProtocols.
     *
     * @param defaultProtocols The array of protocol strings available in this JVM.
     * @return An unmodifiable set of all allowed protocols that are also in the defaultProtocols parameter.
     */
    public static Set<String> getCommonEnabledProtocols(final String[] defaultProtocols) {
        return retainCommonValues(defaultProtocols, ALLOWED_SECURE_PROTOCOLS);
    }

    /**
     * Gets a list of cipher suites from the defaultCipherSuites param (of JVM allowed suites names) and mixes them in with a preference for the given ALLOWED_CIPHER_SUITES whitelist.
     *
     * @param defaultCipherSuites The array of cipher suite strings available in this JVM.
     * @return All the cipher suites passed in as defaultCipherSuites in a single set, where, any cipher suites that are listed in the Tls Strengthener have preference over the list of cipher suites passed in as arrays.
     */
    public static Set<String> getPreferredEnabledCipherSuites(final String[] defaultCipherSuites) {
        return orderByPreference(defaultCipherSuites, ALLOWED_CIPHER_SUITES);
    }

    /**
     * Orders the values in defaultValues according to the preference for the preferredValues.
     * <p>
     * If any of the default values are listed in the preferredValues set, it will be moved to the front of all other values.
     * Any non-preferred values are appended after them.
     *
     * @param defaultValues  The array of values available in this JVM.
     * @param preferredValues The set of values to use.
     * @return A set with preferredValues prepended (where values match) and non-matching values appended.
     */
    private static Set<String> orderByPreference(final String[] defaultValues, final Set<String> preferredValues) {
        // LinkedHashSet so that insertion order is maintained
        final Set<String> orderedValues = new LinkedHashSet<String>(preferredValues);

        final Set<String> defaultValueSet = new LinkedHashSet<String>(defaultValues.length);
        for (String defaultValue : defaultValues) {
            defaultValueSet.add(defaultValue);
        }

        // first "cull" anything from preferredValues that isn't in the supplied defaultValues array
        // we work with iterator here because we want to remove any item we don't want as we go
        Iterator<String> i = orderedValues.iterator();
        while (i.hasNext()) {
            String orderedValue = i.next();
            if (!defaultValueSet.contains(orderedValue)) {
                i.remove();
            }
        }

        // then lastly add anything that is left
        orderedValues.addAll(defaultValueSet);

        return orderedValues;
    }

    private static Set<String> retainCommonValues(final String[] defaultValues, final Set<String> allowedValues) {
        // keep only the allowed values that are also among the supplied default values
        final Set<String> commonValues = new LinkedHashSet<String>(allowedValues);
        commonValues.retainAll(Arrays.asList(defaultValues));
        return Collections.unmodifiableSet(commonValues);
    }

    private TlsStrengthener() {
        // don't allow construction - this helper class should ONLY be used statically
    }
}
