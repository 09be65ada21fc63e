package eu.zalsatro.digit.ecas.client.xml;

/**
 * Holder of the shared {@link DocumentBuilderFactory} with the non-validating configuration.
 */
final class NonValidatingDocumentBuilderFactory {

	/**
	 * Lazy holder of the factory instance.
	 */
	private static final class Instance {
		private static final DocumentBuilderFactory INSTANCE = new DocumentBuilderFactory(ParserConfiguration.NON_VALIDATING);
	}

	static DocumentBuilderFactory getInstance() {
		return Instance.INSTANCE;
	}

	/**
	 * Disable instantiation.
	 */
	private NonValidatingDocumentBuilderFactory() {
	}
}
