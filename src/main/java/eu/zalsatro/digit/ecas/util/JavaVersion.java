/*
 * Detects the running Java version once, while the class initializes, and offers tests and
 * comparisons against it. getCurrentJavaVersionString tries several runtime sources in turn.
 * parseJavaVersionString splits the string into numbers held in an immutable Version made by
 * Builder, and the static int fields copy those numbers so the isJavaN tests read plain ints. Up
 * to major 8 a version is read as 1.minor.micro_update-identifier, and from major 9 as
 * major.minor.security; parsing, compareTo and toString all branch on majorVersion > 8. Any part
 * that is absent stays -1.
 */
package eu.zalsatro.digit.ecas.util;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 *  JavaVersion detects the version of the current Java runtime and
 *  provides methods to compare Java versions.
 */
public final class JavaVersion {

    /**
     *  Java 1.2
     */
    public static final Version JAVA_1_2 = builder().
            majorVersion(1).
            minorVersion(2).microVersion(0).build();

    /**
     *  Java 1.3
     */
    public static final Version JAVA_1_3 = builder().
            majorVersion(1).
            minorVersion(3).microVersion(0).build();

    /**
     *  Java 1.4
     */
    public static final Version JAVA_1_4 = builder().
            majorVersion(1).
            minorVersion(4).microVersion(0).build();

    /**
     *  Java 1.5 or Java 5
     */
    public static final Version JAVA_5 = builder().
            majorVersion(1).
            minorVersion(5).microVersion(0).build();

    /**
     *  Java 1.6 or Java 6
     */
    public static final Version JAVA_6 = builder().
            majorVersion(1).
            minorVersion(6).microVersion(0).build();
    /**
     *  Java 1.7 or Java 7
     */
    public static final Version JAVA_7 = builder().
            majorVersion(1).
            minorVersion(7).microVersion(0).build();
    /**
     *  Java 1.8 or Java 8
     */
    public static final Version JAVA_8 = builder().
            majorVersion(1).
            minorVersion(8).microVersion(0).build();

    /**
     *  Java 9
     */
    public static final Version JAVA_9 = builder().
            majorVersion(9).
            minorVersion(0).securityVersion(0).build();

    /**
     *  Java 10
     */
    public static final Version JAVA_10 = builder().
            majorVersion(10).
            minorVersion(0).securityVersion(0).build();

    /**
     *  Java 11
     */
    public static final Version JAVA_11 = builder().
            majorVersion(11).
            minorVersion(0).securityVersion(0).build();
    
    
    /**
     *  JAVA_VERSION_STRING contains current Java version as it is reported by
     *  the JVM.
     */
    public static final String JAVA_VERSION_STRING = getCurrentJavaVersionString();

    /**
     *  JAVA_VERSION contains current Java version as a JavaVersion.Version object.
     */
    public static final Version JAVA_VERSION = parseJavaVersionString(JAVA_VERSION_STRING);
    /**
     * Static fields initialize in textual order, so these must stay below JAVA_VERSION; placed
     * above it they would dereference a null reference and class initialization would fail. On a
     * version string with no dot such as "17" only MAJOR_VERSION is read, with minor and security 0.
     */
    public static final int MAJOR_VERSION =  JAVA_VERSION.getMajorVersion();
    public static final int MINOR_VERSION =  JAVA_VERSION.getMinorVersion();
    public static final int MICRO_VERSION =  JAVA_VERSION.getMicroVersion();
    public static final int UPDATE_VERSION = JAVA_VERSION.getUpdateVersion();
    public static final int SECURITY_VERSION = JAVA_VERSION.getSecurityVersion();
    public static final String IDENTIFIER = JAVA_VERSION.getIdentifier();
    
    
    /**
     * Every field of a new Builder starts at -1 or null, so the JAVA_N constants set only the
     * parts that matter; JAVA_8, for example, keeps update -1 and JAVA_11 keeps micro -1.
     */
    public static Builder builder() {
        return new Builder();
    }
    
    
    
