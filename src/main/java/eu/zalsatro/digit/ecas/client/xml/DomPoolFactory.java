package eu.zalsatro.digit.ecas.client.xml;

import eu.zalsatro.digit.ecas.client.util.concurrent.Pool;
import eu.zalsatro.digit.ecas.client.util.concurrent.Pools;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Holder of the shared pool of {@link DocumentBuilder} intances.
 *
 * @see Pool
 * @see eu.zalsatro.digit.ecas.client.util.concurrent.Pools
 */
public final class DomPoolFactory {

	/**
	 * Lazy holder of the pool instance.
	 */
	private static final class Instance {
		/**
		 * The shared bounded pool.
		 */
		private static final Pool.ThrowingOne<DocumentBuilder, ParserConfigurationException> INSTANCE =
				Pools.newBoundedPool(
						new DocumentBuilderPoolableFactory(NonValidatingDocumentBuilderFactory.getInstance()));
	}


	/**
	 * Returns the shared bounded pool of non-validating {@link DocumentBuilder} instances.
	 *
	 * <br>
	 * <b>Implementation note:</b>
	 * Thread-safe (lazy holder initialization).
	 */
	public static Pool.ThrowingOne<DocumentBuilder, ParserConfigurationException> getInstance() {
		// The pool is built on the first call, when the holder class is initialised. Class
		// initialisation guarantees that a single instance is created, without locking.
		return Instance.INSTANCE;
	}

	/**
	 * Disable instantiation.
	 */
	private DomPoolFactory() {
		// nothing to do
	}
}
