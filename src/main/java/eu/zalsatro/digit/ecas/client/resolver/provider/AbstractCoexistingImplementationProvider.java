/*
 * Base for strategy providers: it holds the strategy interface a provider implements and its
 * priority. It also offers helpers that subclasses use inside isAvailable to check class presence,
 * Java version and servlet version. The default newInstance builds an instance of the class that
 * encloses the provider subclass, checked against the strategy interface. The subclasses in this
 * package override it to name the implementation class another way.
 */
package eu.zalsatro.digit.ecas.client.resolver.provider;

import eu.zalsatro.digit.ecas.client.resolver.servlet.ServletSpecification;
import eu.zalsatro.digit.ecas.util.JavaVersion;

/**
 * Abstract support for subclasses that want to implement {@link CoexistingImplementationProvider}.
 *
 */
public abstract class AbstractCoexistingImplementationProvider implements CoexistingImplementationProvider {

    /**
     * Interface that every instance this provider creates must implement; ClassLoaderHelper
     * rejects any other class.
     */
    private final Class implementedStrategy;
    private final int priority;

    /**
     * Creates a provider for the given strategy and priority.
     *
     * @param implementedStrategy should be implemented by all constructions of this class
     * @param priority determines in which precedence order implementations provided by subclasses
     * with different priority should be tested.
     */
    protected AbstractCoexistingImplementationProvider(final Class implementedStrategy, final int priority) {
        this.implementedStrategy = implementedStrategy;
        this.priority = priority;
    }

    public final Class getImplementedStrategy() {
        return implementedStrategy;
    }

    public final int getPriority() {
        return priority;
    }

    /**
     * Creates a new instance of the class declaring this provider.
     *
     * @return A new instance of the declaring class
     */
    public Object newInstance() {
        // The provider subclass must be nested inside the implementation class. getDeclaringClass
        // returns null for a top-level class, and then no instance can be made.
        return ClassLoaderHelper.create(getImplementedStrategy(), getClass().getDeclaringClass());
    }

    /**
     * Indicates whether this provider supports an implementation to be used in the current
     * configuration. May be called multiple times and should be fast. Avoid exceptions!
     *
     * @return Whether the offered implementation should be used
     */
    public abstract boolean isAvailable();

    /**
     * Utility method to check the availability of a class at runtime.
     *
     * @param className the name of the class to check
     * @return Whether the class is available
     */
    protected boolean isClassAvailable(final String className) {
        // Loads through ClassLoaderHelper's own class loader inside a privileged block; a
        // ClassNotFoundException turns into false.
        return ClassLoaderHelper.isClassAvailable(className);
    }

    /**
     * Checks the Java version at running time to determine if a certain Java version is available.
     *
     * @param javaVersion the current Java version to test
     * @return <code>true</code> if the current JVM supports the given version, <code>false</code>
     * otherwise
     */
    protected boolean requires(final JavaVersion.Version javaVersion) {
        return JavaVersion.JAVA_VERSION.isGreaterOrEqual(javaVersion);
    }

    /**
     * Checks the servlet specification at running time to determine if a certain specification is
     * available.
     *
     * @param servletSpecification the current specification to test
     * @return <code>true</code> if the current runtime supports the given specification,
     * <code>false</code> otherwise
     */
    protected boolean requires(final ServletSpecification servletSpecification) {
        final ServletSpecification servletVersion = ServletSpecification.RUNTIME_VERSION;
        // When the runtime servlet version is unknown, every requirement fails and the answer is
        // false.
        return (null != servletVersion) && servletVersion.isGreaterOrEqual(servletSpecification);
    }
}
