package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

/**
 * ClassHelper is not intended to be public.  It provides a helper method to instantiate
 * a class by name and check that it implements an expected interface.
 */

final class ClassHelper
{
    private static final Logger LOG = ClientFactory.getInstance().
            getLogger(eu.zalsatro.digit.ecas.client.session.ClassHelper.class);

    /**
     * Returns the exception instead of throwing it, so callers can write "throw
     * fatalInitialisation(...)" and the compiler sees that the branch ends.
     */
    private static IllegalStateException fatalInitialisation(final String implementationClass,
                                                             final Exception cause)
    {
        if (LOG.isErrorEnabled())
        {
            LOG.error(new StringBuffer().append("Failed to instantiate ").append(
                    implementationClass).toString(),
                    cause);
        }

        final IllegalStateException ise =
                new IllegalStateException(new StringBuffer().append("Failed to instantiate ").
                        append(implementationClass).append(": ").append(
                        cause).toString());

        // Attaches the original failure as the cause, because the constructor used here takes only
        // a message.
        ExceptionVersion.initCause(ise, cause);

        return ise;
    }

    /**
     * Creates a new instance of the specified class name and verifies that it is of the expected
     * interface type.
     *
     * @param interfaceClass The interface the instance is expected to implement
     * @param className      The fully qualified name of the class to be instantiated
     * @return An instance of the implementation type specified by <code>className</code>.
     */
    static Object newInstance(final Class interfaceClass, final String className)
    {
        try
        {
            // The context loader comes first so that web-application classes can be found. When
            // none is set, it falls back to the loader of this library.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            if (null == classLoader)
            {
                classLoader = SingleSignOutHttpSessionListener.class.getClassLoader();
            }

            // Passing true runs static initialisers now, so their failures surface here.
            final Class someClass = Class.forName(className, true, classLoader);
            // Requires an accessible no-argument constructor. Exceptions thrown inside that
            // constructor are not wrapped by the catches below.
            final Object instance = someClass.newInstance();

            // An instance of the wrong type is discarded and reported as IllegalStateException,
            // with a ClassCastException as its cause.
            if (!interfaceClass.isInstance(instance))
            {
                throw ClassHelper.fatalInitialisation(className, new ClassCastException(
                        new StringBuffer().append(className).append(" does not implement ").append(
                                interfaceClass).toString()));
            }

            return instance;
        } catch (final ClassNotFoundException cnfe)
        {
            throw ClassHelper.fatalInitialisation(className, cnfe);
        } catch (final IllegalAccessException iae)
        {
            throw ClassHelper.fatalInitialisation(className, iae);
        } catch (final InstantiationException ie)
        {
            throw ClassHelper.fatalInitialisation(className, ie);
        }
    }


    private ClassHelper()
    {
        // should not be constructed
    }
}
