package eu.zalsatro.digit.ecas.client.xml;

import eu.zalsatro.digit.ecas.client.util.concurrent.Pool;
import eu.zalsatro.digit.ecas.client.util.concurrent.Pools;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holder of the shared pool of {@link XMLReader} intances.
 *
 * @see Pool
 * @see eu.zalsatro.digit.ecas.client.util.concurrent.Pools
 */
public final class SaxPoolFactory {

	/**
	 * Lazy holder of the pool instance.
	 */
	private static final class Instance {
		/**
		 * The shared bounded pool.
		 */
		private static final Pool.ThrowingTwo<XMLReader, ParserConfigurationException, SAXException> INSTANCE =
				Pools.newBoundedPool(new XMLReaderPoolableFactory(NonValidatingXMLReaderFactory.getInstance()));
	}

	/**
	 * Returns the shared bounded pool of non-validating {@link XMLReader} instances.
	 *
	 * <br>
	 * <b>Implementation note:</b>
	 * Thread-safe (lazy holder initialization).
	 */
	public static Pool.ThrowingTwo<XMLReader, ParserConfigurationException, SAXException> getInstance() {
		// The pool is built on the first call, when the holder class is initialised. Class
		// initialisation guarantees that a single instance is created, without locking.
		return Instance.INSTANCE;
	}

	/**
	 * Disable instantiation.
	 */
	private SaxPoolFactory() {
		// nothing to do
	}
}
