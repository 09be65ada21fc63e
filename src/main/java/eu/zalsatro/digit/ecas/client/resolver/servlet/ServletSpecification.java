package eu.zalsatro.digit.ecas.client.resolver.servlet;

import eu.zalsatro.digit.ecas.client.constants.AbstractConstant;
import eu.zalsatro.digit.ecas.client.constants.Constant;
import eu.zalsatro.digit.ecas.util.ArraysUtil;
import eu.zalsatro.digit.ecas.util.JavaVersion;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Represents the various Servlet specification versions.
 *
 */
public final class ServletSpecification extends AbstractConstant implements Constant, Serializable, Comparable {

    /** Servlet version 2.3. Requires Java 1.2. */
    public static final ServletSpecification SERVLET_2_3 = new ServletSpecification("2.3", 2, 3, JavaVersion.JAVA_1_2);

    /** Servlet version 2.4. Requires Java 1.3. */
    public static final ServletSpecification SERVLET_2_4 = new ServletSpecification("2.4", 2, 4, JavaVersion.JAVA_1_3);

    /** Servlet version 2.5. Requires Java 5. */
    public static final ServletSpecification SERVLET_2_5 = new ServletSpecification("2.5", 2, 5, JavaVersion.JAVA_5);

    /** Servlet version 3.0. Requires Java 6. */
    public static final ServletSpecification SERVLET_3_0 = new ServletSpecification("3.0", 3, 0, JavaVersion.JAVA_6);

    /** Servlet version 3.1. Requires Java 7. */
    public static final ServletSpecification SERVLET_3_1 = new ServletSpecification("3.1", 3, 1, JavaVersion.JAVA_7);

    /** Servlet version 4.0. Requires Java 8. */
    public static final ServletSpecification SERVLET_4_0 = new ServletSpecification("4.0", 4, 0, JavaVersion.JAVA_8);

    /** Servlet runtime version. */
    public static final ServletSpecification RUNTIME_VERSION;

    static {
        ServletSpecification runtimeVersion = null;
        // Checked from newest to oldest, so the first match is the highest supported level. If not
        // even the 2.3 marker is found, RUNTIME_VERSION stays null.
        if (isServlet40OrBetter())
            runtimeVersion = SERVLET_4_0;
        else if (isServlet31OrBetter())
            runtimeVersion = SERVLET_3_1;
        else if (isServlet30OrBetter())
            runtimeVersion = SERVLET_3_0;
        else if (isServlet25OrBetter())
            runtimeVersion = SERVLET_2_5;
        else if (isServlet24OrBetter())
            runtimeVersion = SERVLET_2_4;
        else if (isServlet23OrBetter())
            runtimeVersion = SERVLET_2_3;
        RUNTIME_VERSION = runtimeVersion;
    }

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -8073280656029623721L;

    /**
     * The six constants above run their ordinal initializer before this line and take 0 to 5 in
     * declaration order. This "= 0" runs afterwards and sets the counter back to 0, so a constant
     * declared below this line would start again at 0.
     */
    private static int nextOrdinal = 0;
    private final int ordinal = nextOrdinal++;

    /**
     * Transient, so a deserialized copy has 0 or null here. readResolve swaps that copy for the
     * shared constant, so only ordinal needs to be serialized.
     */
    private final transient int majorVersion;
    private final transient int minorVersion;

    /** The minimum Java version required by this spec. */
    private final transient JavaVersion.Version requiredJavaVersion;

    /**
     * Must list the constants in declaration order, because readResolve indexes it by ordinal:
     * ordinal 3 must give SERVLET_3_0.
     */
    private static final ServletSpecification[] VALUES = new ServletSpecification[] {
                    SERVLET_2_3, SERVLET_2_4, SERVLET_2_5,
                    SERVLET_3_0, SERVLET_3_1, SERVLET_4_0
    };

    /** Cache of the javax.servlet.ServletContext class. */
    static Class servletContextClass;

    /** Cache of the javax.servlet.ServletRequest class. */
    static Class servletRequestClass;

    /** Cache of the javax.servlet.http.HttpServletRequest class. */
    static Class httpServletRequestClass;

    /**
     * Checks if Servlet (at least) version 2.3 is supported.
     *
     * @return true if supported
     */
    private static boolean isServlet23OrBetter() {
        try {
            // A missing servlet API makes loadClass throw NoClassDefFoundError. That error is not
            // caught, so initialization of this class fails. Only a missing method yields false.
            // The loaded class is cached for the other checks.
            final Class c = servletContextClass == null ? (servletContextClass = loadClass("javax.servlet.ServletContext")) : servletContextClass;
            c.getMethod("getServletContextName", ArraysUtil.EMPTY_CLASS_ARRAY);
            return true;
        } catch (final NoSuchMethodException notServlet23) {
            return false;
        }
    }

