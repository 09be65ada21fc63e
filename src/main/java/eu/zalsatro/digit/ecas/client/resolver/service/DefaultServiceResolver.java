/*
 * Adds no behaviour of its own. It is the final, concrete form of the stateful resolver, using the
 * configured service URL or the server settings.
 */
package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;

import java.io.Serializable;

/**
 * Default implementation of {@link StatefulServiceResolver}. 
 */
public final class DefaultServiceResolver extends AbstractStatefulServiceResolver implements ServiceResolver, StatefulServiceResolver,
		ConfigurationDependent, Serializable {

	private static final long serialVersionUID = 3922354285346711573L;

}
