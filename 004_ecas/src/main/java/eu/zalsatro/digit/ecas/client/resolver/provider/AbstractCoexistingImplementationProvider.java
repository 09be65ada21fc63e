package eu.zalsatro.digit.ecas.client.resolver.provider;

import eu.zalsatro.digit.ecas.client.resolver.servlet.ServletSpecification;
import eu.zalsatro.digit.ecas.util.JavaVersion;

/**
 * The <code>AbstractCoexistingImplementationProvider</code> class is the super class of the
 * <code>ImplementationProvider</code> classes. It implements the <code>CoexistingImplementationProvider</code>
 * interface.
 * <p>
 * A <code>CoexistingImplementationProvider</code> knows its priority, the
 * <code>Strategy</code> it implements and whether it is available in the current Runtime. The method
 * <code>newInstance()</code> creates an instance of the implemented <code>Strategy</code>.
 */
public abstract class AbstractCoexistingImplementationProvider implements CoexistingImplementationProvider {

    /**
     * The interface that instances from newInstance must implement; ClassLoaderHelper checks this
     * before construction.
     */
    private final Class implementedStrategy;
    /**
     * Higher values are considered earlier in the lookup.
     */
    private final int priority;

    /**
     * Creates an <code>ImplementationProvider</code>.
     *
     * @param implementedStrategy the <code>Strategy</code> this <code>ImplementationProvider</code> implements.
     * @param priority the priority of the <code>ImplementationProvider</code>; the higher, the better.
     */
    protected AbstractCoexistingImplementationProvider(Class implementedStrategy, int priority) {
        this.implementedStrategy = implementedStrategy;
        this.priority = priority;
    }

    /**
     * Returns the strategy that this implementation provider provides.
     *
     * @return the strategy that this implementation provider provides.
     * @see CoexistingImplementationProvider#getImplementedStrategy()
     */
    public final Class getImplementedStrategy() {
        return implementedStrategy;
    }

    /**
     * Returns the priority of the implementation provider. The priority of an implementation provider expresses
     * its importance in the Dynamic lookup. When checking the Strategies, those considered more important (i.e.
     * with the higher priority when this method returns) are considered before those considered less important.
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * Indicates whether this provider 's underlying strategy is currently available in the Runtime.
     *
     * @return <code>true</code> if the underlying strategy is available.
     * @see CoexistingImplementationProvider#isAvailable()
     */
    public abstract boolean isAvailable();

    /**
     * Whether a class can be resolved within the ClassLoader.
     *
     * @param className the fully-qualified name of a Class.
     * @return <code>true</code> if the Class is found.
     */
    protected boolean isClassAvailable(String className) {
        return ClassLoaderHelper.isClassAvailable(className);
    }

    /**
     * Creates a new instance of an implementation for the underlying strategy, using the class declaring this
     * provider as the implementation.
     *
     * @return a new instance of the underlying implementation of the strategy.
     * @see CoexistingImplementationProvider#newInstance()
     */
    public Object newInstance() {
        // Takes the enclosing class of the concrete provider as the implementation, so this
        // version suits providers nested inside their implementation. A top-level provider has no
        // declaring class and must override this, as the two abstract subclasses here do.
        return ClassLoaderHelper.create(getImplementedStrategy(), getClass().getDeclaringClass());
    }

    /**
     * Resolves whether the current JDK runtime version is at least as recent as the given version.
     *
     * @param expected the desired JDK version.
     * @return <code>true</code> if the JDK runtime provides at least the desired version.
     */
    protected boolean requires(JavaVersion.Version expected) {
        // Compares against the JVM running now, not the version the code was compiled for.
        return JavaVersion.JAVA_VERSION.isGreaterOrEqual(expected);
    }

    /**
     * Resolves whether the Servlet specification runtime is at least as recent as the given specification.
     *
     * @param expected the desired Servlet specification.
     * @return <code>true</code> if the Servlet specification runtime provides at least the desired specification.
     */
    protected boolean requires(ServletSpecification expected) {
        ServletSpecification current = ServletSpecification.RUNTIME_VERSION;
        // The runtime specification may be null when it could not be determined; any requirement
        // then reports false.
        return (null != current && current.isGreaterOrEqual(expected));
    }
}