    /**
     * Checks if Servlet (at least) version 2.4 is supported.
     *
     * @return true if supported
     */
    private static boolean isServlet24OrBetter() {
        try {
            final Class c = servletRequestClass == null ? (servletRequestClass = loadClass("javax.servlet.ServletRequest")) : servletRequestClass;
            // The presence of this no-argument method is the only marker tested for this level.
            c.getMethod("getRemotePort", ArraysUtil.EMPTY_CLASS_ARRAY);
            return true;
        } catch (final NoSuchMethodException notServlet24) {
            return false;
        }
    }

    /**
     * Checks if Servlet (at least) version 2.5 is supported.
     *
     * @return true if supported
     */
    private static boolean isServlet25OrBetter() {
        try {
            final Class c = servletContextClass == null ? (servletContextClass = loadClass("javax.servlet.ServletContext")) : servletContextClass;
            c.getMethod("getContextPath", ArraysUtil.EMPTY_CLASS_ARRAY);
            return true;
        } catch (final NoSuchMethodException notServlet25) {
            return false;
        }
    }

    /**
     * Checks if Servlet (at least) version 3.0 is supported.
     *
     * @return true if supported
     */
    private static boolean isServlet30OrBetter() {
        try {
            final Class c = httpServletRequestClass == null ? (httpServletRequestClass = loadClass("javax.servlet.http.HttpServletRequest")) : httpServletRequestClass;
            c.getMethod("logout", ArraysUtil.EMPTY_CLASS_ARRAY);
            return true;
        } catch (final NoSuchMethodException notServlet30) {
            return false;
        }
    }

    /**
     * Checks if Servlet (at least) version 3.1 is supported.
     *
     * @return true if supported
     */
    private static boolean isServlet31OrBetter() {
        try {
            final Class c = httpServletRequestClass == null ? (httpServletRequestClass = loadClass("javax.servlet.http.HttpServletRequest")) : httpServletRequestClass;
            c.getMethod("changeSessionId", ArraysUtil.EMPTY_CLASS_ARRAY);
            return true;
        } catch (final NoSuchMethodException notServlet31) {
            return false;
        }
    }

    /**
     * Checks if Servlet (at least) version 4.0 is supported.
     *
     * @return true if supported
     */
    private static boolean isServlet40OrBetter() {
        try {
            final Class c = httpServletRequestClass == null ? (httpServletRequestClass = loadClass("javax.servlet.http.HttpServletRequest")) : httpServletRequestClass;
            c.getMethod("getHttpServletMapping", ArraysUtil.EMPTY_CLASS_ARRAY);
            return true;
        } catch (final NoSuchMethodException notServlet40) {
            return false;
        }
    }

    /**
     * Creates a Servlet specification version.
     *
     * @param name the name
     * @param majorVersion the major version
     * @param minorVersion the minor version
     * @param requiredJavaVersion the minimum Java version required by this Servlet version
     */
    private ServletSpecification(final String name,
                                 final int majorVersion,
                                 final int minorVersion,
                                 final JavaVersion.Version requiredJavaVersion) {
        super(name);
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.requiredJavaVersion = requiredJavaVersion;
    }

    /**
     * Gets the major version.
     *
     * @return the major version
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * Gets the minor version.
     *
     * @return the minor version
     */
    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Gets the minimum Java version required by this Servlet version.
     *
     * @return the minimum Java version
     */
    public JavaVersion.Version getRequiredJavaVersion() {
        return requiredJavaVersion;
    }

    /**
     * Helper method for comparison of two instances.
     *
     * @param o the object being compared
     * @return negative, zero or positive relative to other object
     */
    public int compareTo(final Object o) {
        // Any argument that is not a ServletSpecification throws ClassCastException, and null
        // throws NullPointerException.
        final ServletSpecification other = (ServletSpecification) o;

        // compare by declaration order
        final int x = ordinal;
        final int y = other.ordinal;

        // Declaration order matches version order, so SERVLET_2_5.compareTo(SERVLET_3_0) gives -1.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Checks if this version is greater or equal to otherVersion.
     *
     * @param otherVersion the other Servlet specification version
     * @return true if equal or greater, else false
     */
    public boolean isGreaterOrEqual(final ServletSpecification otherVersion) {
        // RUNTIME_VERSION can be null, and passing null here throws NullPointerException.
        return compareTo(otherVersion) >= 0;
    }

    /**
     * De-serialize object to correct instance context.
     *
     * @return an instance of the ServletSpecification
     * @throws ObjectStreamException on de-serialization errors
     */
    Object readResolve() throws ObjectStreamException {
        // Returns the shared constant, so == checks and the transient fields hold after
        // deserialization.
        return VALUES[ordinal];
    }

    /**
     * Silently loads the provided class required for reflection.
     *
     * @param className the class to load
     * @return the loaded class
     * @throws NoClassDefFoundError if loading the class fails
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException notFound) {
            // Only the message is kept; the ClassNotFoundException is not attached as the cause.
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }
}
