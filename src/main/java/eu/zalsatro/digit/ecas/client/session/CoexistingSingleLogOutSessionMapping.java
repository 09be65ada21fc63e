package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.Coexisting;

/**
 * Marker interface for Coexisting implementations of the SingleLogOutSessionMapping interface.
 */
@SuppressWarnings({"RedundantInterfaceDeclaration"})
interface CoexistingSingleLogOutSessionMapping extends SingleLogOutSessionMapping, Coexisting {
}
