package eu.zalsatro.digit.ecas.client.xml;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.ArraysUtil;
import eu.zalsatro.digit.ecas.util.Line;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

/**
 * <p>Takes care of building {@link DocumentBuilder} instances that are fit for XML signatures. JAXP implementations
 * vary in the features that can be set on a {@link javax.xml.parsers.DocumentBuilderFactory} instance. Therefore,
 * this Factory selects, in descending order, the first strategy that works for setting features and for resetting
 * its {@link DocumentBuilder DocumentBuilders}.</p>
 * <p>This factory also contains a more lightweight method,
 * {@link DocumentBuilderFactory#setFeature}, which will set any settings, but will not throw an exception if
 * it is not able to do so.</p>
 */
final class DocumentBuilderFactory {

	/**
	 * the logger.
	 */
	private static final Logger LOG = LoggerFactory.getInstance().getLogger(DocumentBuilderFactory.class);

	/**
	 * Shared zero-length argument array for reflectively invoking the no-argument reset method, so
	 * no array is allocated per call.
	 */
	static final Object[] EMPTY_ARGS = new Object[0];

	/** Fallback to weblogic and xerces factories. */
	private static final String[] FALLBACK_FACTORIES = new String[]{
			"weblogic.xml.jaxp.WebLogicDocumentBuilderFactory",
			"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl",
			"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl",
	};

	/**
	 * The parser configuration
	 */
	private final ParserConfiguration configuration;

	/**
	 * Stores the reset strategy, at this factory level, so it does not have to
	 * be determined on a per-document basis.
	 */
	private volatile ResetStrategy resetStrategy;

	/**
	 * Stores the setFeature strategy, at this factory level,
	 * so it does not have to
	 * be determined on a per-document basis.
	 */
	private volatile SetFeatureStrategy setFeatureStrategy;

