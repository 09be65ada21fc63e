package eu.zalsatro.digit.ecas.client.xml;

/**
 * Holder of the shared {@link XMLReaderFactory} with the non-validating configuration.
 */
final class NonValidatingXMLReaderFactory {

	/**
	 * Lazy holder of the factory instance.
	 */
	private static final class Instance {
		private static final XMLReaderFactory INSTANCE = new XMLReaderFactory(ParserConfiguration.NON_VALIDATING);
	}

	static XMLReaderFactory getInstance() {
		return Instance.INSTANCE;
	}

	/**
	 * Disable instantiation.
	 */
	private NonValidatingXMLReaderFactory() {
	}
}
