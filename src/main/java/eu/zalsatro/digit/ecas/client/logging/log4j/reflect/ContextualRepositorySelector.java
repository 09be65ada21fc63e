/*
 * Acts as the proxy handler that supplies a log4j hierarchy per class loader, caching each under a
 * soft reference in the inherited hierarchies map. checkRepositorySelector installs a selector
 * once per log4j class loader, and remove drops both cached entries. All methods lock this
 * instance, so both maps change under one lock.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ContextualRepositorySelector extends AbstractContextualRepositorySelector implements InvocationHandler {

    /**
     * The method and args are never read, so any call on the proxy returns the hierarchy object.
     */
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        ClassLoader classLoader = ClassLoaderHelper.getClassLoader(this);

        Object hierarchy = null;

        synchronized (this) {
            // The garbage collector can clear a soft reference and leave null here, and the check
            // below then rebuilds the hierarchy.
            SoftReference softReference = (SoftReference) hierarchies.get(classLoader);
            if (null != softReference) {
                hierarchy = softReference.get();
            }

            if (hierarchy == null) {
                ClassLoader loadingClassLoader = findClassLoaderLoadingConfiguration();

                // If no loader found the configuration, or it is the current loader, the hierarchy
                // is built and cached under the current loader.
                if (null == loadingClassLoader || loadingClassLoader.equals(classLoader)) {
                    hierarchy = instantiateAndConfigureHierarchy(classLoader);
                    softReference = new SoftReference(hierarchy);
                    hierarchies.put(classLoader, softReference);
                } else {
                    softReference = (SoftReference) hierarchies.get(loadingClassLoader);
                    if (null != softReference) {
                        hierarchy = softReference.get();
                    }

                    // If the loading loader already has a live hierarchy, it is returned without
                    // adding an entry for the current loader, so that lookup repeats on later
                    // calls.
                    if (hierarchy == null) {
                        hierarchy = instantiateAndConfigureHierarchy(loadingClassLoader);
                        softReference = new SoftReference(hierarchy);
                        // The hierarchy could have already been instantiated, so make sure instance
                        // classLoader is mapped to the new hierarchy
                        hierarchies.put(loadingClassLoader, softReference);
                        hierarchies.put(classLoader, softReference);
                    }
                }
            }
        }

        return hierarchy;
    }

    synchronized InvocationHandler getInvocationHandler(final ClassLoader log4jClassLoader,
            final Object existingLoggerRepository) {
        // A null repository leaves the cache unchanged.
        if (null != existingLoggerRepository) {
            hierarchies.put(log4jClassLoader, new SoftReference(existingLoggerRepository));
        }

        return this;
    }

    public synchronized void remove(ClassLoader classLoader) {
        // Clearing both maps makes the next checkRepositorySelector for this loader run setup
        // again.
        hierarchies.remove(classLoader);
        repositorySelectors.remove(classLoader);
    }

    public synchronized void checkRepositorySelector(final ClassLoader log4jClassLoader) {
        try {
            if (!repositorySelectors.containsKey(log4jClassLoader)) {

                Object repositorySelector = setupRepositorySelector(log4jClassLoader);

                repositorySelectors.put(log4jClassLoader, new SoftReference(repositorySelector));
            }
        } catch (ClassNotFoundException ex) {
            throw new IllegalLoggingStateException(ex);
        } catch (NoSuchMethodException ex) {
            throw new IllegalLoggingStateException(ex);
        } catch (IllegalAccessException ex) {
            throw new IllegalLoggingStateException(ex);
        } catch (InvocationTargetException ite) {
            Throwable targetException = ite.getTargetException();
            // An IllegalArgumentException with exactly this message is printed, not thrown, and no
            // selector is stored, so the next check tries setup again.
            if (targetException instanceof IllegalArgumentException
                    && "Attempted to reset the LoggerFactory without possessing the guard.".equals(targetException.getMessage())) {
                targetException.printStackTrace();
            } else {
                throw new IllegalLoggingStateException(targetException);
            }
        }
    }
}
