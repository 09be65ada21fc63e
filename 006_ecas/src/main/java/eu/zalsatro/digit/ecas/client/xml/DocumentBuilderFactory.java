package eu.zalsatro.digit.ecas.client.xml;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentSoftPool;
import eu.zalsatro.digit.ecas.util.Line;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM document builder factory that will create or reset new or existing
 * DocumentBuilders.
 *
 */
final class DocumentBuilderFactory
    implements ConcurrentSoftPool.Factory<DocumentBuilder> {

    /**
     * LOG for logging messages.
     */
    private static final Logger LOG =
        LoggerFactory.getInstance().getLogger(DocumentBuilderFactory.class);

    /**
     * Empty set of arguments to pass to the reset() method on the
     * DocumentBuilder.
     */
    static final Object[] EMPTY_ARGS = new Object[]{};

    /**
     * The parsing reset strategy to use - determined at runtime.
     */
    private volatile ResetStrategy resetStrategy;

    /**
     * The setFeature strategy to use - set at runtime per JAXP implementation.
     */
    private volatile SetFeatureStrategy setFeatureStrategy;

    /**
     * The saved parser configuration.
     */
    private final ParserConfiguration configuration;

    /**
     * Main entry point for the inner factory, pass it the entire configuration
     * for each DocumentBuilder construction.
     *
     * @param configuration the configuration from which each DocumentBuilder
     *                      will be initialised.
     */
    public DocumentBuilderFactory(final ParserConfiguration configuration) {
        // The configuration is kept by reference and read again on every create().
        this.configuration = configuration;
    }

    /**
     * {@inheritDoc}
     */
    public DocumentBuilder create() {
        DocumentBuilder documentBuilder = null;

        try {

            // A configuration failure ends in the RuntimeException below, including a feature
            // rejected by the JAXP implementation. An unrecognised attribute does not.
            documentBuilder = newDocumentBuilder();

            // A fresh builder is reset as well. On the very first call this also selects the reset
            // strategy, and the probe for that strategy has already reset the builder once.
            resetParser(documentBuilder);


            // now initialised.
            return documentBuilder;
        }
        catch (final ParserConfigurationException ex) {
            // create() declares no checked exception, so the ParserConfigurationException is
            // handed to ExceptionVersion.initCause on an unchecked one.
            RuntimeException runtimeException =
                new RuntimeException("Unable to instantiate DocumentBuilder");
            ExceptionVersion.initCause(runtimeException, ex);
            throw runtimeException;
        }
    }

    /**
     * Initialises the provided DocumentBuilder to the initial state for the
     * parsing operation.
     *
     * @param documentBuilder the DocumentBuilder to initialise, must not be
     *                        null.
     * @see #create()
     */
    public void reset(final DocumentBuilder documentBuilder) {
        // Brings a builder back to its initial state before reuse, with the same cached strategy
        // that create() uses.
        resetParser(documentBuilder);
    }

    /**
     * Creates and configures a new base DocumentBuilder, applying the
     * namespace-awareness, validation, features and attributes of the
     * configuration.
     *
     * @return a newly configured DocumentBuilder.
     * @throws ParserConfigurationException if any failure occur while
     *                                      configuring the DocumentBuilder.
     */
    private DocumentBuilder newDocumentBuilder()
        throws ParserConfigurationException {
        final boolean debugEnabled = LOG.isDebugEnabled();

        // A new JAXP factory is created for each builder. Every setting is applied before
        // newDocumentBuilder(), because a JAXP factory's settings only affect builders it creates
        // afterwards.
        final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory =
            javax.xml.parsers.DocumentBuilderFactory.newInstance();
        if (debugEnabled) {
            LOG.debug(
                "newDocumentBuilder() is using: " +
                    Line.EOL +
                    "\tDocumentBuilderFactory instance: " +
                    documentBuilderFactory +
                    Line.EOL +
                    "\tDocumentBuilderFactory class: " +
                    documentBuilderFactory.getClass().getName() +
                    Line.EOL +
                    "\tDocumentBuilderFactory ClassLoader: " +
                    documentBuilderFactory.getClass().getClassLoader()
            );
        }

        documentBuilderFactory.setNamespaceAware(configuration.isNameSpaceAware());
        documentBuilderFactory.setValidating(configuration.isValidating());

        // Set the features
        for (final Iterator iterator = configuration.getFeatures()
            .entrySet()
            .iterator(); iterator.hasNext();) {
            // Feature entries must have String keys and non-null Boolean values. A null value
            // fails on unboxing with a NullPointerException, and any other type fails with a
            // ClassCastException.
            final Map.Entry entry = (Map.Entry) iterator.next();

            // A rejected feature throws ParserConfigurationException and aborts the whole builder
            // creation.
            setFeature(documentBuilderFactory,
                (String) entry.getKey(),
                (Boolean) entry.getValue()
            );
        }

        // Set the properties
        for (final Iterator iterator = configuration.getProperties()
            .entrySet()
            .iterator(); iterator.hasNext();) {
            final Map.Entry entry = (Map.Entry) iterator.next();

            // Unlike a feature, an unsupported attribute is only logged at debug level and then
            // skipped.
            setAttribute(
                documentBuilderFactory,
                (String) entry.getKey(),
                entry.getValue()
            );
        }


        final DocumentBuilder documentBuilder =
            documentBuilderFactory.newDocumentBuilder();
        if (debugEnabled) {
            LOG.debug("newDocumentBuilder() is using: " +
                Line.EOL +
                "\tDocumentBuilder instance: " +
                documentBuilder +
                Line.EOL +
                "\tDocumentBuilder class: " +
                documentBuilder.getClass().getName() +
                Line.EOL +
                "\tDocumentBuilder ClassLoader: " +
                documentBuilder.getClass().getClassLoader() +
                Line.EOL
            );
        }

        return documentBuilder;
    }

    /**
     * Resets the DocumentBuilder by determining and utilising the appropriate
     * strategy.
     *
     * @param documentBuilder the DocumentBuilder to reset.
     */
    private void resetParser(final DocumentBuilder documentBuilder) {
        // The strategy is probed once, on the first builder seen, and kept for every later
        // builder. The field is volatile but the check is not locked. Racing threads may each run
        // the probe, and each candidate is a shared single instance.
        if (null == resetStrategy) {
            // Each probe calls reset() for real, so the chosen strategy has already reset this
            // builder once. The direct call is tried first, reflection next, and the manual reset
            // is the fallback that is always available.
            if (Java5ResetStrategy.INSTANCE.isAvailable(documentBuilder)) {
                resetStrategy = Java5ResetStrategy.INSTANCE;
            }
            else if (Java5ReflectResetStrategy.INSTANCE.isAvailable(documentBuilder)) {
                resetStrategy = Java5ReflectResetStrategy.INSTANCE;
            }
            else {
                resetStrategy = PlainOldResetStrategy.INSTANCE;
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(
                    "DOM Factory is using: " + resetStrategy.getClass().getName()
                );
            }
        }

        resetStrategy.resetParser(documentBuilder);
    }

    /**
     * Sets the provided feature on the document builder.
     *
     * @param documentBuilderFactory the factory whose feature to set.
     * @param featureName            the name of the feature to set.
     * @param featureValue           the value of the feature to set.
     * @throws ParserConfigurationException if the parser cannot be configured.
     */
    private void setFeature(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
                            final String featureName,
                            final boolean featureValue)
        throws ParserConfigurationException {
        // Chosen on the first feature set and kept for all later factories. It is never chosen
        // when the configuration has no features. As with the reset strategy, a race only repeats
        // the probe.
        if (null == setFeatureStrategy) { // don't need to be synchronized
            if (Java5SetFeatureStrategy.INSTANCE.isAvailable(documentBuilderFactory)) {
                setFeatureStrategy = Java5SetFeatureStrategy.INSTANCE;

                if (LOG.isDebugEnabled()) {
                    LOG.debug(
                        "This DocumentBuilderFactory, \"" +
                            documentBuilderFactory.getClass().getName() +
                            "\", supports the setFeature() method."
                    );
                }
            }
            else if (Java5ReflectSetFeatureStrategy.INSTANCE.isAvailable(documentBuilderFactory)) {
                setFeatureStrategy = Java5ReflectSetFeatureStrategy.INSTANCE;

                if (LOG.isDebugEnabled()) {
                    LOG.debug(
                        "This DocumentBuilderFactory, \"" +
                            documentBuilderFactory.getClass().getName() +
                            "\", supports the setFeature() method via reflection."
                    );
                }
            }
            else {
                // With no working setFeature, every configured feature is dropped silently from
                // here on. This warning is logged only once, when the strategy is chosen.
                final String message =
                    "This DocumentBuilderFactory, \"" + documentBuilderFactory.getClass().getName() + "\", " +
                        "does not support the setFeature() functionality." +
                        "  Specification \""
                        + documentBuilderFactory.getClass().getPackage().getSpecificationTitle()
                        + "\" version \""
                        + documentBuilderFactory.getClass().getPackage().getSpecificationVersion()
                        + "\"";

                if (LOG.isWarnEnabled()) {
                    LOG.warn(
                        "Unable to create a DocumentBuilderFactory suitable for XML Signature: " + message
                    );
                }

                setFeatureStrategy = NoSetFeatureStrategy.INSTANCE;
            }
        }

        setFeatureStrategy.setFeature(documentBuilderFactory,
            featureName,
            featureValue
        );
    }

    /**
     * Sets the provided attribute on the document builder.
     * <p>
     * Note that this function will silently continue should an invalid
     * attribute/property be attempted to be set.
     * </p>
     *
     * @param documentBuilderFactory the factory to configure.
     * @param attributeName          the name of the attribute or property to
     *                               set.
     * @param attributeValue         the value of the attribute or property to
     *                               set.
     */
    private void setAttribute(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
                              final String attributeName,
                              final Object attributeValue) {
        try {
            // JAXP throws IllegalArgumentException for an attribute the implementation does not
            // recognise.
            documentBuilderFactory.setAttribute(attributeName, attributeValue);
        }
        catch (final IllegalArgumentException iae) {
            // any property that is not recognised or supported WILL create this exception,
            // but there is no standard way of finding out what the appropriate constants are.
            if (LOG.isDebugEnabled()) {
                LOG.debug("The DOM attribute \"" + attributeName + "\" is " +
                    "not recognised and " + "will be ignored: " + iae,
                    iae
                );
            }
        }
    }

    /**
     * Interface for the DocumentBuilder Reset Strategy.
     */
    private interface ResetStrategy {
        /**
         * Is this reset strategy available for the provided DocumentBuilder?
         *
         * @param documentBuilder - the DocumentBuilder in question.
         * @return true if this reset strategy can successfully reset the
         *         provided DocumentBuilder.
         */
        boolean isAvailable(DocumentBuilder documentBuilder);

        /**
         * Reset the parser for the provided DocumentBuilder according to this
         * Strategy.
         *
         * @param documentBuilder the DocumentBuilder to reset.
         */
        void resetParser(DocumentBuilder documentBuilder);
    }

    /**
     * Interface for the setFeature Strategy.
     */
    private interface SetFeatureStrategy {
        /**
         * Set the specified feature with the specified value onto the
         * DocumentBuilderFactory.
         *
         * @param documentBuilderFactory the document builder factory in question.
         * @param featureName            the feature name.
         * @param featureValue           the feature value.
         * @throws ParserConfigurationException if an error occurs trying to set
         *                                      the feature
         */
        void setFeature(javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
                        String featureName,
                        boolean featureValue) throws ParserConfigurationException;

        /**
         * Checks to see if this Strategy can be used with the DocumentBuilderFactory.
         *
         * @param documentBuilderFactory the DocumentBuilderFactory for this
         *                               JAXP impl.
         * @return true if this strategy can be applied.
         */
        boolean isAvailable(javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory);
    }

    /**
     * Implementation for using a direct (non-reflection) call on
     * DocumentBuilderFactory.setFeature().
     */
    private static class Java5SetFeatureStrategy implements SetFeatureStrategy {
        /**
         * Convenience instance of this Strategy.
         */
        static final Java5SetFeatureStrategy INSTANCE =
            new Java5SetFeatureStrategy();


        /**
         * Checks if this strategy is available.
         *
         * @param documentBuilderFactory the DocumentBuilderFactory in
         *                               question.
         * @return true if the implementation supports the setFeature() method.
         */
        public boolean isAvailable(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory) {
            // The probe is a real call on this factory that sets the namespaces feature to true.
            // NoSuchMethodError means the loaded DocumentBuilderFactory class has no setFeature. A
            // ParserConfigurationException means the method exists and only this feature was
            // refused, so the strategy still counts as available.
            try {
                // force a call of the underlying method, as if it fails
                // a specific exception will be thrown
                documentBuilderFactory.setFeature(
                    "http://xml.org/sax/features/namespaces",
                    true
                );
            }
            catch (final NoSuchMethodError nse) {
                return false;
            }
            catch (final ParserConfigurationException pce) {
                // the method exists even though the setting was rejected
            }

            return true;
        }

        /**
         * Sets the feature using the DocumentBuilderFactory.setFeature() method.
         *
         * @param documentBuilderFactory the factory in question.
         * @param featureName            the feature name.
         * @param featureValue           the feature value.
         * @throws ParserConfigurationException if an error occurs trying to set
         *                                      the feature
         */
        public void setFeature(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
                               final String featureName,
                               final boolean featureValue)
            throws ParserConfigurationException {
            documentBuilderFactory.setFeature(featureName, featureValue);
        }
    }

    /**
     * Implementation for using a reflection call on
     * DocumentBuilderFactory.setFeature().
     */
    private static class Java5ReflectSetFeatureStrategy
        implements SetFeatureStrategy {
        /**
         * Cached from the first factory class looked up. It is not locked, because concurrent
         * callers only repeat the lookup.
         */
        private volatile Method setFeatureMethod;

        /**
         * Convenience instance of this Strategy.
         */
        static final Java5ReflectSetFeatureStrategy INSTANCE =
            new Java5ReflectSetFeatureStrategy();


        /**
         * Checks if this strategy is available.
         *
         * @param documentBuilderFactory the DocumentBuilderFactory in
         *                               question.
         * @return true if the implementation supports the setFeature() method.
         */
        public boolean isAvailable(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory) {
            try {
                // force a call of the underlying method, as if it fails
                // a specific exception will be thrown
                reflectSetFeature(documentBuilderFactory,
                    "http://xml.org/sax/features/namespaces",
                    true
                );
                return true;
            }
            catch (final InvocationTargetException ite) {
                // A ParserConfigurationException wrapped by the reflective call means the method
                // exists and ran. Any other failure rules this strategy out.
                if (ite.getTargetException() instanceof ParserConfigurationException) {
                    return true;
                }

                // fall thru
            }
            catch (final Exception ex) {
                // fall thru
            }

            return false;
        }

        /**
         * Sets the feature using the DocumentBuilderFactory.setFeature() method
         * by reflection.
         *
         * @param documentBuilderFactory the DocumentBuilderFactory in question.
         * @param featureName            the feature name.
         * @param featureValue           the feature value.
         * @throws ParserConfigurationException if an error occurs trying to set
         *                                      the feature.
         */
        public void setFeature(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
                               final String featureName,
                               final boolean featureValue)
            throws ParserConfigurationException {
            try {
                // NoSuchMethodException and IllegalAccessException are swallowed, and the feature
                // is then not applied. IllegalArgumentException becomes a
                // ParserConfigurationException. A wrapped ParserConfigurationException is rethrown
                // unwrapped. Any other wrapped exception, unchecked ones included, is swallowed.
                reflectSetFeature(documentBuilderFactory,
                    featureName,
                    featureValue
                );
            }
            catch (final NoSuchMethodException nsme) {
                // should have been caught in isAvailable() so ignore
            }
            catch (final IllegalAccessException iae) {
                // ignore
            }
            catch (final IllegalArgumentException iarge) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Unable to setFeature(" + featureName + "," + featureValue +
                        "): " + iarge, iarge
                    );
                }

                throw new ParserConfigurationException("Class: " + documentBuilderFactory.getClass().getName() +
                    ", Instance: " + documentBuilderFactory +
                    ", ClassLoader: " + documentBuilderFactory.getClass().getClassLoader() +
                    ", Illegal arguments: featureName: \"" + featureName + "\"" +
                    ", featureValue: \"" + featureValue + "\"" +
                    ", rootCause: " + iarge
                );
            }
            catch (final InvocationTargetException ite) {
                if (ite.getTargetException() instanceof ParserConfigurationException) {
                    throw (ParserConfigurationException) ite.getTargetException();
                }

                // other target exceptions are ignored
            }
        }

        /**
         * Obtains (or creates and uses) the setFeature Method.
         *
         * @param documentBuilderFactory the DocumentBuilderFactory in question.
         * @return the (new or already obtained) setFeature reflected Method.
         * @throws NoSuchMethodException if the setFeatureMethod cannot be obtained.
         */
        private Method getSetFeatureMethod(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory)
            throws NoSuchMethodException {

            // OK to not synchronize as will just reobtain method
            if (null == setFeatureMethod) {
                // getMethod searches the concrete class and finds only public methods, including
                // inherited ones.
                setFeatureMethod =
                    documentBuilderFactory.getClass().getMethod("setFeature",
                        new Class[]{String.class, boolean.class}
                    );
            }

            return setFeatureMethod;
        }

        /**
         * Calls the setFeature reflected Method.
         *
         * @param documentBuilderFactory the DocumentBuilderFactory in question.
         * @param featureName            the feature to set.
         * @param featureValue           the corresponding value of the feature.
         * @throws NoSuchMethodException if the Method is unable to be obtained.
         * @throws IllegalAccessException if the Method is unable to be called.
         * @throws IllegalArgumentException if the reflected call fails due to
         *                                  illegal arguments being passed to the underlying method.
         * @throws InvocationTargetException if the reflected call fails due to
         *                                   the underlying method throwing an error.
         */
        private void reflectSetFeature(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
                                       final String featureName,
                                       final boolean featureValue)
            throws NoSuchMethodException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
            // The boolean is boxed to the shared Boolean constants for the reflective call.
            getSetFeatureMethod(documentBuilderFactory).invoke(documentBuilderFactory,
                new Object[]{
                    featureName,
                    featureValue ? Boolean.TRUE : Boolean.FALSE}
            );
        }
    }

    /**
     * Null Implementation for not using DocumentBuilderFactory.setFeature().
     * To be used if this JAXP impl does not support setFeature.
     */
    private static class NoSetFeatureStrategy implements SetFeatureStrategy {
        /**
         * Convenience instance of this Strategy.
         */
        static final NoSetFeatureStrategy INSTANCE = new NoSetFeatureStrategy();

        /**
         * Always available.
         *
         * @param documentBuilderFactory the DocumentBuilderFactory in question.
         * @return true always.
         */
        public boolean isAvailable(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory) {
            return true;
        }

        /**
         * Doesn't setFeature() so does nothing.
         *
         * @param documentBuilderFactory the documentBuilderFactory in question.
         * @param featureName            the feature name.
         * @param featureValue           the feature value.
         */
        public void setFeature(final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
                               final String featureName,
                               final boolean featureValue) {
            // nothing
        }
    }

    /**
     * Implementation calling reset() directly on the DocumentBuilder.
     */
    private static class Java5ResetStrategy implements ResetStrategy {
        /**
         * Convenience instance of this Strategy.
         */
        static final Java5ResetStrategy INSTANCE = new Java5ResetStrategy();

        /**
         * Runs the reset() method directly on the DocumentBuilder.
         *
         * @param documentBuilder the DocumentBuilder to reset.
         */
        public void resetParser(final DocumentBuilder documentBuilder) {
            documentBuilder.reset();
        }

        /**
         * Checks if the reset() method is available.
         *
         * @param documentBuilder the DocumentBuilder in question.
         * @return true if documentBuilder.reset() can be called without any
         *         error, otherwise false.
         */
        public boolean isAvailable(final DocumentBuilder documentBuilder) {
            try {
                // The probe performs a real reset. NoSuchMethodError means the DocumentBuilder
                // class has no reset(). UnsupportedOperationException is what the JAXP base
                // class's reset() throws when an implementation does not override it.
                documentBuilder.reset();

                return true;
            }
            catch (final NoSuchMethodError error) {
                return false;
            }
            catch (final UnsupportedOperationException uoe) {
                return false;
            }
        }
    }

    /**
     * Strategy for resetting the DocumentBuilder by reflection.
     */
    private static class Java5ReflectResetStrategy implements ResetStrategy {
        private volatile Method resetMethod;

        /**
         * Convenience instance of this Strategy.
         */
        static final Java5ReflectResetStrategy INSTANCE =
            new Java5ReflectResetStrategy();

        /**
         * Resets the DocumentBuilder by calling its reset() method by reflection.
         *
         * @param documentBuilder the DocumentBuilder to reset.
         */
        public void resetParser(final DocumentBuilder documentBuilder) {
            try {
                // Every failure is swallowed here, including a reset() that throws inside the
                // builder. In that case the builder is reused without a reset.
                reset(documentBuilder);
            }
            catch (final NoSuchMethodException nsme) {
                // checked in isAvailable()
            }
            catch (final IllegalAccessException iae) {
                // checked in isAvailable()
            }
            catch (final InvocationTargetException ite) {
                // ignored
            }
        }

        /**
         * Checks if the Method to be used by this Strategy is available.
         *
         * @param documentBuilder the DocumentBuilder in question.
         * @return true if the reflected reset() call succeeded, otherwise false.
         */
        public boolean isAvailable(final DocumentBuilder documentBuilder) {
            try {
                // Any exception rules this strategy out, whether it is reflective or thrown by
                // reset() itself.
                reset(documentBuilder);
                return true;
            }
            catch (final Exception ex) {
                return false;
            }
        }

        /**
         * Obtains the reset() Method.
         *
         * @param documentBuilder the DocumentBuilder in question.
         * @return the (new or already obtained) reset() method.
         * @throws NoSuchMethodException if the reset() Method could not be
         *                               obtained.
         */
        private Method getResetMethod(final DocumentBuilder documentBuilder)
            throws NoSuchMethodException {
            // OK to not synchronize as will just reobtain method
            if (null == resetMethod) {
                // Looked up on the concrete class of the first builder and reused for all later
                // builders.
                resetMethod = documentBuilder.getClass().getMethod("reset");
            }

            return resetMethod;
        }

        /**
         * Calls the reset() Method.
         *
         * @param documentBuilder the DocumentBuilder in question.
         * @throws NoSuchMethodException if the reset() method cannot be
         *                               obtained.
         * @throws IllegalAccessException if the reset() method could not be
         *                                called.
         * @throws InvocationTargetException if the reset() method throws an
         *                                   error.
         */
        private void reset(final DocumentBuilder documentBuilder)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
            getResetMethod(documentBuilder).invoke(documentBuilder, EMPTY_ARGS);
        }
    }

    /**
     * Default (or plain-old) Strategy for manually resetting the parser before
     * reuse.
     */
    private static class PlainOldResetStrategy implements ResetStrategy {
        /**
         * Convenience instance of this Strategy.
         */
        static final PlainOldResetStrategy INSTANCE =
            new PlainOldResetStrategy();

        /**
         * Always available.
         *
         * @param documentBuilder the DocumentBuilder in question.
         * @return true.
         */
        public boolean isAvailable(final DocumentBuilder documentBuilder) {
            return true;
        }

        /**
         * Manually clears the entity resolver and error handler of the
         * DocumentBuilder.
         *
         * @param documentBuilder the DocumentBuilder to reset.
         */
        public void resetParser(final DocumentBuilder documentBuilder) {
            // Only these two settings are restored; passing null makes the parser fall back to its
            // own default resolver and handler. Any other state set on the builder is left as it
            // is.
            documentBuilder.setEntityResolver(null);
            documentBuilder.setErrorHandler(null);
        }
    }
}