    /**
     *  getCurrentJavaVersionString evaluates the current Java
     *  version using a variety of methods:
     *  1/ Uses {@code System.getProperty("java.version")} (requires privileges)
     *
     *  2/ If 1/ failed or if java.version returned null calls 
     *     Runtime.getPackage().getImplementationVersion()
     *
     *  3/ If still null, uses the VM version of the runtime MXBean
     *
     *  4/ If still null, uses Runtime.version()
     *
     *  5/ otherwise returns null.
     *
     */
    public static String getCurrentJavaVersionString() {
        // Each source below is tried only while rv is still null, so the first one to yield a
        // value wins. If all fail, null is returned, JAVA_VERSION's initializer then throws
        // IllegalArgumentException, and class initialization fails.
        String rv = null;
        try {
        // Reading a system property can be refused under a security manager; running it privileged
        // uses this class's own permissions, and a refusal is swallowed so the next source is
        // tried.
        rv = (String) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return System.getProperty("java.version");
                }
            });
        } catch (SecurityException sex) {
            // OK
        } 
        // getImplementationVersion returns null when the package carries no version information,
        // in which case the lookup goes on.
        if (null == rv) {
            // try using package's implementation version
            rv = Runtime.class.getPackage().getImplementationVersion();
        }

        if (null == rv) {
            // try the VM version reported by the runtime MXBean
            try {
                rv = (String)AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            String vmv = null;
                            try {
                                // ManagementFactory is reached by reflection, so any failure here,
                                // from a missing class to an invocation error, falls into the
                                // catch and yields null rather than an exception.
                                Class mfclass = Class.forName("java.lang.management.ManagementFactory");
                                Method getRuntimeMXBeanMethod = mfclass.getMethod("getRuntimeMXBean", ArraysUtil.EMPTY_CLASS_ARRAY);
                                getRuntimeMXBeanMethod.setAccessible(true);
                                // getRuntimeMXBean is static, so the receiver passed to invoke is
                                // ignored.
                                Object runtimeMXBean = getRuntimeMXBeanMethod.invoke(mfclass, ArraysUtil.EMPTY_OBJECT_ARRAY);
                                Method getVmVersionMethod = runtimeMXBean.getClass().getMethod("getVmVersion", ArraysUtil.EMPTY_CLASS_ARRAY);
                                getVmVersionMethod.setAccessible(true);
                                vmv = (String)getVmVersionMethod.invoke(runtimeMXBean, ArraysUtil.EMPTY_OBJECT_ARRAY);
                            } catch (Exception ex) {
                                vmv = null;
                            }
                            return vmv;
                        }
                    });
            } catch (SecurityException sex) {
                // OK
            }
        }

        if (null == rv)  {
            // on Java 9 use Runtime.version
            try {
                rv = (String)AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        String vmver;
                        try {
                            Class runtimeClass = Runtime.class;
                            // Runtime.version only exists from Java 9 on; on older runtimes
                            // getMethod throws NoSuchMethodException, which the catch turns into
                            // null.
                            Method versionMethod = runtimeClass.getMethod("version", ArraysUtil.EMPTY_CLASS_ARRAY);
                            versionMethod.setAccessible(true);
                            Object runtimeVersion = versionMethod.invoke(runtimeClass, ArraysUtil.EMPTY_OBJECT_ARRAY);
                            // Runtime.Version.toString gives a string such as "11.0.2+9"; when
                            // parsed, the "+9" is dropped because stripNonDigits stops at the
                            // first non-digit.
                            vmver = runtimeVersion.toString();
                        } catch (Exception e) {
                            vmver = null;
                        }
                        return vmver;
                    }
                });
            } catch (SecurityException sex) {
                // OK
            }
        }
        return rv;
    }

    /**
     *  isJava3 detect whether current runtime is Java 1.3.
     *
     */
    public static boolean isJava3() {
        // Tests the raw string rather than the parsed fields, so on "1.3.1_20" it is true, while
        // on any 9+ string such as "11.0.2" it is false.
        return startsWithMajorVersion("1.3");
    }

    /**
     *  isJava3OrBetter detect whether current runtime is Java 1.3 or later.
     *
     */
    public static boolean isJava3OrBetter() {
        // A 1.x runtime needs minor 3 or more, and any other needs a major above 2. For example,
        // "1.8.0" passes on minor 8 and "11.0.2" on major 11, while an unparsed major of -1 fails
        // both.
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(3)) ||
                MAJOR_VERSION > 2;
    }

    /**
     *  isJava4 detect whether current runtime is Java 1.4.
     *
     */
    public static boolean isJava4() {
        return startsWithMajorVersion("1.4");
    }

    /**
     *  isJava4OrBetter detect whether current runtime is Java 1.4 or later.
     *
     */
    public static boolean isJava4OrBetter() {
        // Same pattern as isJava3OrBetter with the thresholds shifted; every OrBetter test up to
        // Java 8 follows it.
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(4)) ||
                MAJOR_VERSION > 3;
    }

    /**
     *  isJava5 detect whether current runtime is Java 1.5.
     *
     */
    public static boolean isJava5() {
        return startsWithMajorVersion("1.5");
    }

    /**
     *  isJava5OrBetter detect whether current runtime is Java 1.5 or later.
     *
     */
    public static boolean isJava5OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(5)) ||
                MAJOR_VERSION > 4;
    }

    /**
     *  isJava6 detect whether current runtime is Java 1.6.
     *
     */
    public static boolean isJava6() {
        return startsWithMajorVersion("1.6");
    }

    /**
     *  isJava6OrBetter detect whether current runtime is Java 1.6 or later.
     *
     */
    public static boolean isJava6OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(6)) ||
                MAJOR_VERSION > 5;
    }

    /**
     *  isJava7 detect whether current runtime is Java 1.7.
     *
     */
    public static boolean isJava7()  {
        return startsWithMajorVersion("1.7");
    }

    /**
     *  isJava7OrBetter detect whether current runtime is Java 1.7 or later.
     *
     */
    public static boolean isJava7OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(7)) ||
                MAJOR_VERSION > 6;
    }

    /**
     *  isJava8 detect whether current runtime is Java 1.8.
     *
     */
    public static boolean isJava8() {
        return startsWithMajorVersion("1.8");
    }

    /**
     *  isJava8OrBetter detect whether current runtime is Java 1.8 or later.
     *
     */
    public static boolean isJava8OrBetter() {
        return (MAJOR_VERSION == 1 && isMinorVersionOrBetter(8)) ||
                MAJOR_VERSION > 7;
    }

    /**
     *  isJava9 detect whether current runtime is Java 9
     *
     */
    public static boolean isJava9() {
        // Compares the parsed major only, so "9.0.4" and a bare "9" both count as Java 9.
        return MAJOR_VERSION == 9;
    }

    /**
     *  isJava9OrBetter detect whether current runtime is Java 9 or later
     */
    public static boolean isJava9OrBetter() {
        // Also true for 10, 11 and any later major, since every major above 8 comes from the 9+
        // scheme.
        return MAJOR_VERSION > 8;
    }

    /**
     *  isJava10 detect whether current runtime is Java 10
     */
    public static boolean isJava10() {
        return MAJOR_VERSION == 10;
    }

    /**
     *  isJava10OrBetter detect whether current runtime is Java 10 or later
     */
    public static boolean isJava10OrBetter() {
        return MAJOR_VERSION > 9;
    }

    /**
     *  isJava11 detect whether current runtime is Java 11
     */
    public static boolean isJava11() {
        return MAJOR_VERSION == 11;
    }

    /**
     * @param  version version
     *
     * @return true if JAVA_VERSION_STRING is greater than or equal to the
     * specified version parameter.
     *
     */
    public static boolean isGreaterThanOrEqualTo(final String version)
    {
        // Parses the argument with parseJavaVersionString, so a null or blank argument throws
        // IllegalArgumentException. For example, "1.6" has one dot, so its major and minor are
        // set; running 1.8.0_191, the minors compare 8 to 6 and the result is true.
        return JAVA_VERSION.isGreaterThanOrEqualTo(version);
    }

    /**
     *  isJava11OrBetter detect whether current runtime is Java 11 or later
     */
    public static boolean isJava11OrBetter() {
        return MAJOR_VERSION > 10;
    }

    /**
     * Test if the java version or better is met.
     *
     * @param  minVersion  minimal minorVersion (min = 2 evaluate Java 1.2)
     * @return true if minorVersion currently running java is the same or better
     */
    private static boolean isMinorVersionOrBetter(final int minVersion)
    {
        // Only MINOR_VERSION is read; each caller adds MAJOR_VERSION == 1 so the minor counts only
        // for 1.x runtimes, e.g. 8 for "1.8.0".
        return MINOR_VERSION >= minVersion;
    }

    /**
     *  parseJavaVersionString extract version of Java from Java version
     *  returned by the JVM.
     *
     * @param  javaVersionString the javaVersionString reported by System.getProperty("java.version")
     * @return extracted version.
     * @throws IllegalArgumentException if {@code javaVersionString} is null or blank.
     */
    public static Version parseJavaVersionString(final String javaVersionString)
    {
        // Rejects null and whitespace-only input up front; every other string yields a Version,
        // with unparsable parts left at -1.
        if (null == javaVersionString)
            throw new IllegalArgumentException("javaVersionString cannot be null");
        if (javaVersionString.trim().length() == 0)
            throw new IllegalArgumentException("javaVersionString cannot be empty");

        // -1 marks a part that was not found, and it is stored in the Version as is.
        int majorVersion = -1;
        int minorVersion = -1;
        int microVersion = -1;
        int updateVersion = -1;
        int securityVersion = -1;
        String identifier = null;


        // parse java version string; without two dots only the known parts are set
        //
        int firstDot = javaVersionString.indexOf('.');
        // With no dot only the major is read, and from major 9 minor and security are 0, so "17"
        // gives 17.0.0; with one dot the major and minor are read, so "9.0" gives major 9 and
        // minor 0, which toString prints as "9.0.-1".
        if (firstDot == -1) {
            majorVersion = parseVersion(javaVersionString);
            if (majorVersion > 8) {
                minorVersion = 0;
                securityVersion = 0;
            }
        } else {
            String majorVersionString = javaVersionString.substring(0, firstDot);
            majorVersion = parseVersion(majorVersionString);
            int secondDot = javaVersionString.indexOf('.', firstDot + 1);
            if (secondDot != -1) {
                String minorVersionString = javaVersionString.substring(firstDot + 1, secondDot);
                minorVersion = parseVersion(minorVersionString);
                // From major 9 the rest after the second dot is the security number: "11.0.2+9"
                // gives minor 0 and security 2, and micro, update and identifier stay unset.
                if (majorVersion > 8) {
                    String securityVersionString = javaVersionString.substring(secondDot + 1);
                    securityVersion = parseVersion(securityVersionString);
                } else {
                    // find position of update string
                    //
                    int endOfUpdate;
                    // Everything after the first dash following the second dot is kept verbatim as
                    // the identifier, and the update number ends at that dash.
                    int dash = javaVersionString.indexOf('-', secondDot + 1);
                    if (dash != -1) {
                        identifier = javaVersionString.substring(dash + 1);
                        endOfUpdate = dash;
                    } else {
                        // no dash : we assume going up to the end of the string
                        endOfUpdate = javaVersionString.length();
                    }

                    // find underscore separating microVersion and updateVersion
                    //
                    int endOfMicro;
                    // The underscore must come before any dash; one after it would make the
                    // substring end precede its start and throw StringIndexOutOfBoundsException.
                    // For "1.8.0_191-b12", the dash at 9 gives identifier "b12", the underscore at
                    // 5 gives update "191", and micro is "0".
                    int underscore = javaVersionString.indexOf('_', secondDot + 1);
                    if (underscore != -1) {
                        endOfMicro = underscore;

                        String updateVersionString = javaVersionString.substring(underscore + 1, endOfUpdate);
                        updateVersion = parseVersion(updateVersionString);
                    } else {
                        // no underscore : we assume going up to the first dash or end of the string
                        endOfMicro = endOfUpdate;
                    }
                    // Without an underscore the micro runs to the dash or to the end, so
                    // "1.7.0-ea" gives micro 0, update -1 and identifier "ea".
                    String microVersionString = javaVersionString.substring(secondDot + 1, endOfMicro);

                    microVersion = parseVersion(microVersionString);
                }
            } else {
                minorVersion = parseVersion(javaVersionString.substring(firstDot + 1));
            }
        }




        Builder builder = new Builder();
        builder.majorVersion(majorVersion);
        builder.minorVersion(minorVersion);
        builder.microVersion(microVersion);
        builder.updateVersion(updateVersion);
        builder.securityVersion(securityVersion);
        builder.identifier(identifier);
        return builder.build();
    }

    /**
     *  parseVersion parses the leading digits of the given string, or
     *  returns -1 if there are none.
     *
     */
    private static int parseVersion(final String version)
    {
        // stripNonDigits keeps only the first run of digits, so "b12" gives 12, "2+9" gives 2 and
        // "ea" gives -1. A run too long for an int makes Integer.parseInt throw
        // NumberFormatException.
        String rv = stripNonDigits(version);
        rv = rv.trim();
        if (rv.length() == 0)
            return -1;
        else
            return Integer.parseInt(rv);
    }

    /**
     *  startsWithMajorVersion tests whether JAVA_VERSION_STRING starts with the given prefix.
     *
     */
    private static boolean startsWithMajorVersion(String majorVersionString) {
        // A plain prefix test on the raw string, so the result depends on the exact format the
        // runtime reports, not on parsing.
        return JAVA_VERSION_STRING.startsWith(majorVersionString);
    }

    /**
     *  stripNonDigits removes the chars that are not digits.
     *
     */
    private static String stripNonDigits(final String original)
    {
        // Leading non-digits are skipped and digits are collected; the loop stops at the first
        // non-digit after a digit, so "b12x3" yields "12".
        final StringBuffer sbu = new StringBuffer(original.length());
        for (int i=0; i < original.length(); i++) {
            char c = original.charAt(i);
            if ('0' <= c && c <= '9')
                sbu.append(c);
            else if (sbu.length() != 0)
                break; // stop on first non digit after starting to consume digits
        }
        // The lengths only match when every character was a digit, and then the original string is
        // returned as is.
        if (sbu.length() == original.length())
            return original;
        else
            return sbu.toString();
    }

    /**
     *  Private constructor for this utility class
     */
    private JavaVersion()
    {
    }

    /**
     * An immutable value made only through Builder.build, because the constructor is
     * package-private. compareTo orders versions, while equals and hashCode look at all six
     * fields.
     */
    public static final class Version implements Comparable {

        /**
         *  Static compare method
         */
        private static int compare(final int o1, final int o2)
        {
            // Uses explicit comparison instead of subtraction, so extreme int values cannot
            // overflow into the wrong sign.
            return o1 < o2 ? -1 : (o1 == o2) ? 0 : 1;
        }

        private final int majorVersion;
        private final int minorVersion;
        private final int securityVersion;
        private final int microVersion;
        private final int updateVersion;
        private final String identifier;

        Version(Builder b) {
            this.majorVersion = b.majorVersion;
            this.minorVersion = b.minorVersion;
            this.microVersion = b.microVersion;
            this.updateVersion = b.updateVersion;
            this.securityVersion = b.securityVersion;
            this.identifier = b.identifier;
        }

        /**
         *  compareTo compares major, minor, then security (after Java 8) or
         *  micro, update and identifier versions.
         */
        public int compareTo(final Object o)
        {
            // The cast throws ClassCastException for any non-Version argument, and a null argument
            // fails with NullPointerException at the field access below.
            final Version otherVersion = (Version) o;

            int rv = compare(majorVersion, otherVersion.majorVersion);

            if (rv != 0)
                return rv;

            rv = compare(minorVersion, otherVersion.minorVersion);

            if (rv != 0)
                return rv;

            // Only this version's major picks the scheme, which suffices because a different major
            // already returned above. From 9 on, micro, update and identifier are ignored; up to
            // 8, the security number is.
            if (majorVersion > 8) {
                return compare(securityVersion, otherVersion.securityVersion);
            } else {
                rv = compare(microVersion, otherVersion.microVersion);

                if (rv != 0)
                    return rv;

                // Update -1 sorts below any real update, so 1.8.0_191 is greater than the JAVA_8
                // constant, whose update is -1.
                rv = compare(updateVersion, otherVersion.updateVersion);

                if (rv != 0)
                    return rv;

                // A missing identifier sorts above a present one, so "1.8.0_191" is greater than
                // "1.8.0_191-ea". Two identifiers compare lexicographically as strings, so "b12"
                // is less than "b9".
                if (null == identifier) {
                    if (null == otherVersion.identifier)
                        return 0;
                    else
                        return 1;
                } else {
                    if (null == otherVersion.identifier)
                        return -1;
                    else {
                        if (identifier.equals(otherVersion.identifier))
                            return 0;
                        else
                            return identifier.compareTo(otherVersion.identifier);
                    }
                }
            }
        }

        /**
         * Getter for major version even if it has not been parsed.
         *
         * @return returns major version or -1
         */
        public int getMajorVersion()
        {
            return majorVersion;
        }

        /**
         * Getter for minor version even if it has not been parsed.
         *
         * @return returns minor version or -1
         */
        public int getMinorVersion()
        {
            return minorVersion;
        }

        /**
         * Getter for security version even if it has not been parsed.
         *
         * @return returns security version or -1
         */
        public int getSecurityVersion() {
            return securityVersion;
        }

        /**
         * Getter for micro version even if it has not been parsed.
         *
         * @return returns micro version or -1
         */
        public int getMicroVersion()
        {
            return microVersion;
        }

        /**
         * Getter for update version even if it has not been parsed.
         *
         * @return returns update version or -1
         */
        public int getUpdateVersion()
        {
            return updateVersion;
        }

        /**
         * Getter for pre-release identifier even if it has not been parsed.
         *
         * @return String or null
         */
        public String getIdentifier()
        {
            return identifier;
        }


        public boolean isGreaterThanOrEqualTo(String otherVersionString) {
            return isGreaterOrEqual(JavaVersion.parseJavaVersionString(otherVersionString));
        }

        public boolean isGreaterOrEqual(Version other) {
            return compareTo(other) >= 0;
        }

        /**
         * Compares all six fields, so it is stricter than compareTo, which skips fields depending
         * on the scheme.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Version version = (Version) o;

            if (majorVersion != version.majorVersion) return false;
            if (minorVersion != version.minorVersion) return false;
            if (microVersion != version.microVersion) return false;
            if (updateVersion != version.updateVersion) return false;
            if (securityVersion != version.securityVersion) return false;
            if (identifier != null ? !identifier.equals(version.identifier) : version.identifier != null) return false;

            return true;
        }

        public int hashCode() {
            // Mixes the same six fields as equals with multiplier 31, so equal versions hash
            // alike.
            int result = majorVersion;
            result = 31 * result + minorVersion;
            result = 31 * result + microVersion;
            result = 31 * result + updateVersion;
            result = 31 * result + securityVersion;
            result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
            return result;
        }

        public String toString() {
            // Prints the 9+ form major.minor.security, so JAVA_11 prints "11.0.0" and unparsed
            // parts show as -1.
            if (majorVersion > 8) {
                return new StringBuffer().append(majorVersion).
                        append(".").
                        append(minorVersion).
                        append(".").
                        append(securityVersion).toString();
            } else {
                // Prints the 1.x form. The update is padded to two digits and omitted when -1, so
                // update 5 shows as "_05", and "1.8.0_191-b12" prints back unchanged.
                return new StringBuffer().append(majorVersion).
                        append(".").
                        append(minorVersion).
                        append(".").
                        append(microVersion).
                        append(updateVersion == -1 ? "" : new StringBuffer().append("_").append(updateVersion < 10 ? "0" : "").append(updateVersion).toString()).
                        append(null == identifier ? "" : new StringBuffer().append("-").append(identifier).toString()).toString();
            }
        }
    }

    public static final class Builder {

        /**
         * The defaults of -1 and null mean "not set", and they are what Version stores for any
         * part not given.
         */
        private int majorVersion = -1;
        private int minorVersion = -1;
        private int microVersion = -1;
        private int updateVersion = -1;
        private int securityVersion = -1;
        private String identifier = null;

        public Builder majorVersion(int majorVersion) {
            this.majorVersion = majorVersion;
            return this;
        }

        public Builder minorVersion(int minorVersion) {
            this.minorVersion = minorVersion;
            return this;
        }

        public Builder microVersion(int microVersion) {
            this.microVersion = microVersion;
            return this;
        }

        public Builder updateVersion(int updateVersion) {
            this.updateVersion = updateVersion;
            return this;
        }

        public Builder securityVersion(int securityVersion) {
            this.securityVersion = securityVersion;
            return this;
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }


        /**
         * Performs no checks, so build accepts any combination of values, including all -1.
         */
        private void validate() throws IllegalArgumentException {
            // no validation is performed
        }

        public Version build() throws IllegalArgumentException {
            validate();
            return new Version(this);
        }
    }

}
