package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.Coexisting;

/**
 * Marker interface for Coexisting implementations of the SessionMappingStorage interface.
 */
@SuppressWarnings({"RedundantInterfaceDeclaration"})
interface CoexistingSessionMappingStorage extends SessionMappingStorage, Coexisting {
}
