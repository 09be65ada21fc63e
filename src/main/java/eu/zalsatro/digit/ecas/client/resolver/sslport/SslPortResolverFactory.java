/*
 * Holds one SslPortResolver chosen by CommonVersionResolver for the SSL_PORT strategy and loaded
 * through this class's class loader. The resolver is created when getInstance is first called, and
 * getResolver returns that same instance on every call.
 */
package eu.zalsatro.digit.ecas.client.resolver.sslport;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.CommonStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.CommonVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

/**
 * Accessor to the SSL resolver strategy.
 * 
 * 
 */
public final class SslPortResolverFactory {

	/** Logger. */
	private static final Logger LOG = LoggerFactory.getInstance()
			.getLogger(SslPortResolverFactory.class);

	/** Resolver instance. */
	private final SslPortResolver resolver;

	/**
	 * Constructor.
	 */
	private SslPortResolverFactory() {
		final SslPortResolver defaultResolver = (SslPortResolver) CommonVersionResolver
				.getInstance().getNewStrategyInstance(
						CommonStrategyName.SSL_PORT,
						SslPortResolverFactory.class.getClassLoader());
		this.resolver = defaultResolver;

		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuffer().append("using SslPortResolver: ")
					.append(resolver).toString());
		}
	}

	/**
	 * Obtains the singleton factory.
	 * 
	 * @return the singleton factory
	 */
	public static SslPortResolverFactory getInstance() {
		return Instance.INSTANCE;
	}

	/**
	 * JVM class initialisation runs the constructor once, when Instance is first used by
	 * getInstance.
	 */
	private static class Instance {
		private static final SslPortResolverFactory INSTANCE = new SslPortResolverFactory();
	}

	public SslPortResolver getResolver() {
		return this.resolver;
	}

}
