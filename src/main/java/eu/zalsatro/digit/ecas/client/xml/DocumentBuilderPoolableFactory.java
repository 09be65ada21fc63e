package eu.zalsatro.digit.ecas.client.xml;

import eu.zalsatro.digit.ecas.client.util.concurrent.PoolableFactory;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;

/**
 * Poolable factory of {@link DocumentBuilder} intances.
 *
 * @see eu.zalsatro.digit.ecas.client.util.concurrent.Pool
 * @see eu.zalsatro.digit.ecas.client.util.concurrent.Pools
 */
public final class DocumentBuilderPoolableFactory
		implements PoolableFactory.ThrowingOne<DocumentBuilder, ParserConfigurationException> {
	/**
	 * DocumentBuilderFactory that performs the actual {@link DocumentBuilder} creation.
	 */
	@NotNull
	private final DocumentBuilderFactory factory;

	/**
	 * Creates new instance.
	 */
	public DocumentBuilderPoolableFactory(
			@NotNull final DocumentBuilderFactory factory) {
		// All creation and reset work is delegated, so pooled builders follow that factory's
		// strategy choices.
		this.factory = factory;
	}

	/**
	 * Method invoked when an instance is activated.
	 *
	 * <br>
	 * <b>Implementation note:</b>
	 * Always succeeds.
	 */
	public void activate(@NotNull final DocumentBuilder obj) {
		// always succeed
	}

	/**
	 * Creates a new {@link DocumentBuilder} instance for the pool.
	 */
	@NotNull
	@Override
	public DocumentBuilder create() throws ParserConfigurationException {
		// The builder returned has already been reset once by the factory.
		return factory.create();
	}

	/**
	 * Method invoked to destroy an instance.
	 *
	 * <br>
	 * <b>Implementation note:</b>
	 * Does nothing.
	 */
	public void destroy(@NotNull final DocumentBuilder obj) {
		// nothing to destroy
	}

	/**
	 * Method invoked when an instance is passivated.
	 *
	 * <br>
	 * <b>Implementation note:</b>
	 * Resets the {@link DocumentBuilder}.
	 */
	public void passivate(@NotNull final DocumentBuilder obj) {
		// Resetting on passivation means a builder returned to the pool does not carry its entity
		// resolver or error handler to the next borrower.
		factory.reset(obj);
	}

	/**
	 * Return {@code true} because {@link DocumentBuilder} instances are always in valid state.
	 */
	public boolean validate(@NotNull final DocumentBuilder obj) {
		// Always true, so the pool never discards a builder as invalid.
		return true;
	}
}
