package eu.zalsatro.digit.ecas.util;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class provides a number of runtime-time immutable global {@link Version} representing
 * known java versions.
 *
 * It also defines a {@link #JAVA_VERSION_STRING} that indicates what version of Java
 * we are actually running under. {@link #JAVA_VERSION_STRING} is usually set from the
 * {@code java.version} system property. See {@link Runtime#version()} for further
 * details about {@code java.version}.
 *
 * It also defines a Version {@link #JAVA_VERSION} that is the parsed version of the
 * {@link #JAVA_VERSION_STRING}.
 *
 * Other {@code int} fields provide quick access to the version fields if the {@link #JAVA_VERSION}.
 *
 */
@SuppressWarnings({"squid:S1118"})
public final class JavaVersion {
    // Up to JAVA_8 the constants use the 1.x scheme with a micro field. From JAVA_9 the second
    // field is minor and the third is security. Fields that are not set stay at -1, so JAVA_8 has
    // security -1 and JAVA_9 has micro -1.
    public static final Version JAVA_1_2 = builder().majorVersion(1).minorVersion(2).microVersion(0).build();
    public static final Version JAVA_1_3 = builder().majorVersion(1).minorVersion(3).microVersion(0).build();
    public static final Version JAVA_1_4 = builder().majorVersion(1).minorVersion(4).microVersion(0).build();
    public static final Version JAVA_5 = builder().majorVersion(1).minorVersion(5).microVersion(0).build();
    public static final Version JAVA_6 = builder().majorVersion(1).minorVersion(6).microVersion(0).build();
    public static final Version JAVA_7 = builder().majorVersion(1).minorVersion(7).microVersion(0).build();
    public static final Version JAVA_8 = builder().majorVersion(1).minorVersion(8).microVersion(0).build();
    public static final Version JAVA_9 = builder().majorVersion(9).minorVersion(0).securityVersion(0).build();
    public static final Version JAVA_10 = builder().majorVersion(10).minorVersion(0).securityVersion(0).build();
    public static final Version JAVA_11 = builder().majorVersion(11).minorVersion(0).securityVersion(0).build();
    public static final Version JAVA_12 = builder().majorVersion(12).minorVersion(0).securityVersion(0).build();
    public static final Version JAVA_13 = builder().majorVersion(13).minorVersion(0).securityVersion(0).build();
    public static final Version JAVA_14 = builder().majorVersion(14).minorVersion(0).securityVersion(0).build();
    public static final Version JAVA_15 = builder().majorVersion(15).minorVersion(0).securityVersion(0).build();
    public static final Version JAVA_16 = builder().majorVersion(16).minorVersion(0).securityVersion(0).build();
    public static final Version JAVA_17 = builder().majorVersion(17).minorVersion(0).securityVersion(0).build();

    /**
     * The detected Java version string, usually the value of the {@code java.version} system property.
     */
    public static final String JAVA_VERSION_STRING;

    /**
     * The parsed {@link Version} of {@link #JAVA_VERSION_STRING}
     */
    public static final Version JAVA_VERSION;

    /**
     * The value of the first integer of {@link #JAVA_VERSION}
     */
    public static final int MAJOR_VERSION;
    /**
     * The value of the second integer of {@link #JAVA_VERSION}
     */
    public static final int MINOR_VERSION;
    /**
     * The value of the third integer of {@link #JAVA_VERSION}
     */
    public static final int MICRO_VERSION;

    /**
     * The value of the update version after the '_' string, or -1 of no update
     */
    public static final int UPDATE_VERSION;

    /**
     * The value of the security version of a Java 9 (or more recent) version string.
     */
    public static final int SECURITY_VERSION;
    /**
     * The value of the identifier value after the '-' string, or null if there is no identifier set.
     */
    public static final String IDENTIFIER;

    // Caches the Runtime class, which the package-version fallback in getCurrentJavaVersionString
    // fills lazily.
    static Class runtimeClass;

    static {
        // This runs during class initialisation. If no source yields a version string,
        // parseJavaVersionString throws on null and the class fails to initialise with
        // ExceptionInInitializerError.
        String javaVersion = getCurrentJavaVersionString();
        JAVA_VERSION_STRING = javaVersion;
        Version version = parseJavaVersionString(javaVersion);
        JAVA_VERSION = version;
        MAJOR_VERSION = version.getMajorVersion();
        MINOR_VERSION = version.getMinorVersion();
        MICRO_VERSION = version.getMicroVersion();
        UPDATE_VERSION = version.getUpdateVersion();
        SECURITY_VERSION = version.getSecurityVersion();
        IDENTIFIER = version.getIdentifier();
    }

    /**
     * Get the Builder instance that can construct a {@link Version}
     * @return the Builder instance
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Try to obtain the current Java version from the {@code java.version} system property,
     * falling back to the Implementation Version on the Java Runtime Package, then to the VM version
     * of the runtime MXBean, then to java.lang.Runtime's version in Java 9,
     * ignoring {@link SecurityException} wherever raised.
     *
     * @return the current Java version, or null if not found
     */
    public static String getCurrentJavaVersionString() {
        String javaVersion = null;
        try {
            // First source. Under a security manager this runs with this class's own permissions.
            // A SecurityException is swallowed so the next source can be tried.
            javaVersion = (String) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run()
                    {
                        return System.getProperty("java.version");
                    }
                }
            );
        } catch (SecurityException forbidden) {
            // Ignore this and attempt to find the version another way
        }
        if (null == javaVersion) {
            // Second source: the implementation version of the package that holds
            // java.lang.Runtime. The looked-up class is stored in runtimeClass for reuse.
            javaVersion = (runtimeClass == null ? (runtimeClass = JavaVersion.classForName("java.lang.Runtime")) : runtimeClass).getPackage().getImplementationVersion();
        }
        if (null == javaVersion) {
            try {
                javaVersion = (String) AccessController.doPrivileged(
                    new PrivilegedAction() {
                        public Object run()
                        {
                            try {
                                // Reflection keeps ManagementFactory a runtime dependency only.
                                // Any Exception along the way, such as a missing class or method,
                                // yields null and falls through to the next source.
                                final Class managementFactoryClass =
                                    Class.forName("java.lang.management.ManagementFactory");
                                final Method getRuntimeMXBeanMethod =
                                    managementFactoryClass.getMethod("getRuntimeMXBean", ArraysUtil.EMPTY_CLASS_ARRAY);
                                getRuntimeMXBeanMethod.setAccessible(true);
                                final Object runtimeMXBean =
                                    getRuntimeMXBeanMethod.invoke(managementFactoryClass, ArraysUtil.EMPTY_OBJECT_ARRAY);
                                final Method getVmVersionMethod =
                                    runtimeMXBean.getClass().getMethod("getVmVersion", ArraysUtil.EMPTY_CLASS_ARRAY);
                                getVmVersionMethod.setAccessible(true);
                                // The VM version can be worded differently from java.version, but
                                // it still goes through the same parser.
                                return (String) getVmVersionMethod.invoke(runtimeMXBean, ArraysUtil.EMPTY_OBJECT_ARRAY);
                            } catch (Exception ignored) {
                                // SWALLOW this exception, all we do is fail to find a Java version
                                return null;
                            }
                        }
                    }
                );
            } catch (SecurityException forbidden) {
                // Ignore this and attempt to find the version another way
            }
        }
        if (null == javaVersion) {
            try {
                // Last source. Runtime.version() is found by reflection, so this code also loads
                // on runtimes that lack it. There getMethod throws and null is returned.
                javaVersion = (String) AccessController.doPrivileged(
                    new PrivilegedAction() {
                        // This anonymous class keeps its own cache and its own classForName,
                        // separate from the outer class's ones.
                        static Class runtimeClass;

                        public Object run()
                        {
                            try {
                                final Method versionMethod = (runtimeClass == null ? (runtimeClass = classForName("java.lang.Runtime")) : runtimeClass).
                                    getMethod("version", ArraysUtil.EMPTY_CLASS_ARRAY);
                                versionMethod.setAccessible(true);
                                // Method.invoke ignores the receiver for a static method, so
                                // passing the class object works.
                                final Object version = versionMethod.invoke(runtimeClass == null ? (runtimeClass = classForName("java.lang.Runtime")) : runtimeClass, ArraysUtil.EMPTY_OBJECT_ARRAY);
                                return version.toString();
                            } catch (Exception ignored) {
                                // SWALLOW this exception, all we do is fail to find a Java version
                                return null;
                            }
                        }

                        static Class classForName(String className) {
                            try {
                                return Class.forName(className);
                            } catch (ClassNotFoundException e) {
                                // The error is rethrown as NoClassDefFoundError, an Error. The
                                // catch (Exception) in run() does not catch it.
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                        }
                    }
                );
            } catch (SecurityException forbidden) {
                // Ignore this and attempt to find the version another way
            }
        }
        // Returns null when every source fails. The static initialiser then fails in the parser.
        return javaVersion;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 3
     * @return true if the current major version of the Java virtual machine is Java 3; otherwise, false
     */
    public static boolean isJava3() {
        // This is a prefix test on the raw string, so any version string starting with "1.3"
        // matches, including "1.3.1_05".
        return startsWithMajorVersion("1.3");
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 3, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 3, or a later java version, otherwise false
     */
    public static boolean isJava3OrBetter() {
        // A 1.x runtime passes when its minor is at least 3, and any runtime whose major is above
        // 2 passes. For example, "1.8.0_292" (major 1, minor 8) and "11.0.2" (major 11) both
        // return true.
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(3)) || MAJOR_VERSION > 2;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 4
     * @return true if the current major version of the Java virtual machine is Java 4; otherwise, false
     */
    public static boolean isJava4() {
        return startsWithMajorVersion("1.4");
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 4, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 4, or a later java version, otherwise false
     */
    public static boolean isJava4OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(4)) || MAJOR_VERSION > 3;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 5
     * @return true if the current major version of the Java virtual machine is Java 5; otherwise, false
     */
    public static boolean isJava5() {
        return startsWithMajorVersion("1.5");
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 5, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 5, or a later java version, otherwise false
     */
    public static boolean isJava5OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(5)) || MAJOR_VERSION > 4;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 6
     * @return true if the current major version of the Java virtual machine is Java 6; otherwise, false
     */
    public static boolean isJava6() {
        return startsWithMajorVersion("1.6");
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 6, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 6, or a later java version, otherwise false
     */
    public static boolean isJava6OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(6)) || MAJOR_VERSION > 5;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 7
     * @return true if the current major version of the Java virtual machine is Java 7; otherwise, false
     */
    public static boolean isJava7() {
        return startsWithMajorVersion("1.7");
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 7, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 7, or a later java version, otherwise false
     */
    public static boolean isJava7OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(7)) || MAJOR_VERSION > 6;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 8
     * @return true if the current major version of the Java virtual machine is Java 8; otherwise, false
     */
    public static boolean isJava8() {
        return startsWithMajorVersion("1.8");
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 8, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 8, or a later java version, otherwise false
     */
    public static boolean isJava8OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(8)) || MAJOR_VERSION > 7;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 9
     * @return true if the current major version of the Java virtual machine is Java 9; otherwise, false
     */
    public static boolean isJava9() {
        // From 9 on only the parsed major is tested, so "9.0.4" matches with MAJOR_VERSION 9.
        return MAJOR_VERSION == 9;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 9, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 9, or a later java version, otherwise false
     */
    public static boolean isJava9OrBetter() {
        return MAJOR_VERSION > 8;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 10
     * @return true if the current major version of the Java virtual machine is Java 10; otherwise, false
     */
    public static boolean isJava10() {
        return MAJOR_VERSION == 10;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 10, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 10, or a later java version, otherwise false
     */
    public static boolean isJava10OrBetter() {
        return MAJOR_VERSION > 9;
    }


    /**
     * Get whether the current major version of the Java virtual machine is Java 11
     * @return true if the current major version of the Java virtual machine is Java 11; otherwise, false
     */
    public static boolean isJava11() {
        return MAJOR_VERSION == 11;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 11, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 11, or a later java version, otherwise false
     */
    public static boolean isJava11OrBetter() {
        return MAJOR_VERSION > 10;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 12
     * @return true if the current major version of the Java virtual machine is Java 12; otherwise, false
     */
    public static boolean isJava12() {
        return MAJOR_VERSION == 12;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 12, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 12, or a later java version, otherwise false
     */
    public static boolean isJava12OrBetter() {
        return MAJOR_VERSION > 11;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 13
     * @return true if the current major version of the Java virtual machine is Java 13; otherwise, false
     */
    public static boolean isJava13() {
        return MAJOR_VERSION == 13;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 13, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 13, or a later java version, otherwise false
     */
    public static boolean isJava13OrBetter() {
        return MAJOR_VERSION > 12;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 14
     * @return true if the current major version of the Java virtual machine is Java 14; otherwise, false
     */
    public static boolean isJava14() {
        return MAJOR_VERSION == 14;
    }

    /**
     * Get whether the current major version of the Java virtual machine is Java 14, or a later java version
     * @return true if the current major version of the Java virtual machine is Java 14, or a later java version, otherwise false
     */
    public static boolean isJava14OrBetter() {
        return MAJOR_VERSION > 13;
    }


    /**
     * See if the current {@link JavaVersion#JAVA_VERSION} is greater than or equal
     * to the specified version specified by {@code otherJavaVersionString}
     *
     * @param otherJavaVersionString the version we are looking for
     * @return <i>true</i> if the current {@link JavaVersion#JAVA_VERSION} is greater
     * than or equal to the version passed in
     */
    public static boolean isGreaterThanOrEqualTo(final String otherJavaVersionString) {
        // The argument is parsed on every call. A null or blank argument throws
        // IllegalArgumentException.
        return JAVA_VERSION.isGreaterThanOrEqualTo(otherJavaVersionString);
    }


    /**
     * Utility method to check for minor versions or better
     *
     * @param minorVersion the minor version to test for
     * @return true when current minor version is same or more recent, false otherwise
     */
    private static boolean isMinorVersionOrBetter(int minorVersion) {
        // Only meaningful when MAJOR_VERSION is 1, which is how the isJavaNOrBetter methods call
        // it.
        return MINOR_VERSION >= minorVersion;
    }

    /**
     * Parse a java version string and return the parsed version
     *
     * @param javaVersionString a javaVersionString to parse
     * @return the parsed version
     * @throws IllegalArgumentException if javaVersionString is null or an empty string
     */
    public static Version parseJavaVersionString(String javaVersionString) {
        if (null == javaVersionString) {
            throw new IllegalArgumentException("javaVersionString cannot be null");
        }
        if (javaVersionString.trim().length() == 0) {
            throw new IllegalArgumentException("javaVersionString cannot be empty");
        }
        // -1 marks a field as absent, matching the Builder defaults. Absent fields therefore sort
        // below any parsed number in compareTo.
        int majorVersion = -1;
        int minorVersion = -1;
        int microVersion = -1;
        int updateVersion = -1;
        int securityVersion = -1;

        String identifier = null;
        // Without a dot only the feature number is present: a string such as "17" gives major 17,
        // with minor and security 0 for Java 9 or later.
        int firstDot = javaVersionString.indexOf('.');
        if (firstDot == -1) {
            majorVersion = parseVersion(javaVersionString);
            if (majorVersion > 8) {
                minorVersion = 0;
                securityVersion = 0;
            }
        }
        if (firstDot != -1) {
            // get major version
            String majorVersionString = javaVersionString.substring(0, firstDot);
            majorVersion = parseVersion(majorVersionString);
            // check the next dot
            int secondDot = javaVersionString.indexOf('.', firstDot + 1);
            // With only one dot the major and minor are set: "1.8" gives major 1 and minor 8.
            if (secondDot != -1) {
                // we have a second dot look for minor version
                String minorVersionString = javaVersionString.substring(firstDot + 1, secondDot);
                minorVersion = parseVersion(minorVersionString);
                // The major value alone picks the scheme. "11.0.2" gives minor 0 and security 2,
                // while micro and update stay -1.
                if (majorVersion > 8) { // Java 9 or later
                    String securityVersionString = javaVersionString.substring(secondDot + 1);
                    securityVersion = parseVersion(securityVersionString);
                } else {
                    // need to get the micro, update, and trailing label values if they
                    // are present
                    // first we look for the label
                    int endOfUpdate;
                    // For "1.8.0_292-b10" this yields identifier "b10", update 292 and micro 0.
                    // The dash bounds the update part, and the underscore bounds the micro part.
                    int dash = javaVersionString.indexOf('-', secondDot + 1);
                    if (dash != -1) {
                        identifier = javaVersionString.substring(dash + 1);
                        endOfUpdate = dash;
                    } else {
                        endOfUpdate = javaVersionString.length();
                    }
                    // look for the '_'
                    int underscore = javaVersionString.indexOf('_', secondDot + 1);
                    int endOfMicro;
                    if (underscore != -1) {
                        endOfMicro = underscore;
                        // extract the update version
                        String updateVersionString = javaVersionString.substring(underscore + 1, endOfUpdate);
                        updateVersion = parseVersion(updateVersionString);
                    } else {
                        endOfMicro = endOfUpdate;
                    }
                    // extract the micro version
                    String microVersionString = javaVersionString.substring(secondDot + 1, endOfMicro);
                    microVersion = parseVersion(microVersionString);
                }
            } else {
                minorVersion = parseVersion(javaVersionString.substring(firstDot + 1));
            }
        }
        final Builder builder = new Builder();
        builder.majorVersion(majorVersion);
        builder.minorVersion(minorVersion);
        builder.microVersion(microVersion);
        builder.updateVersion(updateVersion);
        builder.securityVersion(securityVersion);
        builder.identifier(identifier);
        return builder.build();
    }

    /**
     * Parse the string form of a version number and return the corresponding integer value.
     *
     * @param version a string form of a version number
     * @return The corresponding integer value or -1 if n does not represent a number in string form.
     */
    private static int parseVersion(String version) {
        // Only the first run of digits counts: "0-ea" gives 0 and "ea" gives -1. A run too large
        // for an int makes Integer.parseInt throw NumberFormatException.
        String digits = stripNonDigits(version);
        digits = digits.trim();
        if (digits.length() == 0) {
            return -1;
        }
        return Integer.parseInt(digits);
    }

    /**
     * Get whether the current Java version starts with the given major version or not
     *
     * @param majorVersionPrefix the major version prefix to check for
     * @return whether the current Java version starts with the given major version or not
     */
    private static boolean startsWithMajorVersion(final String majorVersionPrefix) {
        // Compares the raw JAVA_VERSION_STRING, not the parsed fields.
        return JAVA_VERSION_STRING.startsWith(majorVersionPrefix);
    }

    /**
     * Extract the first run of digits from the given string, skipping any leading non digits.
     *
     * @param str the string to extract the digits from
     * @return the first run of digits, or the string itself if it only consists of digits
     */
    private static String stripNonDigits(String str) {
        // Leading non-digits are skipped and the first later non-digit ends the scan. "ea12b3"
        // gives "12", and "" gives "".
        StringBuffer buffer = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                buffer.append(c);
            } else if (buffer.length() != 0) {
                break;
            }
        }
        // Equal lengths mean every character was a digit, so the original string is returned.
        if (buffer.length() == str.length()) {
            return str;
        }
        return buffer.toString();
    }

    /**
     * Prevent ability to instantiate this class
     */
    private JavaVersion() {}

    // A missing class becomes NoClassDefFoundError, which catch (Exception) blocks do not catch.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Builder for {@link Version} instances
     */
    public static final class Builder {
        /**
         * -1 means a field is not set. Each setter replaces the previous value and returns the
         * same builder for chaining.
         */
        private int majorVersion = -1;
        private int minorVersion = -1;
        private int microVersion = -1;
        private int updateVersion = -1;
        private int securityVersion = -1;
        private String identifier = null;

        /**
         * Setter for majorVersion
         *
         * @param majorVersion the majorVersion to set
         * @return the builder
         */
        public Builder majorVersion(int majorVersion) {
            this.majorVersion = majorVersion;
            return this;
        }

        /**
         * Setter for minorVersion
         *
         * @param minorVersion the minorVersion to set
         * @return the builder
         */
        public Builder minorVersion(int minorVersion) {
            this.minorVersion = minorVersion;
            return this;
        }

        /**
         * Setter for microVersion
         *
         * @param microVersion the microVersion to set
         * @return the builder
         */
        public Builder microVersion(int microVersion) {
            this.microVersion = microVersion;
            return this;
        }

        /**
         * Setter for updateVersion
         *
         * @param updateVersion the updateVersion to set
         * @return the builder
         */
        public Builder updateVersion(int updateVersion) {
            this.updateVersion = updateVersion;
            return this;
        }

        /**
         * Setter for securityVersion
         *
         * @param securityVersion the securityVersion to set
         * @return the builder
         */
        public Builder securityVersion(int securityVersion) {
            this.securityVersion = securityVersion;
            return this;
        }

        /**
         * Setter for identifier
         *
         * @param identifier the identifier to set
         * @return the builder
         */
        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        /**
         * Performs no checks, so build accepts every combination of fields, including all -1.
         */
        private void validate() throws IllegalArgumentException {}

        public Version build() throws IllegalArgumentException {
            validate();
            return new Version(this);
        }

    }

    /**
     * A class to encapsulate the elements of a java version string, but parsed out.
     */
    public static final class Version implements Comparable {
        private final int majorVersion;
        private final int minorVersion;
        private final int microVersion;
        private final int updateVersion;
        private final int securityVersion;
        private final String identifier;

        /**
         * Comparing values instead of subtracting them cannot overflow, even for Integer.MIN_VALUE
         * against a positive number.
         */
        private static int compare(int val1, int val2) {
            return (val1 < val2 ? -1 : (val1 == val2 ? 0 : 1));
        }

        /**
         * Every field is copied out of the builder, so changing or reusing the builder afterwards
         * does not affect this Version.
         */
        Version(Builder builder) {
            majorVersion = builder.majorVersion;
            minorVersion = builder.minorVersion;
            microVersion = builder.microVersion;
            updateVersion = builder.updateVersion;
            securityVersion = builder.securityVersion;
            identifier = builder.identifier;
        }

        /**
         * Order of comparison: major, then minor, then either security (major above 8) or micro,
         * update and identifier. A non-Version argument throws ClassCastException, and null throws
         * NullPointerException. Because unset fields are -1, "11.0" sorts below "11.0.0".
         */
        public int compareTo(Object o) {
            Version that = (Version) o;
            // first check major
            int result;
            result = compare(majorVersion, that.majorVersion);
            if (result != 0) {
                return result;
            }
            // major matches, check minor
            result = compare(minorVersion, that.minorVersion);
            if (result != 0) {
                return result;
            }
            // Only this side's major is tested. Equal majors are needed to reach this point, so
            // both sides use the same scheme.
            if (majorVersion > 8) {
                // Java 9 or later uses security version
                return compare(securityVersion, that.securityVersion);
            }
            // minor matches, check micro
            result = compare(microVersion, that.microVersion);
            if (result != 0) {
                return result;
            }
            //  micro matches, check update
            result = compare(updateVersion, that.updateVersion);
            if (result != 0) {
                return result;
            }
            // updates match, check identifier
            if (null == identifier) {
                if (null == that.identifier) {
                    return 0;
                } else {
                    return 1;
                }
            }
            // this has an identifier, look at that
            if (null == that.identifier) {
                return -1;
            } else {
                // both have identifiers, check if they match
                if (identifier.equals(that.identifier)) {
                    return 0;
                } else {
                    return identifier.compareTo(that.identifier);
                }
            }
        }

        public int getMajorVersion() {
            return majorVersion;
        }

        public int getMinorVersion() {
            return minorVersion;
        }

        /**
         * The security version for Java 9 or later.
         * @return the security version for Java 9 or later
         */
        public int getSecurityVersion() {
            return securityVersion;
        }

        public int getMicroVersion() {
            return microVersion;
        }

        public int getUpdateVersion() {
            return updateVersion;
        }

        public String getIdentifier() {
            return identifier;
        }

        /**
         * See if the current {@link Version} is greater than or equal
         * to the version specified by {@code otherVersionString}
         *
         * @param otherVersionString the version we are looking for
         * @return <i>true</i> if the current {@link Version} is greater
         * than or equal to the version passed in
         */
        public boolean isGreaterThanOrEqualTo(final String otherVersionString) {
            final Version otherVersion = JavaVersion.parseJavaVersionString(otherVersionString);
            return isGreaterOrEqual(otherVersion);
        }

        public boolean isGreaterOrEqual(final Version otherVersion) {
            return compareTo(otherVersion) >= 0;
        }

        /**
         * Every field is compared here. compareTo skips micro, update and identifier when the
         * major is above 8, so it can return 0 for two versions that equals treats as different.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Version version = (Version) o;

            if (majorVersion != version.majorVersion) {
                return false;
            }
            if (minorVersion != version.minorVersion) {
                return false;
            }
            if (microVersion != version.microVersion) {
                return false;
            }
            if (updateVersion != version.updateVersion) {
                return false;
            }
            if (securityVersion != version.securityVersion) {
                return false;
            }
            if (identifier != null ? !identifier.equals(version.identifier) : version.identifier != null) {
                return false;
            }

            return true;
        }

        /**
         * Uses the same fields as equals, so equal versions always have equal hash codes.
         */
        public int hashCode() {
            int result = majorVersion;
            result = 31 * result + minorVersion;
            result = 31 * result + microVersion;
            result = 31 * result + updateVersion;
            result = 31 * result + securityVersion;
            result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
            return result;
        }

        public String toString() {
            // For major above 8 this prints major, minor and security, so major 11, minor 0,
            // security 2 gives "11.0.2". Unset fields print as -1.
            if (majorVersion > 8) {
                // Java 9 or later only major, minor and security versions present
                return new StringBuffer().append(majorVersion).append('.').append(minorVersion).append('.')
                    .append(securityVersion).toString();
            }
            // before Java 9 only major, minor, micro, update, and identifier are present
            return new StringBuffer().append(majorVersion).append('.').append(minorVersion).append('.')
                .append(microVersion)
                .append(updateVersion == -1 ? "" : new StringBuffer().append('_')
                    .append(updateVersion < 10 ? "0" : "").append(updateVersion).toString())
                .append(null == identifier ? "" : new StringBuffer().append('-').append(identifier).toString()).toString();
        }
    }

}
