package eu.zalsatro.digit.ecas.client.xml;

import eu.zalsatro.digit.ecas.client.util.concurrent.Pool;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Shared pool of non-validating {@link XMLReader} instances, over the pool of {@link SaxPoolFactory}.
 * Readers taken with {@link #get()} must be handed back with {@link #release(XMLReader)}.
 */
public final class XMLReaderPool {

	private static final class Instance {
		private static final XMLReaderPool INSTANCE = new XMLReaderPool(SaxPoolFactory.getInstance());
	}

	private final Pool.ThrowingTwo<XMLReader, ParserConfigurationException, SAXException> pool;

	private XMLReaderPool(final Pool.ThrowingTwo<XMLReader, ParserConfigurationException, SAXException> pool) {
		this.pool = pool;
	}

	public static XMLReaderPool getInstance() {
		return Instance.INSTANCE;
	}

	/**
	 * @return a reader of the pool.
	 * @throws IllegalStateException if no reader can be created.
	 */
	public XMLReader get() {
		try {
			return pool.borrow();
		} catch (ParserConfigurationException pce) {
			throw new IllegalStateException("Unable to create an XMLReader: " + pce, pce);
		} catch (SAXException se) {
			throw new IllegalStateException("Unable to create an XMLReader: " + se, se);
		}
	}

	public void release(final XMLReader reader) {
		pool.release(reader);
	}
}