	/**
	 * The configuration is read again on every create(), so later changes to it reach builders
	 * created afterwards.
	 */
	DocumentBuilderFactory(final ParserConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Creates a new {@link DocumentBuilder} instance.
	 *
	 * @return the newly constructed {@link DocumentBuilder} instance.
	 * @throws ParserConfigurationException -
	 */
	public DocumentBuilder create() throws ParserConfigurationException {
		// The fresh builder is reset once before it is handed out. On the first call this also
		// selects the reset strategy, so the probe in isAvailable runs on a builder that has
		// parsed nothing yet.
		final DocumentBuilder documentBuilder = newDocumentBuilder();
		resetParser(documentBuilder);

		return documentBuilder;
	}

	/**
	 * Creates a new {@link DocumentBuilder} based on the configuration
	 * <br>
	 * It retrieves a {@link javax.xml.parsers.DocumentBuilderFactory} instance, then sets the following
	 * {@link javax.xml.parsers.DocumentBuilderFactory} attributes:
	 * <ul>
	 *   <li>{@link javax.xml.parsers.DocumentBuilderFactory#setNamespaceAware(boolean)}
	 *   extracted from the configuration option {@code namespaceAware}</li>
	 *   <li>{@link javax.xml.parsers.DocumentBuilderFactory#setValidating(boolean)}
	 *   extracted from the configuration option {@code validating}</li>
	 *   <li>{@link javax.xml.parsers.DocumentBuilderFactory#setExpandEntityReferences(boolean)} to false</li>
	 *   <li>{@link javax.xml.parsers.DocumentBuilderFactory#setXIncludeAware(boolean)} to false</li>
	 *   <li>All configured {@code features}</li>
	 *   <li>All configured {@code properties}</li>
	 * </ul>
	 * Finally, this returns a newly-constructed {@link DocumentBuilder} instance.
	 *
	 * @return the newly constructed {@link DocumentBuilder} instance.
	 * @throws ParserConfigurationException -
	 */
	private DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {

		// Read once so that both debug messages below are guarded by the same decision.
		final boolean debugEnabled = LOG.isDebugEnabled();

		// Load the default DocumentBuilderFactory
		javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory =
				javax.xml.parsers.DocumentBuilderFactory.newInstance();

		// IF the returned DocumentBuilderFactory appears to be from the Oracle XML
		// library, attempt to load an alternative library
		if (documentBuilderFactory.getClass().getName().startsWith("oracle.xml")) {
			Class<?> documentBuilderFactoryClass = null;

			// Try the fallback factories in order: weblogic first, then xerces
			for (final String factory : FALLBACK_FACTORIES) {
				// Only ClassNotFoundException moves on to the next candidate. Any other error
				// while loading a class propagates out of this method.
				try {
					documentBuilderFactoryClass = Class.forName(factory);
				} catch (final ClassNotFoundException notFound) {
					// Do not log - safe to continue working
					continue;
				}
				// If we get here, we found a class
				break;
			}

			// If no fallback can be loaded, creation fails rather than continuing with the Oracle
			// factory.
			if (null == documentBuilderFactoryClass) {
				throw new IllegalStateException("Unable to instantiate any DocumentBuilderFactory");
			}

			// If a library has been found to use, use it
			try {
				// Class.newInstance needs an accessible no-argument constructor. The result is
				// cast without a check, so a class that is not a DocumentBuilderFactory fails with
				// ClassCastException.
				documentBuilderFactory =
						(javax.xml.parsers.DocumentBuilderFactory) documentBuilderFactoryClass.newInstance();
			} catch (final InstantiationException ie) {
				throw new IllegalStateException("Unable to instantiate the DocumentBuilderFactory: \""
						+ documentBuilderFactoryClass.getName() + "\": " + ie, ie);
			} catch (final IllegalAccessException iae) {
				throw new IllegalStateException("Unable to instantiate the DocumentBuilderFactory: \""
						+ documentBuilderFactoryClass.getName() + "\": " + iae, iae);
			}
		}

		if (debugEnabled) {
			LOG.debug("newDocumentBuilder() is using: " + Line.EOL
					+ "\tDocumentBuilderFactory instance: " + documentBuilderFactory + Line.EOL
					+ "\tDocumentBuilderFactory class: " + documentBuilderFactory.getClass().getName() + Line.EOL
					+ "\tDocumentBuilderFactory ClassLoader: " + documentBuilderFactory.getClass().getClassLoader());
		}

		// Set the basic namespace aware and validating settings
		documentBuilderFactory.setNamespaceAware(configuration.isNameSpaceAware());
		// These basic settings are applied before the configured features and properties, so a
		// configured entry that covers the same setting is applied last.
		documentBuilderFactory.setValidating(configuration.isValidating());

		// Set up some protective measures
		documentBuilderFactory.setExpandEntityReferences(false);
		// Entity references are left unexpanded and XInclude elements are not processed.
		documentBuilderFactory.setXIncludeAware(false);

		// For each feature which has been set up, set it on this documentBuilderFactory
		for (final Map.Entry<String, Boolean> feature : configuration.getFeatures().entrySet()) {
			// Each value is unboxed, so a null value in the features map throws
			// NullPointerException here. An unsupported feature is only logged and skipped.
			setFeature(documentBuilderFactory, feature.getKey(), feature.getValue().booleanValue());
		}

		// For each attribute which has been set up, set it on this documentBuilderFactory
		for (final Map.Entry<String, Object> property : configuration.getProperties().entrySet()) {
			// An attribute the implementation rejects is logged at debug level and skipped; it
			// does not stop builder creation.
			setAttribute(documentBuilderFactory, property.getKey(), property.getValue());
		}

		// Having set up documentBuilderFactory, retrieve a DocumentBuilder instance
		final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

		if (debugEnabled) {
			LOG.debug("newDocumentBuilder() is using: " + Line.EOL
					+ "\tDocumentBuilder instance: " + documentBuilder + Line.EOL
					+ "\tDocumentBuilder class: " + documentBuilder.getClass().getName() + Line.EOL
					+ "\tDocumentBuilder ClassLoader: " + documentBuilder.getClass().getClassLoader() + Line.EOL);
		}

		return documentBuilder;
	}

	/**
	 * Reset the parser after parsing a document. The reset implementation is selected the first
	 * time this method is used.
	 *
	 * @param documentBuilder the document builder that should be reset
	 */
	public void reset(final DocumentBuilder documentBuilder) {

		// Called by the pool when a builder is passivated, so that the next borrower does not
		// inherit the previous parse's settings.
		resetParser(documentBuilder);
	}

	/**
	 * Reset the parser after parsing a document.
	 *
	 * @param documentBuilder the document builder that should be reset
	 */
	private void resetParser(final DocumentBuilder documentBuilder) {

		// The strategy is chosen from the first builder seen and is kept for this factory
		// instance; later builders are assumed to accept it. There is no lock, so concurrent first
		// calls may each probe, but every candidate leads to the same choice. Probing calls reset
		// on the builder, so on the first call the builder is reset twice.
		if (null == resetStrategy) {

			// First, try use the Java5ResetStrategy
			if (Java5ResetStrategy.INSTANCE.isAvailable(documentBuilder)) {
				resetStrategy = Java5ResetStrategy.INSTANCE;
			}
			// IF the Java5ResetStrategy cannot be used, try invoking reset() via reflection
			else if (Java5ReflectResetStrategy.INSTANCE.isAvailable(documentBuilder)) {
				resetStrategy = Java5ReflectResetStrategy.INSTANCE;
			}
			// ELSE manually reset the Entity Resolver and the Error Handler
			else {
				resetStrategy = PlainOldResetStrategy.INSTANCE;
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("DOM Factory is using: " + resetStrategy.getClass().getName());
			}
		}

		// Runs on every call, including the first, even though the probe above has already reset
		// this builder.
		resetStrategy.resetParser(documentBuilder);
	}

	/**
	 * Set an attribute onto a {@link javax.xml.parsers.DocumentBuilderFactory JAXP DocumentBuilderFactory}.
	 * <br>
	 * Logs a debug message in case an exception is raised while setting the attribute.
	 *
	 * @param documentBuilderFactory the {@link javax.xml.parsers.DocumentBuilderFactory}
	 *                               onto which the attribute should be set - never null
	 * @param attributeName          the name of the attribute - may not be null
	 * @param attributeValue         the value of the attribute - may not be null
	 */
	private void setAttribute(
			final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
			final String attributeName,
			final Object attributeValue) {

		try {
			// Any exception, checked or not, is swallowed so that an unknown attribute never
			// prevents creating the builder.
			documentBuilderFactory.setAttribute(attributeName, attributeValue);
		} catch (final Exception iae) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(
						"The DOM attribute \""
								+ attributeName
								+ "\" is not recognised and "
								+ "will be ignored: "
								+ iae,
						iae);
			}
		}
	}

	/**
	 * Set a feature onto a {@link javax.xml.parsers.DocumentBuilderFactory JAXP DocumentBuilderFactory}.
	 * <br>
	 * The {@link DocumentBuilderFactory#setFeatureStrategy}
	 * is selected the first time this method is used.
	 * If an exception is thrown, then it is ignored and a debug message is logged.
	 *
	 * @param documentBuilderFactory the {@link javax.xml.parsers.DocumentBuilderFactory}
	 *                               onto which the feature should be set - never null
	 * @param featureName            the name of the feature - may not be null
	 * @param featureValue           the value of the feature
	 */
	private void setFeature(
			final javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory,
			final String featureName,
			final boolean featureValue) {

		// The strategy is chosen only when the first configured feature is set. With an empty
		// features map no strategy is ever selected. The choice is made from the first factory's
		// class and kept for this instance.
		if (null == setFeatureStrategy) {

			// First, try direct invocation of the DocumentBuilderFactory.setFeature(String, boolean)
			if (Java5SetFeatureStrategy.INSTANCE.isAvailable(documentBuilderFactory)) {
				setFeatureStrategy = Java5SetFeatureStrategy.INSTANCE;
				if (LOG.isDebugEnabled()) {
					LOG.debug("This DocumentBuilderFactory, \"" + documentBuilderFactory.getClass().getName()
							+ "\", supports the setFeature() method.");
				}
			}
			// IF direct invocation fails, retry via reflection using the Java5ReflectSetFeatureStrategy
			else if (Java5ReflectSetFeatureStrategy.INSTANCE.isAvailable(documentBuilderFactory)) {
				setFeatureStrategy = Java5ReflectSetFeatureStrategy.INSTANCE;
				if (LOG.isDebugEnabled()) {
					LOG.debug("This DocumentBuilderFactory, \"" + documentBuilderFactory.getClass().getName()
							+ "\", supports the setFeature() method via reflection.");
				}
			}
			// IF still no dice, abdicate with warning logging
			else {
				// Built only on this path. The message is logged at warn level because features
				// such as those needed for signatures will not be applied at all.
				final String message = "This DocumentBuilderFactory, \""
						+ documentBuilderFactory.getClass().getName()
						+ "\", does not support the setFeature() functionality."
						+ "  Specification \""
						+ documentBuilderFactory.getClass().getPackage().getSpecificationTitle()
						+ "\""
						+ " version \""
						+ documentBuilderFactory.getClass().getPackage().getSpecificationVersion()
						+ "\"";

				if (LOG.isWarnEnabled()) {
					LOG.warn("Unable to create a DocumentBuilderFactory suitable for XML Signature: " + message);
				}

				// Selected last and always available, so every later setFeature call on this
				// instance does nothing.
				setFeatureStrategy = NoSetFeatureStrategy.INSTANCE;
			}
		}

		// Failures are logged at debug level and ignored, so an unsupported feature never prevents
		// creating a builder.
		try {
			setFeatureStrategy.setFeature(documentBuilderFactory, featureName, featureValue);
		} catch (final Exception pce) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(
						"The DOM feature \""
								+ featureName
								+ "\" is not recognised and "
								+ "will be ignored: "
								+ pce,
						pce);
			}
		}
	}

	/**
	 * <p>A strategy interface for resetting the parsing environment without creating a new {@link DocumentBuilder}
	 * instance.</p>
	 * <p>Once selected, the implementation used by a factory instance does not change.</p>
	 *
	 * @see DocumentBuilder
	 */
	private interface ResetStrategy {

		/**
		 * <p>Tests the availability to perform the {@link #resetParser} action.</p>
		 *
		 * @param documentBuilder the DocumentBuilder instance to reset
		 * @return true if this strategy can be used
		 */
		boolean isAvailable(final DocumentBuilder documentBuilder);

		/**
		 * Reset the state of the passed {@link DocumentBuilder}.
		 *
		 * @param builder the document builder to reset
		 */
		void resetParser(final DocumentBuilder builder);
	}

	/**
	 * <p>Concrete implementation of {@link ResetStrategy} used when {@link DocumentBuilder#reset()}
	 * is not available.</p>
	 */
	private static final class PlainOldResetStrategy implements ResetStrategy {

		/** Default instance. */
		static final PlainOldResetStrategy INSTANCE = new PlainOldResetStrategy();

		/**
		 * The advisability to use this is always true.
		 *
		 * @param builder ignored
		 * @return true
		 */
		public boolean isAvailable(final DocumentBuilder builder) {
			// Always true, so it is the last resort when neither reset() variant works.
			return true;
		}

		/**
		 * Sets the entity resolver and the error handler to {@code null}.
		 *
		 * @param builder {@link DocumentBuilder} instance
		 */
		public void resetParser(final DocumentBuilder builder) {
			// Only the entity resolver and the error handler are cleared; no other builder state
			// is touched.
			builder.setEntityResolver(null);
			builder.setErrorHandler(null);
		}
	}

	/**
	 * <p>Concrete implementation of {@link ResetStrategy} which calls {@link DocumentBuilder#reset()} directly.</p>
	 */
	private static final class Java5ResetStrategy implements ResetStrategy {

		/** Default instance. */
		static final Java5ResetStrategy INSTANCE = new Java5ResetStrategy();

		/**
		 * Tests whether {@link DocumentBuilder#reset()} can be called.
		 *
		 * @param documentBuilder the document builder to reset
		 * @return true if the reset succeeded, false otherwise
		 */
		public boolean isAvailable(final DocumentBuilder documentBuilder) {
			try {
				documentBuilder.reset();
				return true;
			} catch (final NoSuchMethodError noSuchMethodError) {
				return false;
			} catch (final UnsupportedOperationException unsupportedOperationException) {
				return false;
			}
		}

		/**
		 * Calls {@link DocumentBuilder#reset()}.
		 *
		 * @param documentBuilder reset with {@link DocumentBuilder#reset()}
		 */
		public void resetParser(final DocumentBuilder documentBuilder) {
			documentBuilder.reset();
		}
	}

	/**
	 * <p>Concrete implementation of {@link ResetStrategy} which checks for the existence of a reset method
	 * by reflection, whose invocation will only succeed if a valid implementation is available.</p>
	 */
	private static final class Java5ReflectResetStrategy implements ResetStrategy {

		/** Default instance. */
		static final Java5ReflectResetStrategy INSTANCE = new Java5ReflectResetStrategy();

		/**
		 * The method to be used for reset.
		 */
		private volatile Method resetMethod;

		/**
		 * Resolves the reset method once and returns it.
		 *
		 * @param documentBuilder the {@link DocumentBuilder} to be reset
		 * @return reset method obtained by reflection
		 * @throws NoSuchMethodException if the method does not exist
		 */
		private Method getResetMethod(
				final DocumentBuilder documentBuilder) throws NoSuchMethodException {

			if (null == resetMethod) {
				// Resolved from the first builder's class and reused for every later builder,
				// including builders passed to other factory instances, because INSTANCE is
				// shared.
				resetMethod = documentBuilder.getClass().getMethod("reset", ArraysUtil.EMPTY_CLASS_ARRAY);
			}

			return resetMethod;
		}

		/**
		 * Tests whether the reset method can be invoked by reflection.
		 *
		 * @param documentBuilder the document builder to reset
		 * @return true if the method exists and can be called
		 */
		public boolean isAvailable(final DocumentBuilder documentBuilder) {
			// Probing performs a real reset. Any failure, including an exception thrown by reset
			// itself and wrapped in InvocationTargetException, makes the strategy unavailable.
			try {
				reset(documentBuilder);
				return true;
			} catch (final Exception exception) {
				return false;
			}
		}

		/**
		 * Call the (extra) method.
		 *
		 * @param documentBuilder reset with method invocation
		 * @throws NoSuchMethodException     if the method does not exist
		 * @throws IllegalAccessException    if this {@code Method} object
		 *                                   is enforcing Java language access control and the underlying
		 *                                   method is inaccessible.
		 * @throws InvocationTargetException if the underlying method
		 *                                   throws an exception.
		 */
		private void reset(
				final DocumentBuilder documentBuilder)
				throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

			getResetMethod(documentBuilder).invoke(documentBuilder, DocumentBuilderFactory.EMPTY_ARGS);
		}

		/**
		 * Calls the reset method. Logs nothing.
		 *
		 * @param documentBuilder reset using method invocation
		 */
		public void resetParser(final DocumentBuilder documentBuilder) {
			// Checked reflection failures are ignored, so a reset that fails here leaves the
			// builder as it was. Unchecked exceptions still propagate.
			try {
				reset(documentBuilder);
			} catch (final NoSuchMethodException noSuchMethodException) {
				// do nothing;
			} catch (final IllegalAccessException illegalAccessException) {
				// do nothing
			} catch (final InvocationTargetException invocationTargetException) {
				// do nothing
			}
		}
	}

	/**
	 * <p>Defines a strategy for implementing the setFeature method for your {@link
	 * javax.xml.parsers.DocumentBuilderFactory}.</p>
	 */
	private interface SetFeatureStrategy {

		/**
		 * Determines the advisability of using the implementation of setFeature as defined
		 * by the implementation of this interface.
		 *
		 * @param factory the factory, only garantuees that a
		 *                {@link javax.xml.parsers.DocumentBuilderFactory}-instance is
		 *                passed in.
		 * @return true if this implementation of <code>setFeature</code> is valid.
		 */
		boolean isAvailable(final javax.xml.parsers.DocumentBuilderFactory factory);

		/**
		 * Sets the feature. If no valid feature implementation is found,
		 * this can be a no-operation.
		 *
		 * @param factory        the same factory as passed in {@link #isAvailable(javax.xml.parsers.DocumentBuilderFactory)} before only a garantuees that a
		 *                       {@link javax.xml.parsers.DocumentBuilderFactory}-instance is
		 *                       passed in.
		 * @param featureName    the feature to set
		 * @param featureValue   the value to set
		 * @throws ParserConfigurationException thrown by {@link javax.xml.parsers.DocumentBuilderFactory#setFeature(String,
		 *                                      boolean)}
		 */
		void setFeature(final javax.xml.parsers.DocumentBuilderFactory factory, final String featureName,
		                final boolean featureValue) throws ParserConfigurationException;
	}

	/**
	 * <p>SetFeature strategy for implementations that support setFeature directly.</p>
	 */
	private static final class Java5SetFeatureStrategy
			implements SetFeatureStrategy {

		/** Default instance. */
		static final Java5SetFeatureStrategy INSTANCE = new Java5SetFeatureStrategy();

		/**
		 * @param factory the factory to check
		 * @return false if setFeature does not exist, true otherwise
		 */
		public boolean isAvailable(final javax.xml.parsers.DocumentBuilderFactory factory) {
			// The probe really sets the namespaces feature to true on the factory being
			// configured. A ParserConfigurationException still proves that setFeature exists, so
			// it counts as available.
			try {
				// just check this implementation
				factory.setFeature("http://xml.org/sax/features/namespaces", true);
			} catch (NoSuchMethodError nse) {
				return false;
			} catch (ParserConfigurationException pce) { // NOPMD
				// strategy is available
			}

			// Reached both when the probe succeeds and when it is rejected with
			// ParserConfigurationException.
			return true;
		}

		/**
		 * @param factory {@inheritDoc }
		 * @param featureName {@inheritDoc }
		 * @param featureValue {@inheritDoc }
		 * @throws ParserConfigurationException {@inheritDoc }
		 */
		public void setFeature(
				final javax.xml.parsers.DocumentBuilderFactory factory,
				final String featureName, final boolean featureValue) throws ParserConfigurationException {

			factory.setFeature(featureName, featureValue);
		}
	}

	/**
	 * <p>SetFeature strategy for implementations that support setFeature, but only with reflection.</p>
	 */
	private static final class Java5ReflectSetFeatureStrategy
			implements SetFeatureStrategy {

		/** Default instance. */
		static final Java5ReflectSetFeatureStrategy INSTANCE = new Java5ReflectSetFeatureStrategy();

		/**
		 * the set feature method to invoke.
		 */
		private volatile Method setFeatureMethod;

		/**
		 * Return the strategy's method object, or create it if necessary.
		 *
		 * @param factory the factory
		 * @return the method
		 * @throws NoSuchMethodException if this method is not avilable
		 */
		private Method getSetFeatureMethod(
				final javax.xml.parsers.DocumentBuilderFactory factory) throws NoSuchMethodException {

			if (null == setFeatureMethod) {
				// Cached from the first factory's class and reused for all later factories, across
				// instances.
				setFeatureMethod =
						factory.getClass().getMethod("setFeature", String.class, boolean.class);
			}

			return setFeatureMethod;
		}

		/**
		 * @param factory {@inheritDoc }
		 * @return true if setFeature can be invoked by reflection
		 */
		public boolean isAvailable(final javax.xml.parsers.DocumentBuilderFactory factory) {
			try {
				// try setting the namespaces feature
				reflectSetFeature(factory, "http://xml.org/sax/features/namespaces", true);
				return true;
			} catch (InvocationTargetException ite) {
				// just check this implementation
				if (ite.getTargetException() instanceof ParserConfigurationException) {
					return true;
				}
			} catch (final Exception ex) { // NOPMD
				// strategy is not available
				return false;
			}

			return false;
		}

		/**
		 * @param factory {@inheritDoc }
		 * @param featureName {@inheritDoc }
		 * @param featureValue {@inheritDoc }
		 * @throws NoSuchMethodException
		 * @throws IllegalAccessException
		 * @throws IllegalArgumentException
		 * @throws InvocationTargetException
		 */
		private void reflectSetFeature(
				final javax.xml.parsers.DocumentBuilderFactory factory,
				final String featureName,
				final boolean featureValue)
				throws NoSuchMethodException, IllegalAccessException,
				IllegalArgumentException, InvocationTargetException {

				// The boolean is boxed, because Method.invoke takes Object arguments.
				getSetFeatureMethod(factory).invoke(
						factory, new Object[]{
								featureName, (featureValue ? Boolean.TRUE : Boolean.FALSE)
						});
		}

		/**
		 * @param factory {@inheritDoc }
		 * @param featureName {@inheritDoc }
		 * @param featureValue {@inheritDoc }
		 * @throws ParserConfigurationException {@inheritDoc }
		 */
		public void setFeature(
				final javax.xml.parsers.DocumentBuilderFactory factory,
				final String featureName, final boolean featureValue) throws ParserConfigurationException {

			try {
				// A missing or inaccessible method is ignored silently. IllegalArgumentException
				// becomes ParserConfigurationException. An InvocationTargetException is rethrown
				// only when its cause is ParserConfigurationException; any other cause is
				// swallowed.
				reflectSetFeature(factory, featureName, featureValue);
			} catch (final NoSuchMethodException nsme) {
				// do nothing
			} catch (final IllegalAccessException iae) {
				// do nothing
			} catch (final IllegalArgumentException iarge) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(
							"Unable to setFeature(" + featureName + "," + featureValue + "): " + iarge, iarge);
				}
				throw new ParserConfigurationException(
						"Class: " + factory.getClass().getName()
								+ ", Instance: " + factory + ", ClassLoader: " + factory.getClass().getClassLoader()
								+ ", Illegal arguments: featureName: \"" + featureName + "\""
								+ ", featureValue: \"" + featureValue + "\""
								+ ", rootCause: " + iarge);
			} catch (final InvocationTargetException ite) {
				// rethrow if failed with ParserConfigurationException
				if (ite.getTargetException() instanceof ParserConfigurationException) {
					// The cause is unwrapped so that callers see the same exception a direct
					// setFeature call would throw.
					throw (ParserConfigurationException) ite.getTargetException();
				}
			}
		}
	}

	/**
	 * <p>When none of the other strategies work.</p>
	 */
	private static final class NoSetFeatureStrategy
			implements SetFeatureStrategy {

		/** Default instance. */
		static final NoSetFeatureStrategy INSTANCE = new NoSetFeatureStrategy();

		/**
		 * @param factory {@inheritDoc }
		 * @return true
		 */
		public boolean isAvailable(final javax.xml.parsers.DocumentBuilderFactory factory) {
			// Always true, so it is only reached as the final fallback.
			return true;
		}

		/**
		 * Does nothing.
		 *
		 * @param factory {@inheritDoc }
		 * @param featureName {@inheritDoc }
		 * @param featureValue {@inheritDoc }
		 */
		public void setFeature(final javax.xml.parsers.DocumentBuilderFactory factory, final String featureName, final boolean featureValue) {
			// do nothing
		}
	}
}
