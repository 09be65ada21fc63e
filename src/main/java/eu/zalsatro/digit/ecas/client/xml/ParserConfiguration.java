/*
 * Holds one immutable set of XML parser settings: feature flags, property values, namespace
 * awareness and validation. The shared NON_VALIDATING instance turns SAX namespaces on and
 * validation off, with no properties, and the non-validating factory holders are built from it.
 */
package eu.zalsatro.digit.ecas.client.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of the XML parsers: features (name to value), properties (name to value),
 * namespace awareness and validation.
 */
final class ParserConfiguration {

	/**
	 * Namespace-aware, non-validating parsing.
	 */
	static final ParserConfiguration NON_VALIDATING;

	static {
		final Map<String, Boolean> features = new HashMap<String, Boolean>();
		features.put("http://xml.org/sax/features/namespaces", Boolean.TRUE);
		features.put("http://xml.org/sax/features/validation", Boolean.FALSE);
		// The last two arguments, true and false, match the namespaces and validation features set
		// above.
		NON_VALIDATING = new ParserConfiguration(features, Collections.<String, Object>emptyMap(), true, false);
	}

	private final Map<String, Boolean> features;
	private final Map<String, Object> properties;
	private final boolean nameSpaceAware;
	private final boolean validating;

	ParserConfiguration(final Map<String, Boolean> features, final Map<String, Object> properties,
			final boolean nameSpaceAware, final boolean validating) {
		// Copying before wrapping keeps later changes to the caller's maps out, and the getters'
		// maps throw UnsupportedOperationException on any change; a null map throws
		// NullPointerException here.
		this.features = Collections.unmodifiableMap(new HashMap<String, Boolean>(features));
		this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
		this.nameSpaceAware = nameSpaceAware;
		this.validating = validating;
	}

	Map<String, Boolean> getFeatures() {
		return features;
	}

	Map<String, Object> getProperties() {
		return properties;
	}

	boolean isNameSpaceAware() {
		return nameSpaceAware;
	}

	boolean isValidating() {
		return validating;
	}
}
