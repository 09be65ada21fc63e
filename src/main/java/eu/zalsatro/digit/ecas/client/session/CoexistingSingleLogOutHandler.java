package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.Coexisting;

/**
 * Marker interface for SingleLogOutHandler implementations that can co-exist in the same context as other SingleLogOutHandlers.
 */
@SuppressWarnings({"RedundantInterfaceDeclaration"})
interface CoexistingSingleLogOutHandler extends SingleLogOutHandler, Coexisting {
}
